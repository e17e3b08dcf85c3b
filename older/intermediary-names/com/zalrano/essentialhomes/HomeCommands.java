/*
 * Registers the home chat commands on a Brigadier dispatcher and implements each one as a handler.
 * Each handler reads its arguments, asks the shared home manager from EssentialHomes to act, and
 * answers with translatable messages and sometimes a sound at the player. Name arguments are
 * completed either from the caller's own homes or from every home the caller can reach. Every
 * handler returns 1 on success and 0 otherwise, and catches any exception to send a generic error
 * to the source instead. Teleport requests are passed to the teleport manager rather than carried
 * out here.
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

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5250;

/**
 * Only static members; nothing here runs until register has been called with the server's
 * dispatcher.
 */
public class HomeCommands {
    
    /**
     * Suggests the keys of the caller's own home map. When method_44023 yields no player, nothing
     * is suggested, but the future is still built so completion finishes with an empty list.
     */
    private static final SuggestionProvider<class_2168> HOME_SUGGESTIONS = (context, builder) -> {
        class_3222 player = context.getSource().method_44023();
        if (player != null) {
            Map<String, HomeData> homes = EssentialHomes.getHomeManager().getPlayerHomes(player.method_5667());
            homes.keySet().forEach(builder::suggest);
        }
        return builder.buildFuture();
    };
    
    /**
     * Suggests the name of each entry from getAccessibleHomes, which can include homes whose owner
     * is not the caller (leaveHome relies on that), so names shared with the caller show up next
     * to the caller's own.
     */
    private static final SuggestionProvider<class_2168> ACCESSIBLE_HOME_SUGGESTIONS = (context, builder) -> {
        class_3222 player = context.getSource().method_44023();
        if (player != null) {
            List<HomeData> homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.method_5667());
            homes.stream().map(h -> h.name).forEach(builder::suggest);
        }
        return builder.buildFuture();
    };
    
    /**
     * Every argument uses StringArgumentType.word(), so home names are single words without
     * spaces, and a name holding a space can never be typed back into these commands.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Player commands
        dispatcher.register(class_2170.method_9247("sethome")
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .executes(HomeCommands::setHome)));
        
        // delhome, the old_name of renhome, homefavorite set, homeinfo and homeinvite complete
        // from the caller's own homes, matching handlers that look homes up by the caller's id;
        // new_name gets no suggestions because it names a home that does not exist yet.
        dispatcher.register(class_2170.method_9247("delhome")
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::deleteHome)));
        
        dispatcher.register(class_2170.method_9247("renhome")
            .then(class_2170.method_9244("old_name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .then(class_2170.method_9244("new_name", StringArgumentType.word())
                    .executes(HomeCommands::renameHome))));
        
        // The literal itself carries an executes, so a bare /home goes to the favorite home and
        // /home <name> goes to the named one.
        dispatcher.register(class_2170.method_9247("home")
            .executes(HomeCommands::teleportToFavorite)
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::teleportToHome)));
        
        dispatcher.register(class_2170.method_9247("homelist")
            .executes(HomeCommands::listHomes));
        
        dispatcher.register(class_2170.method_9247("homefavorite")
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::setFavorite))));
        
        dispatcher.register(class_2170.method_9247("homeinfo")
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(HOME_SUGGESTIONS)
                .executes(HomeCommands::homeInfo)));
        
        // The target is parsed by class_2186.method_9305 and read back with class_2186.method_9315
        // in invitePlayer; both arguments must be present before the command can run.
        dispatcher.register(class_2170.method_9247("homeinvite")
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("home", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(HomeCommands::invitePlayer))));
        
        // Takes no argument: invitePlayer's counterpart accepts every pending invitation at once.
        dispatcher.register(class_2170.method_9247("homeaccept")
            .executes(HomeCommands::acceptInvitation));
        
        // Completes from all reachable homes, including the caller's own, although leaveHome only
        // accepts homes owned by someone else.
        dispatcher.register(class_2170.method_9247("homeleave")
            .then(class_2170.method_9244("home", StringArgumentType.word())
                .suggests(ACCESSIBLE_HOME_SUGGESTIONS)
                .executes(HomeCommands::leaveHome)));
    }
    
    /**
     * Passes the whole player to the manager, which takes the position from it, not just the id.
     * Any false result is shown as the limit message, so every refusal by the manager reads as
     * having reached the home limit.
     */
    private static int setHome(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            // If the argument were null, the resulting exception would land in the catch below and
            // produce the generic error.
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            if (EssentialHomes.getHomeManager().setHome(player, name)) {
                player.method_64398(class_2561.method_43469("essentialhomes.sethome.success",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                
                // Sound effect
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14627, player.method_5634(), 1.0f, 1.0f);
                return 1;
            } else {
                player.method_64398(class_2561.method_43471("essentialhomes.sethome.limit"));
                return 0;
            }
        } catch (Exception e) {
            // The error goes through the command source rather than the player, so it still
            // reaches the sender when looking up the player is what threw.
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Deletes by the caller's id and name; a false result is reported as the name not being found.
     */
    private static int deleteHome(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            if (EssentialHomes.getHomeManager().deleteHome(player.method_5667(), name)) {
                player.method_64398(class_2561.method_43469("essentialhomes.delhome.success",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                
                // Sound effect
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15075.comp_349(), player.method_5634(), 1.0f, 1.0f);
                return 1;
            } else {
                player.method_64398(class_2561.method_43469("essentialhomes.delhome.notfound",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Renames within the caller's own homes. Whatever reason the manager has for returning false,
     * the player sees the same single rename error.
     */
    private static int renameHome(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String oldName = Objects.requireNonNull(StringArgumentType.getString(context, "old_name"));
            String newName = Objects.requireNonNull(StringArgumentType.getString(context, "new_name"));
            
            if (EssentialHomes.getHomeManager().renameHome(player.method_5667(), oldName, newName)) {
                player.method_64398(class_2561.method_43469("essentialhomes.renhome.success",
                    class_2561.method_43470(oldName).method_27694(style -> style.method_36139(0xFFD700)),
                    class_2561.method_43470(newName).method_27694(style -> style.method_36139(0xFFD700))));
                
                // Sound effect
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14559, player.method_5634(), 1.0f, 1.0f);
                return 1;
            } else {
                player.method_64398(class_2561.method_43471("essentialhomes.renhome.error"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Without a favorite, the player is told so and nothing is requested. Otherwise the teleport
     * manager's boolean becomes the result, and no message is sent here when that boolean is
     * false.
     */
    private static int teleportToFavorite(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            HomeData home = EssentialHomes.getHomeManager().getFavoriteHome(player.method_5667());
            
            if (home == null) {
                player.method_64398(class_2561.method_43471("essentialhomes.nofavorite"));
                return 0;
            }
            
            return EssentialHomes.getTeleportManager().requestTeleport(player, home) ? 1 : 0;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * The caller's own home wins over a shared one. For example, if the caller owns "base" and has
     * also been invited to another player's "base", the own one is used.
     */
    private static int teleportToHome(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            // Check own homes first
            HomeData home = EssentialHomes.getHomeManager().getHome(player.method_5667(), name);
            
            // If not found, check accessible homes
            if (home == null) {
                // Runs only after the own lookup fails; the first accessible home whose name
                // matches exactly is taken, in the list's order.
                List<HomeData> accessibleHomes = EssentialHomes.getHomeManager().getAccessibleHomes(player.method_5667());
                home = accessibleHomes.stream()
                    .filter(h -> h.name.equals(name))
                    .findFirst()
                    .orElse(null);
            }
            
            if (home == null) {
                player.method_64398(class_2561.method_43469("essentialhomes.home.notfound",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                return 0;
            }
            
            return EssentialHomes.getTeleportManager().requestTeleport(player, home) ? 1 : 0;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * An empty map returns 0 after telling the player. Otherwise a header is sent and then one
     * line per home, in the map's iteration order.
     */
    private static int listHomes(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            Map<String, HomeData> homes = EssentialHomes.getHomeManager().getPlayerHomes(player.method_5667());
            
            if (homes.isEmpty()) {
                player.method_64398(class_2561.method_43471("essentialhomes.list.empty"));
                return 0;
            }
            
            player.method_64398(class_2561.method_43471("essentialhomes.list.header"));
            
            // Null entries or nameless homes are skipped silently; the method still returns 1 even
            // if every entry was skipped and only the header was shown.
            homes.values().forEach(home -> {
                // Skip entries without a name
                if (home != null && home.name != null) {
                    // The star marks the favorite home, and two spaces keep other names roughly
                    // aligned with it.
                    String prefix = home.isFavorite ? "★ " : "  ";
                    // Each line is built as prefix, name in the highlight color, a grey " - "
                    // separator, then the dimension name in the color HomeData picks for that
                    // dimension.
                    class_5250 msg = class_2561.method_43470(prefix)
                        .method_10852(class_2561.method_43470(home.name).method_27694(style -> style.method_36139(0xFFD700)))
                        .method_10852(class_2561.method_43470(" - ").method_27694(style -> style.method_36139(0x808080)))
                        .method_10852(class_2561.method_43470(home.getDimensionName()).method_27694(style -> style.method_36139(home.getDimensionColorInt())));
                    player.method_64398(msg);
                }
            });
            
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * A false result from the manager gets the same not-found message used by the other lookups.
     * The confirmation sound is played at a higher pitch of 1.5.
     */
    private static int setFavorite(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            if (EssentialHomes.getHomeManager().setFavorite(player.method_5667(), name)) {
                player.method_64398(class_2561.method_43469("essentialhomes.favorite.set",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                
                // Sound effect
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14709, player.method_5634(), 1.0f, 1.5f);
                return 1;
            } else {
                player.method_64398(class_2561.method_43469("essentialhomes.home.notfound",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Only the caller's own homes can be inspected, because the lookup uses the caller's id. A
     * home reachable only through an invitation reports not found here, even though /home can
     * teleport to it.
     */
    private static int homeInfo(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String name = Objects.requireNonNull(StringArgumentType.getString(context, "name"));
            
            HomeData home = EssentialHomes.getHomeManager().getHome(player.method_5667(), name);
            if (home == null) {
                player.method_64398(class_2561.method_43469("essentialhomes.home.notfound",
                    class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
                return 0;
            }
            
            player.method_64398(class_2561.method_43469("essentialhomes.info.header",
                class_2561.method_43470(name).method_27694(style -> style.method_36139(0xFFD700))));
            
            player.method_64398(class_2561.method_43470("Dimension: ").method_27694(style -> style.method_36139(0x808080))
                .method_10852(class_2561.method_43470(home.getDimensionName()).method_27694(style -> style.method_36139(home.getDimensionColorInt()))));
            
            // Coordinates use one decimal place: x=100.04, y=64.0, z=-3.46 prints "100.0, 64.0,
            // -3.5". String.format here uses the default locale, so the decimal separator can
            // differ.
            player.method_64398(class_2561.method_43470("Position: ").method_27694(style -> style.method_36139(0x808080))
                .method_10852(class_2561.method_43470(String.format("%.1f, %.1f, %.1f", home.x, home.y, home.z))
                    .method_27694(style -> style.method_36139(0xFFFFFF))));
            
            // Counts the entries in the home's invitedPlayers set, not the players who have
            // accepted.
            player.method_64398(class_2561.method_43470("Invited: ").method_27694(style -> style.method_36139(0x808080))
                .method_10852(class_2561.method_43470(home.invitedPlayers.size() + " player(s)")
                    .method_27694(style -> style.method_36139(0xFFFFFF))));
            
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Checks run in order: self-invite, then that the caller owns the named home. Only after both
     * pass is the invitation recorded and are both players notified.
     */
    private static int invitePlayer(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            // If the target cannot be resolved, method_9315 throws, and the catch turns that into
            // the generic error.
            class_3222 target = class_2186.method_9315(context, "player");
            String homeName = Objects.requireNonNull(StringArgumentType.getString(context, "home"));
            
            // Compares ids, not names, so inviting yourself is refused before any home lookup is
            // made.
            if (player.method_5667().equals(target.method_5667())) {
                player.method_64398(class_2561.method_43471("essentialhomes.invite.self"));
                return 0;
            }
            
            HomeData home = EssentialHomes.getHomeManager().getHome(player.method_5667(), homeName);
            if (home == null) {
                player.method_64398(class_2561.method_43469("essentialhomes.home.notfound",
                    class_2561.method_43470(homeName).method_27694(style -> style.method_36139(0xFFD700))));
                return 0;
            }
            
            // Once the home exists, the sent and received messages always follow this call; its
            // outcome is not checked here.
            EssentialHomes.getHomeManager().invitePlayer(player.method_5667(), homeName, target.method_5667());
            
            player.method_64398(class_2561.method_43469("essentialhomes.invite.sent",
                class_2561.method_43470(target.method_5477().getString()).method_27694(style -> style.method_36139(0x00FFFF)),
                class_2561.method_43470(homeName).method_27694(style -> style.method_36139(0xFFD700))));
            
            target.method_64398(class_2561.method_43469("essentialhomes.invite.received",
                class_2561.method_43470(player.method_5477().getString()).method_27694(style -> style.method_36139(0x00FFFF)),
                class_2561.method_43470(homeName).method_27694(style -> style.method_36139(0xFFD700))));
            
            // Sound effect for target
            target.method_51469().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_14627, target.method_5634(), 1.0f, 1.2f);
            
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Accepts every pending invitation in one go. The confirmation is sent before the loop runs,
     * so if an acceptance throws part way, the player has already been told they accepted and then
     * also gets the generic error.
     */
    private static int acceptInvitation(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            Set<String> invitations = EssentialHomes.getHomeManager().getPendingInvitations(player.method_5667());
            
            if (invitations.isEmpty()) {
                player.method_64398(class_2561.method_43471("essentialhomes.invite.none"));
                return 0;
            }
            
            player.method_64398(class_2561.method_43471("essentialhomes.invite.accepted"));
            
            // Each string from the pending set is handed to the manager as is, together with the
            // caller's id.
            invitations.forEach(inv -> {
                EssentialHomes.getHomeManager().acceptInvitation(player.method_5667(), inv);
            });
            
            // Sound effect
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, player.method_5634(), 1.0f, 1.0f);
            
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
    
    /**
     * Only homes owned by someone else can be left. If several owners share a home with the
     * requested name, the first one in getAccessibleHomes order is the one left.
     */
    private static int leaveHome(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            String homeName = Objects.requireNonNull(StringArgumentType.getString(context, "home"));
            
            List<HomeData> homes = EssentialHomes.getHomeManager().getAccessibleHomes(player.method_5667());
            HomeData home = homes.stream()
                .filter(h -> h.name.equals(homeName) && !h.owner.equals(player.method_5667()))
                .findFirst()
                .orElse(null);
            
            if (home == null) {
                player.method_64398(class_2561.method_43471("essentialhomes.leave.notfound"));
                return 0;
            }
            
            // The owner is taken from the matched home, so the manager is told exactly whose home
            // to remove the caller from.
            EssentialHomes.getHomeManager().leaveHome(player.method_5667(), home.owner, homeName);
            player.method_64398(class_2561.method_43469("essentialhomes.leave.success",
                class_2561.method_43470(homeName).method_27694(style -> style.method_36139(0xFFD700))));
            
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43471("essentialhomes.error"));
            return 0;
        }
    }
}
