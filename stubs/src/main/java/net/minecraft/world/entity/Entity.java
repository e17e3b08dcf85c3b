// Plain stand-in for Minecraft: anything that can run a command; here only players.
package net.minecraft.world.entity;

public abstract class Entity {
}
