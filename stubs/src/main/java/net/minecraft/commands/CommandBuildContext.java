// Plain stand-in for Minecraft: the registries that command arguments may look up. The mod's arguments
// look up none, so the host hands on nothing here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
