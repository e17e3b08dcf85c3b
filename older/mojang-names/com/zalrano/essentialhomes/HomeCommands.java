/*
 * Registers the home chat commands with Brigadier and implements each one as a handler that
 * resolves the calling player, delegates to the shared home manager or teleport manager reached
 * through EssentialHomes, and reports the outcome with translatable messages. Each handler returns
 * 1 on success and 0 otherwise, and catches any exception to send one generic error message to the
 * command source. Two suggestion providers read manager state at tab-completion time: one offers
 * only the caller's own homes, and the other offers every home the caller can reach, which
 * includes invited ones. Most successful actions also play a sound at the player's position.
 */
package com.zalrano.essentialhomes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

public class HomeCommands {
    /**
     * Suggests the keys of the caller's own home map. When the source is not a player, getPlayer
     * yields null, so nothing is suggested, but the future is still built so completion finishes
     * empty.
     */
    private static final SuggestionProvider<CommandSourceStack> HOME_SUGGESTIONS = (context, builder) -> {
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            Map<String, HomeData> homes = EssentialHomes.getHomeManager().getPlayerHomes(player.getUUID());
            homes.keySet().forEach(builder::suggest);
        }
        return builder.buildFuture();
    };

    /**
     * Suggests only the names of the homes getAccessibleHomes returns; owners are not shown.
     * teleportToHome and leaveHome search this same list.
     */
    private static final SuggestionProvider<CommandSourceStack> ACCESSIBLE_HOME_SUGGESTIONS = (context, builder) -> {
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            List<HomeData> homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
            homes.stream().map(h -> h.name).forEach(builder::suggest);
        }
        return builder.buildFuture();
    };

    /**
     * Every home name argument uses StringArgumentType.word(), so names are single unquoted words
     * and cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sethome")
            .then(Commands.argument("name", StringArgumentType.word())
                .executes(HomeCommands::setHome)));

        dispatcher.register(Commands.literal("delhome")
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::deleteHome)));

        dispatcher.register(Commands.literal("back")
            .executes(context -> {
                try {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    TeleportManager.BackResult result = EssentialHomes.getTeleportManager().teleportBack(player);
                    
                    switch (result) {
                        case SUCCESS:
                            return 1;
                        case NO_LOCATION:
                            player.sendSystemMessage(Component.translatable("essentialhomes.back.nolocation"));
                            return 0;
                        case EXPIRED:
                            player.sendSystemMessage(Component.translatable("essentialhomes.back.expired"));
                            return 0;
                    }
                } catch (Exception e) {
                    context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
                }
                return 0;
            }));

        // Only old_name gets suggestions (the caller's own homes); new_name is free text.
        dispatcher.register(Commands.literal("renhome")
            .then(Commands.argument("old_name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .then(Commands.argument("new_name", StringArgumentType.word())
                    .executes(HomeCommands::renameHome))));

        // A bare /home goes to the favorite home; with a name it completes from every accessible
        // home, not only owned ones.
        dispatcher.register(Commands.literal("home")
            .executes(HomeCommands::teleportToFavorite)
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::teleportToHome)));

        dispatcher.register(Commands.literal("homelist")
            .executes(HomeCommands::listHomes));

        // Only the "set" branch is executable, so a bare /homefavorite is rejected by Brigadier as
        // an incomplete command.
        dispatcher.register(Commands.literal("homefavorite")
            .then(Commands.literal("set")
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::setFavorite))));

        dispatcher.register(Commands.literal("homeinfo")
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::homeInfo)));

        dispatcher.register(Commands.literal("homeinvite")
            .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("home", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::invitePlayer))));

        // No argument: the command accepts every pending invitation at once.
        dispatcher.register(Commands.literal("homeaccept")
            .executes(HomeCommands::acceptInvitation));

        dispatcher.register(Commands.literal("homeleave")
            .then(Commands.argument("home", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::leaveHome)));
    }

    /**
     * The manager receives the whole player rather than its UUID. Any false result is reported as
     * the home-limit message, so that message covers every reason the manager declines.
     */
    private static int setHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // Inside the try, a null here becomes a NullPointerException that ends in the generic
            // error reply.
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));

            if (EssentialHomes.getHomeManager().setHome(player, name)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.sethome.success", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
                
                // Play sound
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.EXPERIENCE_ORB_PICKUP, player.getSoundSource(), 1.0F, 1.0F);
                
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.sethome.limit"));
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

            // A false result is reported as "not found", even though the manager may decline for
            // another reason.
            if (EssentialHomes.getHomeManager().deleteHome(player.getUUID(), name)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.delhome.success", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
                
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.ITEM_BREAK.value(), player.getSoundSource(), 1.0F, 1.0F);
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.delhome.notfound", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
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

            // One boolean covers every rename failure, so the player sees a single generic rename
            // error and no specific cause.
            if (EssentialHomes.getHomeManager().renameHome(player.getUUID(), oldName, newName)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.renhome.success", 
                    Component.literal(oldName).withStyle(s -> s.withColor(0xFFD700)), 
                    Component.literal(newName).withStyle(s -> s.withColor(0xFFD700))));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.ANVIL_USE, player.getSoundSource(), 1.0F, 1.0F);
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
            // A null favorite means no home is flagged as favorite, which is reported before any
            // teleport attempt.
            HomeData home = EssentialHomes.getHomeManager().getFavoriteHome(player.getUUID());

            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.nofavorite"));
                return 0;
            }

            // Whether and how the teleport happens is left to the teleport manager; this line only
            // maps its boolean to 1 or 0.
            return EssentialHomes.getTeleportManager().requestTeleport(player, home) ? 1 : 0;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int teleportToHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), name);

            // Owned homes are checked first, so an owned home shadows an invited one with the same
            // name. For example, if the caller owns "base" and is also invited to someone else's
            // "base", /home base goes to their own. Among invited homes, the first list match
            // wins.
            if (home == null) {
                // Check accessible homes
                List<HomeData> accessibleHomes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
                home = accessibleHomes.stream()
                    .filter(h -> h.name.equals(name))
                    .findFirst()
                    .orElse(null);
            }

            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
                return 0;
            }

            return EssentialHomes.getTeleportManager().requestTeleport(player, home) ? 1 : 0;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int listHomes(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            Map<String, HomeData> homes = EssentialHomes.getHomeManager().getPlayerHomes(player.getUUID());

            // An empty home map returns 0 after the empty message, without sending the header.
            if (homes.isEmpty()) {
                player.sendSystemMessage(Component.translatable("essentialhomes.list.empty"));
                return 0;
            }

            player.sendSystemMessage(Component.translatable("essentialhomes.list.header"));
            
            // Lines come out in the map's iteration order, and entries whose home or name is null
            // are skipped without a message.
            homes.values().forEach(home -> {
                if (home != null && home.name != null) {
                    // Both prefixes are two characters wide, so favorite and plain names stay
                    // aligned.
                    String prefix = home.isFavorite ? "★ " : "  ";
                    MutableComponent msg = Component.literal(prefix)
                        .append(Component.literal(home.name).withStyle(s -> s.withColor(0xFFD700)))
                        .append(Component.literal(" - ").withStyle(s -> s.withColor(0x808080)))
                        .append(Component.literal(home.getDimensionName()).withStyle(s -> s.withColor(home.getDimensionColorInt())));
                    
                    player.sendSystemMessage(msg);
                }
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

            // Only homes in the caller's own map can be made favorite; a false result is shown as
            // "not found".
            if (EssentialHomes.getHomeManager().setFavorite(player.getUUID(), name)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.favorite.set", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.PLAYER_LEVELUP, player.getSoundSource(), 1.0F, 1.5F);
                return 1;
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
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
            // Unlike /home, this looks up only the caller's own homes, so an invited home is
            // reported as not found here.
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), name);

            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound", 
                    Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
                return 0;
            }

            player.sendSystemMessage(Component.translatable("essentialhomes.info.header", 
                Component.literal(name).withStyle(s -> s.withColor(0xFFD700))));
            player.sendSystemMessage(Component.literal("Dimension: ").withStyle(s -> s.withColor(0x808080))
                .append(Component.literal(home.getDimensionName()).withStyle(s -> s.withColor(home.getDimensionColorInt()))));
            // Coordinates use one decimal place: x = 100.456 shows as "100.5". The labels are
            // literal English rather than translation keys.
            player.sendSystemMessage(Component.literal("Position: ").withStyle(s -> s.withColor(0x808080))
                .append(Component.literal(String.format("%.1f, %.1f, %.1f", home.x, home.y, home.z)).withStyle(s -> s.withColor(0xFFFFFF))));
            // Shows only the size of the invite set, not who is in it.
            player.sendSystemMessage(Component.literal("Invited: ").withStyle(s -> s.withColor(0x808080))
                .append(Component.literal(home.invitedPlayers.size() + " player(s)").withStyle(s -> s.withColor(0xFFFFFF))));

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int invitePlayer(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            ServerPlayer target = EntityArgument.getPlayer(context, "player");
            String homeName = Objects.requireNonNull(StringArgumentType.getString(context, "home"));

            // Self-invites are rejected by UUID before any home lookup, so the home name is not
            // checked in that case.
            if (player.getUUID().equals(target.getUUID())) {
                player.sendSystemMessage(Component.translatable("essentialhomes.invite.self"));
                return 0;
            }

            // The inviter must own the home. Homes they were only invited to are not found here,
            // so an invite cannot be passed on.
            HomeData home = EssentialHomes.getHomeManager().getHome(player.getUUID(), homeName);
            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.home.notfound", 
                    Component.literal(homeName).withStyle(s -> s.withColor(0xFFD700))));
                return 0;
            }

            // Once ownership is confirmed, the invite is recorded and both players are messaged;
            // the manager's own outcome is not inspected.
            EssentialHomes.getHomeManager().invitePlayer(player.getUUID(), homeName, target.getUUID());
            
            player.sendSystemMessage(Component.translatable("essentialhomes.invite.sent", 
                Component.literal(target.getName().getString()).withStyle(s -> s.withColor(0x00FFFF)), 
                Component.literal(homeName).withStyle(s -> s.withColor(0xFFD700))));
            
            target.sendSystemMessage(Component.translatable("essentialhomes.invite.received", 
                Component.literal(player.getName().getString()).withStyle(s -> s.withColor(0x00FFFF)), 
                Component.literal(homeName).withStyle(s -> s.withColor(0xFFD700))));
            // The sound plays in the target's level at the target's position, since the target may
            // be elsewhere.
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(), 
                SoundEvents.EXPERIENCE_ORB_PICKUP, target.getSoundSource(), 1.0F, 1.2F);

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }

    private static int acceptInvitation(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // The contents of these invitation strings are handled by the manager; this handler
            // only hands each one back to acceptInvitation.
            Set<String> invitations = EssentialHomes.getHomeManager().getPendingInvitations(player.getUUID());

            if (invitations.isEmpty()) {
                player.sendSystemMessage(Component.translatable("essentialhomes.invite.none"));
                return 0;
            }

            // The confirmation is sent before the loop. If an accept throws partway through, the
            // player sees this message followed by the generic error, and earlier accepts have
            // already run.
            player.sendSystemMessage(Component.translatable("essentialhomes.invite.accepted"));
            invitations.forEach(inv -> 
                EssentialHomes.getHomeManager().acceptInvitation(player.getUUID(), inv));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                SoundEvents.PLAYER_LEVELUP, player.getSoundSource(), 1.0F, 1.0F);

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

            // Only homes owned by someone else can be left
            List<HomeData> homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.getUUID());
            // The owner check excludes the caller's own homes, so /homeleave cannot delete or
            // abandon an owned home. It requires every listed home to have a non-null owner, and
            // when several owners share the name, the first match in list order is left.
            HomeData home = homes.stream()
                .filter(h -> h.name.equals(homeName) && !h.owner.equals(player.getUUID()))
                .findFirst()
                .orElse(null);

            if (home == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.leave.notfound"));
                return 0;
            }

            // The owner UUID is passed along so the manager can tell which same-named home to
            // leave. The success message is sent without checking the manager's outcome.
            EssentialHomes.getHomeManager().leaveHome(player.getUUID(), home.owner, homeName);
            player.sendSystemMessage(Component.translatable("essentialhomes.leave.success", 
                Component.literal(homeName).withStyle(s -> s.withColor(0xFFD700))));

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("essentialhomes.error"));
            return 0;
        }
    }
}
