// Plain stand-in for Minecraft: one dimension of the world.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class ServerLevel {
    private final MinecraftServer server;
    private final ResourceKey dimension;

    public ServerLevel(MinecraftServer server, String name) {
        this.server = server;
        this.dimension = new ResourceKey("minecraft:dimension", "minecraft:" + name);
    }

    public ResourceKey dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Sounds are heard in the game client, which is not here. */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }
}
