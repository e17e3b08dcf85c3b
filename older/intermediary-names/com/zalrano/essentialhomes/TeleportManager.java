/*
 * Runs delayed teleports to saved homes. requestTeleport checks the per-player cooldown, stores a
 * TeleportRequest and plays a sound. tick, which the caller runs repeatedly, counts each request
 * down and drops it if the player is not found or has moved from the starting position. When the
 * count reaches zero it executes the request and records when the cooldown ends. executeTeleport
 * matches the home's stored dimension string against the server's levels and moves the player
 * within a level or across levels.
 */
package com.zalrano.essentialhomes;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5454;
import net.minecraft.server.MinecraftServer;

public class TeleportManager {
    private final Map<UUID, TeleportRequest> pendingTeleports = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the wall-clock time in milliseconds at which their cooldown ends;
     * entries are overwritten but never removed.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    
    public boolean requestTeleport(class_3222 player, HomeData home) {
        UUID playerId = player.method_5667();
        
        // Check cooldown
        long currentTime = System.currentTimeMillis();
        if (cooldowns.containsKey(playerId)) {
            long cooldownEnd = cooldowns.get(playerId);
            if (currentTime < cooldownEnd) {
                // Remaining seconds are truncated, so 2500 ms left is shown as 2.
                long remaining = (cooldownEnd - currentTime) / 1000;
                player.method_64398(class_2561.method_43469("essentialhomes.cooldown", remaining));
                return false;
            }
        }
        
        // Cancel any pending teleport
        if (pendingTeleports.containsKey(playerId)) {
            // A new request replaces the old one and restarts the countdown from the player's
            // current position.
            pendingTeleports.remove(playerId);
        }
        
        // Add new teleport request with delay
        int delay = EssentialHomes.getConfigManager().getTeleportDelay();
        // startPos is captured at request time, and tick compares against it on every pass.
        TeleportRequest request = new TeleportRequest(playerId, home, player.method_24515(), delay);
        pendingTeleports.put(playerId, request);
        
        // Notify player
        player.method_64398(class_2561.method_43469("essentialhomes.teleporting", delay));
        
        // Play teleport sound
        player.method_51469().method_43128(
            null,
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            class_3417.field_14622.comp_349(),
            player.method_5634(),
            1.0F,
            1.0F
        );
        
        return true;
    }
    
    public void tick(MinecraftServer server) {
        // The entry iterator of a ConcurrentHashMap supports remove, so finished or cancelled
        // requests are dropped during the loop.
        Iterator<Map.Entry<UUID, TeleportRequest>> iterator = pendingTeleports.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, TeleportRequest> entry = iterator.next();
            UUID playerId = entry.getKey();
            TeleportRequest request = entry.getValue();
            
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) {
                iterator.remove();
                continue;
            }
            
            // Check if player moved
            if (!player.method_24515().equals(request.startPos)) {
                // Any difference between method_24515() and startPos cancels the request with a
                // message and a sound.
                player.method_64398(class_2561.method_43471("essentialhomes.cancelled"));
                player.method_51469().method_43128(
                    null,
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    class_3417.field_14624.comp_349(),
                    player.method_5634(),
                    1.0F,
                    0.5F
                );
                iterator.remove();
                continue;
            }
            
            // Decrements once per tick call. A 3-second delay gives 60, so the teleport runs on
            // the 60th call. A delay of 0 gives 0, which drops to -1 and teleports on the first
            // call.
            request.ticksRemaining--;
            
            if (request.ticksRemaining <= 0) {
                // Execute teleport
                executeTeleport(player, request.destination);
                iterator.remove();
                
                // Set cooldown
                int cooldown = EssentialHomes.getConfigManager().getTeleportCooldown();
                // The configured seconds become an end time; 1000L keeps the product a long, so 5
                // gives now plus 5000 ms. This runs whenever the countdown ends, including when
                // executeTeleport returned early with an error message, and a value of 0 or less
                // sets no cooldown.
                if (cooldown > 0) {
                    cooldowns.put(playerId, System.currentTimeMillis() + cooldown * 1000L);
                }
            }
        }
    }
    
    private void executeTeleport(class_3222 player, HomeData home) {
        try {
            // Find the target world
            class_3218 targetLevel = null;
            // Levels are matched by method_27983().toString(), the same string setHome stores in
            // home.dimension; if none matches, the player gets dimension_error.
            for (class_3218 level : player.method_51469().method_8503().method_3738()) {
                if (level.method_27983().toString().equals(home.dimension)) {
                    targetLevel = level;
                    break;
                }
            }
            
            if (targetLevel == null) {
                player.method_64398(class_2561.method_43471("essentialhomes.dimension_error"));
                return;
            }
            
            // Check if cross-dimension teleport is allowed
            boolean allowCrossDimension = EssentialHomes.getConfigManager().isAllowCrossDimension();
            // Moving within the current level is always permitted; only a move to a different
            // level depends on the config flag.
            if (player.method_51469() != targetLevel && !allowCrossDimension) {
                player.method_64398(class_2561.method_43471("essentialhomes.cross_dimension_blocked"));
                return;
            }
            
            // Teleport the player
            if (player.method_51469() == targetLevel) {
                // Same dimension teleport - simple teleport
                player.method_5859(home.x, home.y, home.z);
                player.method_36456(home.yaw);
                player.method_36457(home.pitch);
            } else {
                // Cross-dimension teleport
                class_5454 transition = new class_5454(
                    targetLevel,
                    new class_243(home.x, home.y, home.z),
                    class_243.field_1353,
                    home.yaw,
                    home.pitch,
                    class_5454.field_52245
                );
                
                player.method_61275(transition);
            }
            
            player.method_64398(class_2561.method_43469("essentialhomes.teleported", 
                class_2561.method_43470(home.name).method_27694(style -> style.method_36139(0xFFD700))));
            
            // Play success sound
            player.method_51469().method_43128(
                null,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                class_3417.field_14879,
                player.method_5634(),
                1.0F,
                1.0F
            );
            
        } catch (Exception e) {
            // Any exception during the lookup or the move is logged and reported to the player as
            // teleport_error; tick still removes the request afterwards.
            EssentialHomes.LOGGER.error("Failed to teleport player", e);
            player.method_64398(class_2561.method_43471("essentialhomes.teleport_error"));
        }
    }
    
    /**
     * Removes a pending request without any message or sound, unlike the movement cancel in tick,
     * and leaves cooldowns untouched.
     */
    public void cancelTeleport(UUID playerId) {
        pendingTeleports.remove(playerId);
    }
}
