// Plain stand-in for Minecraft: a sound. Sounds are played by the game client, which is not here.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
