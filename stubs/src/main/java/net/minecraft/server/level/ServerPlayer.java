// Plain stand-in for Minecraft: a player on the server, with his place, his look and his messages.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Entity {
    private final String name;
    private final UUID uuid;
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(ServerLevel level, String name, double x, double y, double z) {
        this.name = name;
        // as an offline-mode server does: the same name always has the same UUID
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.level = level;
        teleportTo(x, y, z);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public NameAndId nameAndId() {
        return new NameAndId(uuid, name);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ServerLevel level() {
        return level;
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Only level, place and look change; the transition's movement vector, which Minecraft applies
     * as the player's new velocity, is ignored here.
     */
    public void teleport(TeleportTransition transition) {
        level = transition.newLevel();
        teleportTo(transition.position().x(), transition.position().y(), transition.position().z());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postTeleportTransition().onTransition(this);
    }

    public void sendSystemMessage(Component message) {
        level.getServer().print(name, message);
    }

    /** Sounds are heard in the game client, which is not here. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }
}
