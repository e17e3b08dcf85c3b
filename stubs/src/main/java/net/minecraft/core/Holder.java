// Plain stand-in for Minecraft: a registered value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
