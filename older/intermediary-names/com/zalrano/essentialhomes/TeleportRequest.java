/*
 * Holds one pending teleport for TeleportManager: the player, the destination home, the starting
 * position that tick checks for movement, and the remaining ticks.
 */
package com.zalrano.essentialhomes;

import java.util.UUID;

import net.minecraft.class_2338;

public class TeleportRequest {
    public UUID playerId;
    public HomeData destination;
    public class_2338 startPos;
    public int ticksRemaining;
    
    public TeleportRequest(UUID playerId, HomeData destination, class_2338 startPos, int delay) {
        this.playerId = playerId;
        this.destination = destination;
        this.startPos = startPos;
        this.ticksRemaining = delay * 20; // Convert seconds to ticks
    }
}
