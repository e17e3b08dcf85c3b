/*
 * Holds one saved home: its name, exact position and facing, dimension id, favorite flag, owner
 * and the set of invited player UUIDs. A new home starts as not favorite with an empty invite set.
 * The remaining methods derive a block position and a display label and colors from these fields.
 */
package com.zalrano.essentialhomes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class HomeData {
    public String name;
    public double x, y, z;
    public float yaw, pitch;
    public String dimension;
    public boolean isFavorite;
    public Set<UUID> invitedPlayers;
    public UUID owner;

    public HomeData(String name, double x, double y, double z, float yaw, float pitch, String dimension, UUID owner) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.dimension = dimension;
        this.isFavorite = false;
        this.invitedPlayers = new HashSet<>();
        this.owner = owner;
    }

    public BlockPos getBlockPos() {
        // Math.floor before the cast rounds negatives down: x = -0.5 floors to -1, while a plain
        // (int) cast would give 0 and point at the wrong block.
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public String getDimensionColor() {
        // Matching is by substring on a non-null dimension id. Nether is tested before end, so the
        // first match wins, and any id matching neither falls back to the overworld values.
        if (dimension.contains("nether")) return "§c";
        if (dimension.contains("end")) return "§5";
        return "§a";
    }

    public int getDimensionColorInt() {
        if (dimension.contains("nether")) return 0xFF5555;
        if (dimension.contains("end")) return 0xAA00AA;
        return 0x55FF55;
    }

    public String getDimensionName() {
        if (dimension.contains("nether")) return "Nether";
        if (dimension.contains("end")) return "The End";
        return "Overworld";
    }
}
