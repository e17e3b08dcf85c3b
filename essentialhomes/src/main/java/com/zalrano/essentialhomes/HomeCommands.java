/*
 * Registers the player-facing home commands with a Brigadier dispatcher and implements each one as
 * a static handler. Each handler reads its arguments, calls the home, teleport or config manager
 * reached through EssentialHomes, and reports the outcome to the player as chat text, sometimes
 * with a sound. Tab completion comes from suggestion providers that query the same home manager,
 * so they reflect stored homes, reachable homes and pending invitations at the moment the player
 * types. Every handler returns 1 when the action went through and 0 otherwise, and wraps its body
 * in a catch-all that turns any exception into the generic error message. Invitations are handled
 * as strings holding an owner id, a colon and a home name, which the accept handlers split apart.
 */
package com.zalrano.essentialhomes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/**
 * Holds no instance state; register is the only entry point, and it wires the private handlers
 * below into the dispatcher.
 */
public class HomeCommands {

    /**
     * Suggests only the names the sender owns, taken from the keys of their home map. A console or
     * other non-player source has no player, so the builder is returned empty.
     */
    private static final SuggestionProvider<CommandSourceStack> HOME_SUGGESTIONS = (context, builder) -> {
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            var homes = EssentialHomes.getHomeManager().getPlayerHomes(player.getUUID());
            homes.keySet().forEach(builder::suggest);
        }
        return builder.buildFuture();
    };

    /**
     * Suggests every home the player can reach, which may include homes owned by others. Names are
     * read from each HomeData rather than from map keys.
     */
    private static final SuggestionProvider<CommandSourceStack> ACCESSIBLE_HOME_SUGGESTIONS = (context, builder) -> {
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            var homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
            homes.stream().map(h -> h.name).forEach(builder::suggest);
        }
        return builder.buildFuture();
    };

    /**
     * Every argument uses StringArgumentType.word(), so a name is a single unquoted token without
     * spaces. A command whose required argument is missing has no executes at that node, so
     * Brigadier reports it as incomplete before any handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sethome")
            .then(Commands.argument("name", StringArgumentType.word())
                .executes(HomeCommands::setHome)));

        dispatcher.register(Commands.literal("delhome")
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::deleteHome)));
        
        // /back has no arguments and its handler is inline. Only SUCCESS yields 1, while
        // NO_LOCATION and EXPIRED each tell the player why nothing happened. Any other result
        // returns 0 with no message.
        dispatcher.register(Commands.literal("back")
            .executes(context -> {
                // A non-player source makes getPlayerOrException throw, so the console ends in the
                // generic error below.
                try {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    var result = EssentialHomes.getTeleportManager().teleportBack(player);
                    
                    switch (result) {
                        case SUCCESS:
                            return 1;
                        case NO_LOCATION:
                            player.sendSystemMessage(Component.translatable("essentialhomes.back.nolocation"));
                            return 0;
                        case EXPIRED:
                            player.sendSystemMessage(Component.translatable("essentialhomes.back.expired"));
                            return 0;
                        default:
                            return 0;
                    }
                } catch (Exception e) {
                    context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
                    return 0;
                }
            }));

        // Both names are required; only old_name gets suggestions, because new_name is free text
        // chosen by the player.
        dispatcher.register(Commands.literal("renhome")
            .then(Commands.argument("old_name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .then(Commands.argument("new_name", StringArgumentType.word())
                    .executes(HomeCommands::renameHome))));

        // /home alone falls through to the favorite handler. /home with a name searches own homes
        // and then shared ones, which is why it suggests accessible homes rather than owned ones.
        dispatcher.register(Commands.literal("home")
            .executes(HomeCommands::teleportToFavorite)
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::teleportToHome)));

        dispatcher.register(Commands.literal("homelist")
            .executes(HomeCommands::listHomes));

        // The favorite is set only through the literal "set" sub-branch. /homefavorite on its own
        // has no executes and so is not a complete command.
        dispatcher.register(Commands.literal("homefavorite")
            .then(Commands.literal("set")
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::setFavorite))));

        dispatcher.register(Commands.literal("homeinfo")
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::homeInfo)));

        // The player argument suggests every online player except the sender, compared by UUID.
        // The home argument then offers the sender's own homes, the only ones invitePlayer
        // accepts.
        dispatcher.register(Commands.literal("homeinvite")
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    ServerPlayer self = ctx.getSource().getPlayer();
                    if (self != null) {
                        ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                            .filter(p -> !p.getUUID().equals(self.getUUID()))
                            .map(p -> p.getName().getString())
                            .forEach(builder::suggest);
                    }
                    return builder.buildFuture();
                })
                .then(Commands.argument("home", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::invitePlayer))));

        // With no argument, /homeaccept accepts the single pending invitation or lists several.
        // With a player name it picks the invitation from that owner.
        dispatcher.register(Commands.literal("homeaccept")
            .executes(HomeCommands::acceptInvitation)
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    ServerPlayer self = ctx.getSource().getPlayer();
                    if (self != null) {
                        // The text before the first colon of each invitation is the owner's id.
                        // distinct() drops repeat owners before mapping to cached names, so
                        // "id1:base" and "id1:farm" yield one suggestion.
                        EssentialHomes.getHomeManager().getPendingInvitations(self.getUUID()).stream()
                            .map(inv -> inv.split(":")[0])
                            .distinct()
                            .map(ownerUuid -> EssentialHomes.getHomeManager().getCachedPlayerName(ownerUuid))
                            .forEach(builder::suggest);
                    }
                    return builder.buildFuture();
                })
                .executes(HomeCommands::acceptInvitationByPlayer)));
        
        dispatcher.register(Commands.literal("homeinvitelist")
            .executes(HomeCommands::listInvites));

        // Suggests every accessible home, though leaveHome only acts on homes owned by someone
        // else.
        dispatcher.register(Commands.literal("homeleave")
            .then(Commands.argument("home", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::leaveHome)));

    }

    /**
     * Passes the whole player and the name to the home manager and maps its result to a message.
     * Only SUCCESS returns 1 and plays a sound; an unrecognised result returns 0 with no message.
     */
    private static int setHome(CommandContext<CommandSourceStack> context) {
        try {
            // getPlayerOrException throws for a non-player source such as the console, and the
            // catch below turns that into the shared error message. Every handler in this class
            // starts the same way.
            ServerPlayer player = context.getSource().getPlayerOrException();
            // Should the value be null, the thrown exception lands in the same catch and is
            // reported as the generic error.
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            var result = EssentialHomes.getHomeManager().setHome(player, name);
            
            switch (result) {
                case SUCCESS:
                    player.sendSystemMessage(Component.translatable("essentialhomes.sethome.success", 
                        Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                    // Passing null as the excluded player makes the level send the sound to
                    // everyone in range, the sender included.
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP, player.getSoundSource(), 1.0f, 1.0f);
                    return 1;
                case NAME_TAKEN:
                    player.sendSystemMessage(Component.translatable("essentialhomes.sethome.nametaken",
                        Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                    return 0;
                case LIMIT_REACHED:
                    player.sendSystemMessage(Component.translatable("essentialhomes.sethome.limit"));
                    return 0;
                default:
                    return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int deleteHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            // deleteHome returns false when it did not delete the named home, and that is reported
            // as not found. The name is echoed in both branches.
            if (EssentialHomes.getHomeManager().deleteHome(player.getUUID(), name)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.delhome.success",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_BREAK.value(), player.getSoundSource(), 1.0f, 1.0f);
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.delhome.notfound",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int renameHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String oldName = Objects.requireNonNull(StringArgumentType.getString(context, "old_name"));
            String newName = Objects.requireNonNull(StringArgumentType.getString(context, "new_name"));

            // The manager reports every failed rename as a single false, so one generic message
            // covers them all. The success message echoes both names in the order old, new.
            if (EssentialHomes.getHomeManager().renameHome(player.getUUID(), oldName, newName)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.renhome.success",
                    Component.literal(oldName).withStyle(style -> style.withColor(0xFFD700)),
                    Component.literal(newName).withStyle(style -> style.withColor(0xFFD700))));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ANVIL_USE, player.getSoundSource(), 1.0f, 1.0f);
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.renhome.error"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int teleportToFavorite(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // With no favorite there is nothing to teleport to, so requestTeleport is never
            // called.
            HomeData home = EssentialHomes.getHomeManager().getFavoriteHome(player.getUUID());
            
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.nofavorite"));
                return 0;
            }
            
            // requestTeleport decides whether the teleport goes ahead. This handler sends no
            // message of its own when it returns false.
            if (EssentialHomes.getTeleportManager().requestTeleport(player, home)) {
                return 1;
            }
            
            return 0;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int teleportToHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            // Own homes are looked up first. If the player owns a home and has also been invited
            // to another player's home with the same name, their own home wins.
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), name);
            
            if (home == null) {
                var accessibleHomes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
                // Falls back to the first accessible home whose name matches exactly, including
                // case. If two owners share that name with the player, stream order decides.
                home = accessibleHomes.stream()
                    .filter(h -> h.name.equals(name))
                    .findFirst()
                    .orElse(null);
            }
            
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                return 0;
            }
            
            if (EssentialHomes.getTeleportManager().requestTeleport(player, home)) {
                return 1;
            }
            
            return 0;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int listHomes(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            var homes = EssentialHomes.getHomeManager().getPlayerHomes(player.getUUID());
            // The limit only feeds the header: three homes with a limit of five print "(3/5)".
            int maxHomes = EssentialHomes.getConfigManager().getMaxHomes();
            
            // An empty map returns 0, so the command counts as unsuccessful and no header is
            // printed.
            if (homes.isEmpty()) {
                player.sendSystemMessage(Component.translatable("essentialhomes.list.empty"));
                return 0;
            }
            
            player.sendSystemMessage(Component.literal("── Your Homes (" + homes.size() + "/" + maxHomes + ") ──")
                .withStyle(style -> style.withColor(0xFFAA00).withBold(true)));
            
            homes.values().stream()
                .filter(home -> home != null && home.name != null)
                .sorted((a, b) -> {
                    if (a.isFavorite != b.isFavorite) {
                        return a.isFavorite ? -1 : 1;
                    }
                    return a.name.compareToIgnoreCase(b.name);
                })
                .forEach(home -> {
                    // The two-space prefix on homes that are not favorites keeps their names
                    // aligned with the starred lines.
                    String starPrefix = home.isFavorite ? "★ " : "  ";
                    BlockPos pos = home.getBlockPos();

                    // Clicking a name runs /home with that name, which takes the same path as
                    // typing it.
                    MutableComponent msg = Component.literal(starPrefix)
                        .withStyle(style -> style.withColor(0xFFD700))
                        .append(Component.literal(home.name)
                            .withStyle(style -> style.withColor(0xFFD700).withBold(true)
                                .withClickEvent(new ClickEvent.RunCommand("/home " + home.name))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Kliknij, aby się teleportować")))))
                        .append(Component.literal("  " + home.getDimensionName())
                            .withStyle(style -> style.withColor(home.getDimensionColorInt())))
                        .append(Component.literal(String.format("  (%d, %d, %d)", pos.getX(), pos.getY(), pos.getZ()))
                            .withStyle(style -> style.withColor(0x808080)));

                    
                    player.sendSystemMessage(msg);
                });
            
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int setFavorite(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            // A false result from setFavorite is reported as not found. That is the only failure
            // this handler names, and it echoes the typed name.
            if (EssentialHomes.getHomeManager().setFavorite(player.getUUID(), name)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.favorite.set",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, player.getSoundSource(), 1.0f, 1.5f);
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int homeInfo(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            // Looks only at homes the sender owns, so a home they were merely invited to is
            // reported as not found.
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), name);
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound",
                    Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
                return 0;
            }
            
            player.sendSystemMessage(Component.translatable("essentialhomes.info.header",
                Component.literal(name).withStyle(style -> style.withColor(0xFFD700))));
            player.sendSystemMessage(Component.literal("Dimension: ")
                .withStyle(style -> style.withColor(0x808080))
                .append(Component.literal(home.getDimensionName()).withStyle(style -> style.withColor(home.getDimensionColorInt()))));
            player.sendSystemMessage(Component.literal("Position: ")
                .withStyle(style -> style.withColor(0x808080))
                .append(Component.literal(String.format("%.1f, %.1f, %.1f", home.x, home.y, home.z))
                    .withStyle(style -> style.withColor(0xFFFFFF))));
            player.sendSystemMessage(Component.literal("Invited: ")
                .withStyle(style -> style.withColor(0x808080))
                .append(Component.literal(home.invitedPlayers.size() + " player(s)")
                    .withStyle(style -> style.withColor(0xFFFFFF))));
            
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int invitePlayer(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String targetName = StringArgumentType.getString(context, "player");
            // The target must be online. An offline name is reported before the home argument is
            // even read.
            ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(targetName);

            if (target == null) {
                player.sendSystemMessage(Component.literal("Player '" + targetName + "' is not online.")
                    .withStyle(style -> style.withColor(0xFF5555)));
                return 0;
            }

            String homeName = Objects.requireNonNull(StringArgumentType.getString(context, "home"));

            // Comparing UUIDs rather than names is what rejects an invite the sender addresses to
            // themselves.
            if (player.getUUID().equals(target.getUUID())) {
                player.sendSystemMessage(Component.translatable("essentialhomes.invite.self"));
                return 0;
            }

            // Only a home the sender owns can be shared, since the lookup uses the sender's UUID.
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), homeName);
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound",
                    Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700))));
                return 0;
            }
            
            // Both names are cached before the invite. Later listings and accept handlers hold
            // only UUIDs and look names up in this cache.
            EssentialHomes.getHomeManager().cachePlayerName(player.getUUID(), player.getName().getString());
            EssentialHomes.getHomeManager().cachePlayerName(target.getUUID(), target.getName().getString());
            // The invite call's result is not checked, so the messages and sound below follow in
            // every case that reaches this point.
            EssentialHomes.getHomeManager().invitePlayer(player.getUUID(), homeName, target.getUUID());

            player.sendSystemMessage(Component.translatable("essentialhomes.invite.sent",
                Component.literal(target.getName().getString()).withStyle(style -> style.withColor(0x00FFFF)),
                Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700))));
            // The target is told directly and hears a sound at their own position, which may be
            // far from the sender.
            target.sendSystemMessage(Component.translatable("essentialhomes.invite.received",
                Component.literal(player.getName().getString()).withStyle(style -> style.withColor(0x00FFFF)),
                Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700))));
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, target.getSoundSource(), 1.0f, 1.2f);

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int acceptInvitation(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // The pending invitations are copied into a new HashSet, so the handler works on a
            // copy that the later acceptInvitation call does not alter. The iteration order of
            // that set is unspecified.
            Set<String> invitations = new HashSet<>(EssentialHomes.getHomeManager().getPendingInvitations(player.getUUID()));

            // With nothing pending, the handler returns 0 without touching the manager.
            if (invitations.isEmpty()) {
                player.sendSystemMessage(Component.literal("You have no pending invitations.")
                    .withStyle(style -> style.withColor(0xFF5555)));
                return 0;
            }

            // With more than one invitation nothing is accepted. The player gets one clickable
            // line per invitation and must choose by owner name, yet the command still returns 1.
            if (invitations.size() > 1) {
                player.sendSystemMessage(Component.literal("You have multiple invitations. Use /homeaccept <player>:")
                    .withStyle(style -> style.withColor(0xFFAA00)));
                for (String inv : invitations) {
                    // A limit of 2 keeps everything after the first colon as the home name.
                    // "id1:base" gives owner id1 and home base, and a string with no colon shows
                    // "?" as the home.
                    String[] parts = inv.split(":", 2);
                    String ownerName = EssentialHomes.getHomeManager().getCachedPlayerName(parts[0]);
                    String homeName = parts.length > 1 ? parts[1] : "?";
                    // The click runs /homeaccept with the owner's cached name, which
                    // acceptInvitationByPlayer matches back to the invitation. The lines appear in
                    // the set's unspecified order.
                    player.sendSystemMessage(Component.literal("  - ")
                        .withStyle(style -> style.withColor(0xAAAAAA))
                        .append(Component.literal(ownerName)
                            .withStyle(style -> style.withColor(0x00FFFF)
                                .withClickEvent(new ClickEvent.RunCommand("/homeaccept " + ownerName))))
                        .append(Component.literal(" → " + homeName).withStyle(style -> style.withColor(0xAAAAAA))));
                }
                return 1;
            }

            // At this point exactly one invitation remains, so the first element is the only one.
            String inv = invitations.iterator().next();
            EssentialHomes.getHomeManager().acceptInvitation(player.getUUID(), inv);

            // The invitation is split after accepting only to build the message. The owner's id is
            // turned into a name through the cache filled in by invitePlayer.
            String[] parts = inv.split(":", 2);
            String ownerName = EssentialHomes.getHomeManager().getCachedPlayerName(parts[0]);
            String homeName = parts.length > 1 ? parts[1] : "?";

            player.sendSystemMessage(Component.literal("Accepted invitation to home '")
                .withStyle(style -> style.withColor(0x55FF55))
                .append(Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700)))
                .append(Component.literal("' from ").withStyle(style -> style.withColor(0x55FF55)))
                .append(Component.literal(ownerName).withStyle(style -> style.withColor(0x00FFFF))));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, player.getSoundSource(), 1.0f, 1.0f);

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int acceptInvitationByPlayer(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String targetName = StringArgumentType.getString(context, "player");

            Set<String> invitations = new HashSet<>(EssentialHomes.getHomeManager().getPendingInvitations(player.getUUID()));
            // Owner names are matched through the name cache, ignoring case, so /homeaccept steve
            // finds an invitation from Steve. If that owner invited the player to several homes,
            // findFirst takes whichever the HashSet yields first, and the rest stay pending.
            String matched = invitations.stream()
                .filter(inv -> {
                    String ownerName = EssentialHomes.getHomeManager().getCachedPlayerName(inv.split(":")[0]);
                    return ownerName.equalsIgnoreCase(targetName);
                })
                .findFirst()
                .orElse(null);

            // An unknown or misspelled owner name returns 0 without accepting anything.
            if (matched == null) {
                player.sendSystemMessage(Component.literal("No pending invitation from '" + targetName + "'.")
                    .withStyle(style -> style.withColor(0xFF5555)));
                return 0;
            }

            EssentialHomes.getHomeManager().acceptInvitation(player.getUUID(), matched);

            String[] parts = matched.split(":", 2);
            String homeName = parts.length > 1 ? parts[1] : "?";

            // The typed name is echoed exactly as entered, not the cached spelling.
            player.sendSystemMessage(Component.literal("Accepted invitation to home '")
                .withStyle(style -> style.withColor(0x55FF55))
                .append(Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700)))
                .append(Component.literal("' from ").withStyle(style -> style.withColor(0x55FF55)))
                .append(Component.literal(targetName).withStyle(style -> style.withColor(0x00FFFF))));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, player.getSoundSource(), 1.0f, 1.0f);

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int listInvites(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();

            // Prints two sections in a fixed order: the sender's own homes with their guests, then
            // homes owned by others that they can reach. Both headers always print, even when a
            // section is empty.
            var ownHomes = EssentialHomes.getHomeManager().getPlayerHomes(player.getUUID());
            
            player.sendSystemMessage(Component.literal("── Your Homes ──")
                .withStyle(style -> style.withColor(0xFFAA00).withBold(true)));
            
            if (ownHomes.isEmpty()) {
                player.sendSystemMessage(Component.literal("  No homes set.")
                    .withStyle(style -> style.withColor(0xAAAAAA)));
            } else {
                // Own homes print in the map's own order, unlike /homelist, which sorts favorites
                // first and then by name.
                for (HomeData home : ownHomes.values()) {
                    MutableComponent line = Component.literal("  ● ")
                        .withStyle(style -> style.withColor(home.getDimensionColorInt()))
                        .append(Component.literal(home.name)
                            .withStyle(style -> style.withColor(home.getDimensionColorInt()).withBold(true)));

                    if (home.invitedPlayers.isEmpty()) {
                        line.append(Component.literal(" → no guests")
                            .withStyle(style -> style.withColor(0x777777).withItalic(true)));
                    } else {
                        line.append(Component.literal(" → ")
                            .withStyle(style -> style.withColor(0xAAAAAA)));
                        // first suppresses the separator before the first guest, so guests a, b
                        // and c print as "a, b, c".
                        boolean first = true;
                        for (UUID invId : home.invitedPlayers) {
                            if (!first) {
                                line.append(Component.literal(", ")
                                    .withStyle(s -> s.withColor(0xAAAAAA)));
                            }
                            // Guest UUIDs are shown by their cached names, which invitePlayer
                            // records when an invite is sent.
                            String invName = EssentialHomes.getHomeManager().getCachedPlayerName(invId.toString());
                            line.append(Component.literal(invName)
                                .withStyle(style -> style.withColor(0xFFFFFF)));
                            first = false;
                        }
                    }

                    player.sendSystemMessage(line);
                }
            }
            
            player.sendSystemMessage(Component.literal("── Invited To ──")
                .withStyle(style -> style.withColor(0x55FFFF).withBold(true)));
            
            // Filtering by owner UUID keeps only homes owned by someone else, whatever else
            // getAccessibleHomes returns.
            var accessible = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
            var invitedHomes = accessible.stream()
                .filter(h -> !h.owner.equals(player.getUUID()))
                .collect(Collectors.toList());
            
            if (invitedHomes.isEmpty()) {
                player.sendSystemMessage(Component.literal("  Not invited to any homes.")
                    .withStyle(style -> style.withColor(0xAAAAAA).withItalic(true)));
            } else {
                for (HomeData home : invitedHomes) {
                    // The owner's name comes from the same cache, keyed by the UUID's string form.
                    String ownerName = EssentialHomes.getHomeManager().getCachedPlayerName(home.owner.toString());
                    MutableComponent line = Component.literal("  ● ")
                        .withStyle(style -> style.withColor(home.getDimensionColorInt()))
                        .append(Component.literal(ownerName)
                            .withStyle(style -> style.withColor(0xFFAA00).withBold(true)))
                        .append(Component.literal(" » ")
                            .withStyle(style -> style.withColor(0xAAAAAA)))
                        .append(Component.literal(home.name)
                            .withStyle(style -> style.withColor(home.getDimensionColorInt())
                                .withClickEvent(new ClickEvent.RunCommand("/home " + home.name))));
                    
                    player.sendSystemMessage(line);
                }
            }

            // Returns 1 even when both sections are empty, since listing is never treated as a
            // failure here.
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    
    private static int leaveHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String homeName = Objects.requireNonNull(StringArgumentType.getString(context, "home"));
            
            var homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
            // Only homes owned by someone else qualify, so a player cannot leave their own home.
            // If two owners share that home name with the player, the first match in the list is
            // the one left.
            HomeData home = homes.stream()
                .filter(h -> h.name.equals(homeName) && !h.owner.equals(player.getUUID()))
                .findFirst()
                .orElse(null);
            
            // A name that matches only the player's own home, or nothing at all, ends here with 0.
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.leave.notfound"));
                return 0;
            }
            
            // The owner's UUID is passed along because the name alone does not say whose home is
            // meant. The call's result is not checked before the success message.
            EssentialHomes.getHomeManager().leaveHome(player.getUUID(), home.owner, homeName);
            player.sendSystemMessage(Component.translatable("essentialhomes.leave.success",
                Component.literal(homeName).withStyle(style -> style.withColor(0xFFD700))));
            
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }
}
