// Plain stand-in for Minecraft: the key of a registered thing, such as a dimension.
package net.minecraft.resources;

public record ResourceKey(String registry, String location) {
    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
