/*
 * Builds the Brigadier command tree rooted at "essentialhomes", whose branches reload the
 * configuration, change one of four settings, or print one setting or all of them. Each branch
 * ends in a private handler that reads its parsed argument from the CommandContext, calls the
 * matching ConfigManager method obtained through EssentialHomes.getConfigManager(), and replies
 * through the context's source. Handlers return 1 on success and 0 on failure. The reload, set and
 * get-setting handlers wrap their work in a catch-all that logs the exception and sends a generic
 * error instead of letting it propagate.
 */
package com.zalrano.essentialhomes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

public class AdminCommands {
    
    /**
     * The requires predicate sits on the root node, so reload, set and get all share the same
     * check. The integer bounds are enforced by Brigadier's parser, not by the handlers. "set
     * maxhomes 0" fails to parse and setMaxHomes never runs, while "set teleportdelay 0" is
     * accepted because that argument's minimum is 0.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Both the bare "get" node and its "setting" argument node are executable.
        // "/essentialhomes get" therefore prints the help list, while "/essentialhomes get
        // maxhomes" prints a single value.
        dispatcher.register(class_2170.method_9247("essentialhomes")
            .requires(class_2170.method_71774(class_2170.field_31839))
            .then(class_2170.method_9247("reload")
                .executes(AdminCommands::reload))
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9247("maxhomes")
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(1))
                        .executes(AdminCommands::setMaxHomes)))
                .then(class_2170.method_9247("teleportdelay")
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(AdminCommands::setTeleportDelay)))
                .then(class_2170.method_9247("teleportcooldown")
                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                        .executes(AdminCommands::setTeleportCooldown)))
                .then(class_2170.method_9247("allowcrossdimension")
                    .then(class_2170.method_9244("value", BoolArgumentType.bool())
                        .suggests((context, builder) -> {
                            // This custom provider replaces BoolArgumentType's own suggestions for
                            // this node and offers exactly the two words that bool() can parse.
                            builder.suggest("true");
                            builder.suggest("false");
                            return builder.buildFuture();
                        })
                        .executes(AdminCommands::setAllowCrossDimension))))
            .then(class_2170.method_9247("get")
                .executes(AdminCommands::getSettingsHelp)
                .then(class_2170.method_9244("setting", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        // StringArgumentType.word() accepts any single word, so these names are
                        // hints only; an unlisted word still reaches getSetting and falls to its
                        // default branch. This list, the help text in getSettingsHelp and the
                        // switch cases in getSetting must name the same settings.
                        builder.suggest("maxhomes");
                        builder.suggest("teleportdelay");
                        builder.suggest("teleportcooldown");
                        builder.suggest("allowcrossdimension");
                        return builder.buildFuture();
                    })
                    .executes(AdminCommands::getSetting)))
        );
    }
    
    /**
     * Re-reads the configuration through loadConfig, then builds its message from a key with
     * method_43471, where every other handler here uses method_43470 with literal English text.
     * The sound plays only when method_9228 yields a class_3222; instanceof is false for null, so
     * a null result skips it too.
     */
    private static int reload(CommandContext<class_2168> context) {
        try {
            EssentialHomes.getConfigManager().loadConfig();
            context.getSource().method_9226(() -> class_2561.method_43471("essentialhomes.admin.reload"), true);
            if (context.getSource().method_9228() instanceof class_3222 player) {
                player.method_5783(class_3417.field_14627, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error reloading config", e);
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }
    
    /**
     * Trace: "/essentialhomes set maxhomes 5" parses value = 5, passes it to
     * ConfigManager.setMaxHomes, sends "Set maxhomes to 5" and returns 1. Beyond the parser's
     * minimum of 1, this method checks no range itself.
     */
    private static int setMaxHomes(CommandContext<class_2168> context) {
        try {
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setMaxHomes(value);
            context.getSource().method_9226(() -> class_2561.method_43470("Set maxhomes to " + value), true);
            if (context.getSource().method_9228() instanceof class_3222 player) {
                player.method_5783(class_3417.field_14559, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting maxhomes", e);
            e.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }
    
    /**
     * Same flow as setMaxHomes, but the message appends " seconds"; value 3 gives "Set
     * teleportdelay to 3 seconds".
     */
    private static int setTeleportDelay(CommandContext<class_2168> context) {
        try {
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setTeleportDelay(value);
            context.getSource().method_9226(() -> class_2561.method_43470("Set teleportdelay to " + value + " seconds"), true);
            if (context.getSource().method_9228() instanceof class_3222 player) {
                player.method_5783(class_3417.field_14559, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting teleportdelay", e);
            e.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }

    /**
     * Mirrors setTeleportDelay for the cooldown setting, with the same parse-time minimum of 0.
     */
    private static int setTeleportCooldown(CommandContext<class_2168> context) {
        try {
            int value = IntegerArgumentType.getInteger(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setTeleportCooldown(value);
            context.getSource().method_9226(() -> class_2561.method_43470("Set teleportcooldown to " + value + " seconds"), true);
            if (context.getSource().method_9228() instanceof class_3222 player) {
                player.method_5783(class_3417.field_14559, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting teleportcooldown", e);
            e.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }

    /**
     * Reports the parsed boolean as "enabled" or "disabled" rather than true/false. For example,
     * "set allowcrossdimension false" sends "Set allowcrossdimension to disabled".
     */
    private static int setAllowCrossDimension(CommandContext<class_2168> context) {
        try {
            boolean value = BoolArgumentType.getBool(context, "value");
            ConfigManager config = EssentialHomes.getConfigManager();
            config.setAllowCrossDimension(value);
            context.getSource().method_9226(() -> class_2561.method_43470("Set allowcrossdimension to " + (value ? "enabled" : "disabled")), true);
            if (context.getSource().method_9228() instanceof class_3222 player) {
                player.method_5783(class_3417.field_14559, 1.0f, 1.0f);
            }
            return 1;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error setting allowcrossdimension", e);
            e.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }

    /**
     * Sends six separate lines and passes false to method_9226, as getSetting does, whereas reload
     * and the set handlers pass true. It always returns 1 and has no try/catch because it touches
     * no config.
     */
    private static int getSettingsHelp(CommandContext<class_2168> context) {
        context.getSource().method_9226(() -> class_2561.method_43470("Available settings:"), false);
        context.getSource().method_9226(() -> class_2561.method_43470("  maxhomes - Maximum homes per player"), false);
        context.getSource().method_9226(() -> class_2561.method_43470("  teleportdelay - Delay before teleport (seconds)"), false);
        context.getSource().method_9226(() -> class_2561.method_43470("  teleportcooldown - Cooldown between teleports (seconds)"), false);
        context.getSource().method_9226(() -> class_2561.method_43470("  allowcrossdimension - Allow cross-dimension teleports (true/false)"), false);
        context.getSource().method_9226(() -> class_2561.method_43470("Usage: /essentialhomes get <setting>"), false);
        return 1;
    }

    /**
     * Lowercases the name before matching, so "MaxHomes" and "maxhomes" reach the same case. Each
     * case copies the getter's result into an effectively final local for the message lambda and
     * returns 1.
     */
    private static int getSetting(CommandContext<class_2168> context) {
        try {
            String setting = StringArgumentType.getString(context, "setting");
            ConfigManager config = EssentialHomes.getConfigManager();
            
            switch (setting.toLowerCase()) {
                case "maxhomes":
                    int maxHomes = config.getMaxHomes();
                    context.getSource().method_9226(() -> class_2561.method_43470("maxhomes = " + maxHomes), false);
                    return 1;
                    
                case "teleportdelay":
                    int delay = config.getTeleportDelay();
                    context.getSource().method_9226(() -> class_2561.method_43470("teleportdelay = " + delay + " seconds"), false);
                    return 1;
                    
                case "teleportcooldown":
                    int cooldown = config.getTeleportCooldown();
                    context.getSource().method_9226(() -> class_2561.method_43470("teleportcooldown = " + cooldown + " seconds"), false);
                    return 1;
                    
                case "allowcrossdimension":
                    boolean allowCross = config.isAllowCrossDimension();
                    context.getSource().method_9226(() -> class_2561.method_43470("allowcrossdimension = " + (allowCross ? "enabled" : "disabled")), false);
                    return 1;
                    
                // An unrecognised word produces two method_9213 messages, the name exactly as
                // typed (not lowercased) and the list of valid names, and the method returns 0.
                default:
                    context.getSource().method_9213(class_2561.method_43470("Unknown setting: " + setting));
                    context.getSource().method_9213(class_2561.method_43470("Available: maxhomes, teleportdelay, teleportcooldown, allowcrossdimension"));
                    return 0;
            }
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Error getting config value", e);
            e.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("An error occurred. Check the console for details."));
            return 0;
        }
    }
}
