/*
 * Registers the /essentialhomes admin command tree with Brigadier and runs each branch against the
 * shared ConfigManager from EssentialHomes.getConfigManager(). The requires check sits on the root
 * node, so reload, set and get all run only for sources that pass hasAdminAccess. Set handlers
 * read a typed argument and pass it to the matching ConfigManager setter. They then echo the new
 * value with the broadcast flag true and play a sound when the executor is a player. Get handlers
 * read the matching getter and reply only to the caller with the flag false. Handlers return 1 on
 * success and 0 on failure, which Brigadier reports as the command result.
 */
package com.zalrano.essentialhomes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

public class AdminCommands {

    /**
     * Must be given the server's dispatcher during command registration. The integer bounds are
     * enforced by Brigadier before any handler runs: maxhomes needs at least 1, while delay and
     * cooldown accept 0. For example, "/essentialhomes set maxhomes 0" fails at parse time and
     * never reaches setMaxHomes.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("essentialhomes")
                .requires(AdminCommands::hasAdminAccess)
                .then(Commands.literal("reload")
                        .executes(AdminCommands::reload))
                .then(Commands.literal("set")
                        .then(Commands.literal("maxhomes")
                                .then(Commands.argument("value", IntegerArgumentType.integer(1))
                                        .executes(AdminCommands::setMaxHomes)))
                        .then(Commands.literal("teleportdelay")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                        .executes(AdminCommands::setTeleportDelay)))
                        .then(Commands.literal("teleportcooldown")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                        .executes(AdminCommands::setTeleportCooldown)))
                        .then(Commands.literal("allowcrossdimension")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .suggests((context, builder) -> {
                                            // These suggestions are only tab-completion hints;
                                            // BoolArgumentType still does the parsing and rejects
                                            // any other word.
                                            builder.suggest("true");
                                            builder.suggest("false");
                                            return builder.buildFuture();
                                        })
                                        .executes(AdminCommands::setAllowCrossDimension))))
                .then(Commands.literal("get")
                        .executes(AdminCommands::getSettingsHelp)
                        .then(Commands.argument("setting", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // The suggested names match the cases in getSetting's switch,
                                    // so a new setting needs adding in both places. word() accepts
                                    // any single word, so unsuggested names still reach getSetting
                                    // and land in its default branch.
                                    builder.suggest("maxhomes");
                                    builder.suggest("teleportdelay");
                                    builder.suggest("teleportcooldown");
                                    builder.suggest("allowcrossdimension");
                                    return builder.buildFuture();
                                })
                                .executes(AdminCommands::getSetting))));
    }

    /**
     * Brigadier evaluates this for the root node, so a false result hides and blocks every
     * subcommand. The gamemaster permission level is tried first.
     */
    private static boolean hasAdminAccess(CommandSourceStack source) {
        // Standard permission check (Op, etc)
        if (Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source)) {
            return true;
        }

        // Singleplayer Host Check: Allow the host of a local world (integrated server)
        MinecraftServer server = source.getServer();
        // getPlayer gives null when the source is not a player, such as the console, so the host
        // test below is skipped and access falls through to false.
        ServerPlayer player = source.getPlayer();

        // If running on local integrated server (not dedicated) and executor is Host
        if (player != null && !server.isDedicatedServer() && server.isSingleplayerOwner(player.nameAndId())) {
            return true;
        }

        // Reached by non-op players on dedicated servers and by non-host players on an integrated
        // server.
        return false;
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        try {
            // A false result from loadConfig means the file could not be read, so the previous
            // settings stay in effect. The handler returns 0 without a success message or sound.
            if (!EssentialHomes.getConfigManager().loadConfig()) {
                context.getSource().sendFailure(Component.literal("Could not read the config file; the current settings are kept. Check the console for details."));
                return 0;
            }
            // Uses a translation key, so the client's language file supplies the text. The true
            // flag broadcasts the reload.
            context.getSource().sendSuccess(() -> Component.translatable("essentialhomes.admin.reload"), true);

            // getEntity is null for console and similar sources, so the instanceof test also
            // covers the null case and the sound is skipped.
            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error reloading config", e);
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }

    private static int setMaxHomes(CommandContext<CommandSourceStack> context) {
        try {
            // The argument bounds already guarantee a value of at least 1 here.
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setMaxHomes(value);
            // value is effectively final, so the lambda can capture it for the deferred message.
            context.getSource().sendSuccess(() -> Component.literal("Set maxhomes to " + value), true);

            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                player.playSound(SoundEvents.ANVIL_USE, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting maxhomes", e);
            e.printStackTrace();
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }

    private static int setTeleportDelay(CommandContext<CommandSourceStack> context) {
        try {
            // Zero is allowed, and the message labels the value as seconds.
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setTeleportDelay(value);
            context.getSource().sendSuccess(() -> Component.literal("Set teleportdelay to " + value + " seconds"),
                    true);

            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                player.playSound(SoundEvents.ANVIL_USE, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting teleportdelay", e);
            e.printStackTrace();
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }

    private static int setTeleportCooldown(CommandContext<CommandSourceStack> context) {
        try {
            // Zero is allowed, and the message labels the value as seconds.
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setTeleportCooldown(value);
            context.getSource()
                    .sendSuccess(() -> Component.literal("Set teleportcooldown to " + value + " seconds"), true);

            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                player.playSound(SoundEvents.ANVIL_USE, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting teleportcooldown", e);
            e.printStackTrace();
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }

    private static int setAllowCrossDimension(CommandContext<CommandSourceStack> context) {
        try {
            boolean value = BoolArgumentType.getBool(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setAllowCrossDimension(value);
            context.getSource().sendSuccess(
                    () -> Component.literal("Set allowcrossdimension to " + (value ? "enabled" : "disabled")), true);

            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                player.playSound(SoundEvents.ANVIL_USE, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting allowcrossdimension", e);
            e.printStackTrace();
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }

    /**
     * Runs when "get" is typed with no setting name. It always returns 1 and only lists the names
     * that getSetting understands.
     */
    private static int getSettingsHelp(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal("Available settings:"), false);
        context.getSource()
                .sendSuccess(() -> Component.literal("  maxhomes - Maximum homes per player"), false);
        context.getSource()
                .sendSuccess(() -> Component.literal("  teleportdelay - Delay before teleport (seconds)"), false);
        context.getSource()
                .sendSuccess(() -> Component.literal("  teleportcooldown - Cooldown between teleports (seconds)"),
                        false);
        context.getSource().sendSuccess(
                () -> Component.literal("  allowcrossdimension - Allow cross-dimension teleports (true/false)"), false);
        context.getSource().sendSuccess(() -> Component.literal("Usage: /essentialhomes get <setting>"), false);
        return 1;
    }

    private static int getSetting(CommandContext<CommandSourceStack> context) {
        try {
            String setting = StringArgumentType.getString(context, "setting");
            ConfigManager config = EssentialHomes.getConfigManager();

            // Lower-casing makes the lookup case-insensitive, so "TeleportDelay" matches the
            // "teleportdelay" case.
            switch (setting.toLowerCase()) {
                case "maxhomes":
                    // The value is copied into a local so the success lambda captures an
                    // effectively final variable.
                    int maxHomes = config.getMaxHomes();
                    context.getSource().sendSuccess(() -> Component.literal("maxhomes = " + maxHomes), false);
                    return 1;

                case "teleportdelay":
                    int delay = config.getTeleportDelay();
                    context.getSource()
                            .sendSuccess(() -> Component.literal("teleportdelay = " + delay + " seconds"), false);
                    return 1;

                case "teleportcooldown":
                    int cooldown = config.getTeleportCooldown();
                    context.getSource()
                            .sendSuccess(() -> Component.literal("teleportcooldown = " + cooldown + " seconds"), false);
                    return 1;

                case "allowcrossdimension":
                    boolean allowCross = config.isAllowCrossDimension();
                    context.getSource().sendSuccess(
                            () -> Component.literal("allowcrossdimension = " + (allowCross ? "enabled" : "disabled")),
                            false);
                    return 1;

                // The setting is echoed exactly as typed, a failure message lists the valid names,
                // and the handler returns 0 so Brigadier counts the command as failed.
                default:
                    context.getSource().sendFailure(Component.literal("Unknown setting: " + setting));
                    context.getSource().sendFailure(
                            Component.literal("Available: maxhomes, teleportdelay, teleportcooldown, allowcrossdimension"));
                    return 0;
            }
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error getting config value", e);
            e.printStackTrace();
            context.getSource().sendFailure(Component.literal("An error occurred. Check the console for details."));
            return 0;
        }
    }
}
