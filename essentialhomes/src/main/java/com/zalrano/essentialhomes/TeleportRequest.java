/*
 * Mutable record of one delayed teleport, which TeleportManager creates and counts down by
 * decrementing ticksRemaining once per tick.
 */
package com.zalrano.essentialhomes;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public class TeleportRequest {
    public UUID playerId;
    public HomeData destination;
    public BlockPos startPos;
    public int ticksRemaining;
    public boolean isBack;

    public TeleportRequest(UUID playerId, HomeData destination, BlockPos startPos, int delaySeconds) {
        this(playerId, destination, startPos, delaySeconds, false);
    }

    /**
     * Converts seconds to ticks at 20 per second, so 5 seconds gives 100 ticks. The four-argument
     * form marks the request as not a back teleport.
     */
    public TeleportRequest(UUID playerId, HomeData destination, BlockPos startPos, int delaySeconds, boolean isBack) {
        this.playerId = playerId;
        this.destination = destination;
        this.startPos = startPos;
        this.ticksRemaining = delaySeconds * 20;
        this.isBack = isBack;
    }
}
