// Plain stand-in for Minecraft: the sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Defines only the sounds the mod plays, each built directly from its location name.
 */
public class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = new Holder<>(new SoundEvent("block.note_block.pling"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = new Holder<>(new SoundEvent("block.note_block.bass"));
    public static final Holder<SoundEvent> ITEM_BREAK = new Holder<>(new SoundEvent("entity.item.break"));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent ANVIL_USE = new SoundEvent("block.anvil.use");
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");
}
