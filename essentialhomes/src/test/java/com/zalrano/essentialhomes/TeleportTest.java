/*
 * Checks teleporting with /home and /back: the delay, cancelling on a move, the cooldown, the
 * cross-dimension setting and the expiry of the saved back location. A teleport happens on a later
 * server tick, so tests type the command and then call tick. The default 3-second delay ends on
 * the 60th tick.
 */
package com.zalrano.essentialhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class TeleportTest {
    /**
     * Joins dimension, x, y, z, yaw and pitch with spaces, using Java's default number text, so 64
     * shows as 64.0.
     */
    private static String where(ServerPlayer player) {
        return player.level().dimension().location() + " " + player.getX() + " " + player.getY() + " "
                + player.getZ() + " " + player.getYRot() + " " + player.getXRot();
    }

    @Test
    void homeTeleportsToTheFavouriteAfterTheDelay() throws Exception {
        Game game = Game.fresh();
        // /home without a name goes to the favourite, so it is refused when none is set.
        assertEquals(List.of("[Steve] You have no favorite home. Use /homefavorite set <name>."),
                game.type("Steve /home"));
        game.type("Steve move 30.5 70 -8.5");
        game.player("Steve").setYRot(45f);
        game.player("Steve").setXRot(10f);
        // base is saved at 30.5, 70, -8.5 with yaw 45 and pitch 10. Steve then moves away and
        // faces 0, 0, so the arrival can be seen.
        game.type("Steve /sethome base", "Steve /homefavorite set base", "Steve move 0.5 64 0.5");
        game.player("Steve").setYRot(0f);
        game.player("Steve").setXRot(0f);

        assertEquals(List.of("[Steve] Teleporting in 3 seconds. Don't move!"), game.type("Steve /home"));
        // After 59 ticks nothing has happened and Steve has not moved. The 60th tick teleports
        // him.
        assertEquals(List.of(), game.tick(59));
        assertEquals("minecraft:overworld 0.5 64.0 0.5 0.0 0.0", where(game.player("Steve")));
        assertEquals(List.of("[Steve] Teleported to base."), game.tick(1));
        assertEquals("minecraft:overworld 30.5 70.0 -8.5 45.0 10.0", where(game.player("Steve")));
    }

    @Test
    void homeByNameReachesOwnAndSharedHomesOnly() throws Exception {
        Game game = Game.fresh();
        game.type("Alex move 50 80 50", "Alex /sethome tower", "Alex /sethome secret", "Steve move 9 64 9",
                "Steve /sethome mine", "Alex /homeinvite Steve tower", "Steve move 0 64 0");

        assertEquals(List.of("[Steve] Teleporting in 3 seconds. Don't move!"), game.type("Steve /home mine"));
        assertEquals(List.of("[Steve] Teleported to mine."), game.tick(60));
        assertEquals(List.of("[Steve] Teleporting in 3 seconds. Don't move!"), game.type("Steve /home tower"));
        assertEquals(List.of("[Steve] Teleported to tower."), game.tick(60));
        assertEquals("minecraft:overworld 50.0 80.0 50.0 0.0 0.0", where(game.player("Steve")));
        // Alex never shared secret, so it is reported as not found, the same as a missing home.
        assertEquals(List.of("[Steve] Home secret not found."), game.type("Steve /home secret"));
    }

    @Test
    void movingOffTheBlockCancelsButMovingWithinItDoesNot() throws Exception {
        Game game = Game.fresh();
        // The move to 20.9, 64.5, 20.1 stays in block 20, 64, 20 and does not cancel the teleport.
        // The move to 21.1 below leaves that block.
        game.type("Steve /sethome base", "Steve move 20 64 20", "Steve /home base", "Steve move 20.9 64.5 20.1");
        game.tick(30);

        // The move itself prints nothing. The cancel is noticed and reported on the next tick.
        assertEquals(List.of(), game.type("Steve move 21.1 64 20"));
        assertEquals(List.of("[Steve] Teleport cancelled because you moved."), game.tick(1));
        assertEquals(List.of(), game.tick(60));
        assertEquals("minecraft:overworld 21.1 64.0 20.0 0.0 0.0", where(game.player("Steve")));
    }

    @Test
    void cooldownRefusesAnotherTeleportButNotBack() throws Exception {
        Game game = Game.fresh();
        // The console sets a 30-second cooldown and a 1-second (20-tick) delay before Steve heads
        // home.
        game.type("/essentialhomes set teleportcooldown 30", "/essentialhomes set teleportdelay 1",
                "Steve /sethome base", "Steve move 7 64 7", "Steve /home base");
        // After 20 ticks the teleport is done and the cooldown runs.
        game.tick(20);

        List<String> refused = game.type("Steve /home base");
        assertEquals(1, refused.size());
        // The pattern allows any count from 20 to 30 rather than one number, leaving room for how
        // the elapsed time is measured and rounded.
        assertTrue(refused.get(0).matches("\\[Steve] You must wait (2\\d|30) more seconds before teleporting again\\."),
                refused.get(0));
        // /back is not held up by the cooldown and also uses the 1-second delay.
        assertEquals(List.of("[Steve] Teleporting back in 1 seconds. Don't move!"), game.type("Steve /back"));
        assertEquals(List.of("[Steve] Teleported back to your previous location."), game.tick(20));
        assertEquals("minecraft:overworld 7.0 64.0 7.0 0.0 0.0", where(game.player("Steve")));
    }

    @Test
    void homeInAnotherDimensionGoesThereUnlessItIsDisallowed() throws Exception {
        Game game = Game.fresh();
        game.type("Steve move 3 40 -3 the_nether", "Steve /sethome nether", "Steve move 0 64 0 overworld",
                "Steve /home nether");

        assertEquals(List.of("[Steve] Teleported to nether."), game.tick(60));
        assertEquals("minecraft:the_nether 3.0 40.0 -3.0 0.0 0.0", where(game.player("Steve")));

        game.type("Steve move 0 64 0 overworld", "/essentialhomes set allowcrossdimension false",
                "Steve /home nether");
        // With the setting off, the refusal comes when the delay ends, not when /home is typed,
        // and Steve stays where he is.
        assertEquals(List.of("[Steve] Teleporting to another dimension is disabled on this server."),
                game.tick(60));
        assertEquals("minecraft:overworld 0.0 64.0 0.0 0.0 0.0", where(game.player("Steve")));
    }

    @Test
    void backReturnsToWhereThePlayerStoodBeforeTheLastHomeTeleport() throws Exception {
        Game game = Game.fresh();
        // base is at the default 0, 64, 0 in the overworld. Steve leaves from the end facing yaw
        // 180, which /back must restore.
        game.type("Steve /sethome base", "Steve move -12 70 33 the_end");
        game.player("Steve").setYRot(180f);
        game.type("Steve /home base");
        game.tick(60);

        assertEquals(List.of("[Steve] Teleporting back in 3 seconds. Don't move!"), game.type("Steve /back"));
        assertEquals(List.of("[Steve] Teleported back to your previous location."), game.tick(60));
        assertEquals("minecraft:the_end -12.0 70.0 33.0 180.0 0.0", where(game.player("Steve")));
        assertEquals(List.of("[Steve] You have no previous location to return to."), game.type("Steve /back"));
    }

    @Test
    void backExpiresAfterAMinute() throws Exception {
        Game game = Game.fresh();
        game.type("Steve /sethome base", "Steve move 4 64 4", "Steve /home base");
        game.tick(60);
        // the place was saved 61 seconds ago
        Field times = TeleportManager.class.getDeclaredField("backLocationTimes");
        times.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<UUID, Long> saved = (Map<UUID, Long>) times.get(EssentialHomes.getTeleportManager());
        // Backdating Steve's entry by 61 seconds makes it older than a minute without waiting.
        saved.put(game.player("Steve").getUUID(), System.currentTimeMillis() - 61_000L);

        assertEquals(List.of("[Steve] Your previous location has expired."), game.type("Steve /back"));
        // The expired location was dropped, so a second /back finds none.
        assertEquals(List.of("[Steve] You have no previous location to return to."), game.type("Steve /back"));
    }
}
