/*
 * Queues delayed teleports to saved homes and to a single per-player "back" point, then carries
 * them out from tick, which must be called once per server tick. requestTeleport checks the
 * cooldown and stores a TeleportRequest. tick counts the request down and cancels it if the player
 * leaves the starting block or goes offline; when the delay runs out it calls executeTeleport,
 * which saves the back point and moves the player. teleportBack reuses the same queue with the
 * cooldown check skipped. All four maps are keyed by player UUID and shared between these calls.
 */
package com.zalrano.essentialhomes;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class TeleportManager {
    /**
     * Holds at most one pending request per player, and a new request replaces the old one.
     */
    private final Map<UUID, TeleportRequest> pendingTeleports = new ConcurrentHashMap<>();
    /**
     * Absolute wall-clock time in milliseconds at which the player may teleport again.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Holds the last position before a non-back teleport, with its save time kept in
     * backLocationTimes; entries are added and removed in both maps together.
     */
    private final Map<UUID, HomeData> backLocations = new ConcurrentHashMap<>();
    private final Map<UUID, Long> backLocationTimes = new ConcurrentHashMap<>();

    /**
     * A back point older than one minute is discarded when teleportBack runs.
     */
    private static final long BACK_EXPIRE_MS = 60_000L;

    public boolean requestTeleport(ServerPlayer player, HomeData home) {
        return requestTeleport(player, home, false);
    }

    public boolean requestTeleport(ServerPlayer player, HomeData home, boolean isBack) {
        UUID playerId = player.getUUID();

        // Check cooldown (not applied to back teleports)
        if (!isBack) {
            long currentTime = System.currentTimeMillis();
            if (cooldowns.containsKey(playerId)) {
                long cooldownEnd = cooldowns.get(playerId);
                if (currentTime < cooldownEnd) {
                    // Integer division rounds down, so 2,900 ms left reports 2 seconds, and
                    // anything under one second reports 0.
                    long remaining = (cooldownEnd - currentTime) / 1000;
                    player.sendSystemMessage(Component.translatable("essentialhomes.cooldown", remaining));
                    return false;
                }
            }
        }

        // Cancel existing request
        if (pendingTeleports.containsKey(playerId)) {
            pendingTeleports.remove(playerId);
        }

        int delay = EssentialHomes.getConfigManager().getTeleportDelay();
        // tick compares player.blockPosition() against this start block, so turning or moving
        // within the same block keeps the request alive.
        TeleportRequest request = new TeleportRequest(playerId, home, player.blockPosition(), delay, isBack);
        pendingTeleports.put(playerId, request);

        if (isBack) {
            player.sendSystemMessage(Component.translatable("essentialhomes.back.start", delay));
        } else {
            player.sendSystemMessage(Component.translatable("essentialhomes.teleporting", delay));
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_PLING.value(), player.getSoundSource(), 1.0f, 1.0f);

        return true;
    }

    public enum BackResult { SUCCESS, NO_LOCATION, EXPIRED }

    /**
     * Consumes the stored back point before queuing, so each point can be used only once. Expiry
     * is judged now, not when the delayed teleport fires, and an expired point is deleted.
     */
    public BackResult teleportBack(ServerPlayer player) {
        UUID uuid = player.getUUID();
        HomeData back = backLocations.get(uuid);
        Long savedTime = backLocationTimes.get(uuid);

        if (back == null || savedTime == null) {
            return BackResult.NO_LOCATION;
        }

        if (System.currentTimeMillis() - savedTime > BACK_EXPIRE_MS) {
            backLocations.remove(uuid);
            backLocationTimes.remove(uuid);
            return BackResult.EXPIRED;
        }

        backLocations.remove(uuid);
        backLocationTimes.remove(uuid);
        // Clear cooldown and any pending request before starting the back teleport
        cooldowns.remove(uuid);
        pendingTeleports.remove(uuid);
        // requestTeleport skips the cooldown check for back teleports, but tick still starts a new
        // cooldown once this teleport succeeds.
        requestTeleport(player, back, true);
        return BackResult.SUCCESS;
    }

    /**
     * Stores the position, rotation and dimension string under the name "back", in the same
     * dimension format that executeTeleport matches against.
     */
    private void saveBackLocation(ServerPlayer player) {
        backLocations.put(player.getUUID(), new HomeData(
                "back", player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(),
                player.level().dimension().toString(),
                player.getUUID()));
        backLocationTimes.put(player.getUUID(), System.currentTimeMillis());
    }

    public void tick(MinecraftServer server) {
        // Removing through the iterator of a ConcurrentHashMap entry set is allowed mid-loop and
        // does not throw when other calls change the map.
        Iterator<Map.Entry<UUID, TeleportRequest>> iterator = pendingTeleports.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, TeleportRequest> entry = iterator.next();
            UUID playerId = entry.getKey();
            TeleportRequest request = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) {
                iterator.remove();
                continue;
            }

            if (!player.blockPosition().equals(request.startPos)) {
                player.sendSystemMessage(Component.translatable("essentialhomes.cancelled"));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.NOTE_BLOCK_BASS.value(), player.getSoundSource(), 1.0f, 0.5f);
                iterator.remove();
                continue;
            }

            // The count drops before the check, so a zero delay fires on the first tick and a
            // 3-second delay (60 ticks) fires on the 60th tick.
            request.ticksRemaining--;

            if (request.ticksRemaining <= 0) {
                boolean teleported = executeTeleport(player, request.destination, request.isBack);
                iterator.remove();

                // The cooldown starts only when the player was actually moved, so a refused or
                // failed teleport can be retried at once. For example, a cooldown of 10 stores now
                // + 10,000 ms.
                int cooldown = EssentialHomes.getConfigManager().getTeleportCooldown();
                if (teleported && cooldown > 0) {
                    cooldowns.put(playerId, System.currentTimeMillis() + (cooldown * 1000L));
                }
            }
        }
    }

    /**
     * Returns false without moving the player when no loaded level's dimension string equals the
     * saved one, when cross-dimension travel is off and the levels differ, or when any exception
     * is thrown.
     */
    private boolean executeTeleport(ServerPlayer player, HomeData home, boolean isBack) {
        try {
            ServerLevel targetLevel = null;
            for (ServerLevel level : player.level().getServer().getAllLevels()) {
                if (level.dimension().toString().equals(home.dimension)) {
                    targetLevel = level;
                    break;
                }
            }

            if (targetLevel == null) {
                player.sendSystemMessage(Component.translatable("essentialhomes.dimension_error"));
                return false;
            }

            boolean allowCrossDimension = EssentialHomes.getConfigManager().isAllowCrossDimension();

            if (player.level() != targetLevel && !allowCrossDimension) {
                player.sendSystemMessage(Component.translatable("essentialhomes.cross_dimension_blocked"));
                return false;
            }

            // The back point is saved only after both checks pass, so a refused teleport keeps the
            // previous one, and back teleports never overwrite it.
            if (!isBack) {
                saveBackLocation(player);
            }

            // Same or cross dimension: TeleportTransition moves the player with the saved rotation
            TeleportTransition transition = new TeleportTransition(
                    targetLevel,
                    new Vec3(home.x, home.y, home.z),
                    Vec3.ZERO,
                    home.yaw,
                    home.pitch,
                    TeleportTransition.DO_NOTHING);
            player.teleport(transition);

            if (isBack) {
                player.sendSystemMessage(Component.translatable("essentialhomes.back.success"));
            } else {
                player.sendSystemMessage(Component.translatable("essentialhomes.teleported",
                        Component.literal(home.name).withStyle(style -> style.withColor(0xFFD700))));
            }
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENDERMAN_TELEPORT, player.getSoundSource(), 1.0f, 1.0f);
            return true;
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Failed to teleport player", e);
            player.sendSystemMessage(Component.translatable("essentialhomes.teleport_error"));
            return false;
        }
    }

    /**
     * Drops the pending request with no message or sound, unlike the movement cancel in tick.
     */
    public void cancelTeleport(UUID playerId) {
        pendingTeleports.remove(playerId);
    }
}
