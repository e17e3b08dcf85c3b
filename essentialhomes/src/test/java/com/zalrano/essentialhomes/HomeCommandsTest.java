/*
 * Checks the commands that create, list, rename, delete and inspect a player's homes, and checks
 * that homes survive a restart. Each test starts a fresh server through Game. "Name move x y z
 * [dimension]" places that player; a player who has not moved stands at 0, 64, 0 in the overworld.
 * One test reads a stored home straight from config/essentialhomes/worlds/world/<uuid>.json to
 * check each saved field.
 */
package com.zalrano.essentialhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HomeCommandsTest {
    @Test
    void sethomeSavesWhereThePlayerStands() throws Exception {
        Game game = Game.fresh();
        game.type("Steve move 10.5 70 -3.25 the_nether");
        // move takes no angles, so yaw and pitch are set on the player object directly.
        game.player("Steve").setYRot(90f);
        game.player("Steve").setXRot(-15f);

        assertEquals(List.of("[Steve] Home Base set."), game.type("Steve /sethome Base"));

        String uuid = game.player("Steve").getUUID().toString();
        // The file is named after the player's UUID and holds an object keyed by home name.
        JsonObject home = JsonParser.parseString(Files.readString(
                Path.of("config/essentialhomes/worlds/world/" + uuid + ".json"))).getAsJsonObject()
                .getAsJsonObject("Base");
        assertEquals(10.5, home.get("x").getAsDouble());
        assertEquals(70, home.get("y").getAsDouble());
        assertEquals(-3.25, home.get("z").getAsDouble());
        assertEquals(90f, home.get("yaw").getAsFloat());
        assertEquals(-15f, home.get("pitch").getAsFloat());
        // The dimension is stored as the text of its resource key.
        assertEquals("ResourceKey[minecraft:dimension / minecraft:the_nether]", home.get("dimension").getAsString());
    }

    @Test
    void sethomeRefusesATakenNameInAnyCaseAndPastTheLimit() throws Exception {
        Game game = Game.fresh();
        game.type("Steve /sethome base");

        // Names clash ignoring case, and the message echoes the name as it was typed.
        assertEquals(List.of("[Steve] You already have a home named Base."), game.type("Steve /sethome Base"));
        // Together with base, these make five homes, which is the default maxhomes.
        game.type("Steve /sethome h2", "Steve /sethome h3", "Steve /sethome h4", "Steve /sethome h5");
        assertEquals(List.of("[Steve] You have reached the maximum number of homes."),
                game.type("Steve /sethome h6"));
        assertEquals("[Steve] ── Your Homes (5/5) ──", game.type("Steve /homelist").get(0));
    }

    @Test
    void homelistShowsTheFavouriteFirstThenByNameEachPlayerHisOwn() throws Exception {
        Game game = Game.fresh();
        game.type("Steve /sethome mine", "Steve move 20 65 -40", "Steve /sethome Barn",
                "Steve move -7 12 3 the_end", "Steve /sethome end", "Alex /sethome camp");

        // Without a favourite, homes are sorted by name ignoring case. Positions show as whole
        // numbers and dimensions by their display names, and mine sits at the default 0, 64, 0.
        assertEquals(List.of("[Steve] ── Your Homes (3/5) ──",
                "[Steve]   Barn  Overworld  (20, 65, -40)",
                "[Steve]   end  The End  (-7, 12, 3)",
                "[Steve]   mine  Overworld  (0, 64, 0)"), game.type("Steve /homelist"));
        assertEquals(List.of("[Steve] Home mine is now your favorite."), game.type("Steve /homefavorite set mine"));
        // The favourite moves to the top with a star, and the rest keep their name order.
        assertEquals(List.of("[Steve] ── Your Homes (3/5) ──",
                "[Steve] ★ mine  Overworld  (0, 64, 0)",
                "[Steve]   Barn  Overworld  (20, 65, -40)",
                "[Steve]   end  The End  (-7, 12, 3)"), game.type("Steve /homelist"));
        assertEquals(List.of("[Steve] Home Barn is now your favorite."), game.type("Steve /homefavorite set Barn"));
        // Setting a new favourite replaces the old one, so only Barn has the star now.
        assertEquals("[Steve] ★ Barn  Overworld  (20, 65, -40)", game.type("Steve /homelist").get(1));
        // Each player sees only his own homes and his own count.
        assertEquals(List.of("[Alex] ── Your Homes (1/5) ──", "[Alex]   camp  Overworld  (0, 64, 0)"),
                game.type("Alex /homelist"));
    }

    @Test
    void delhomeRenhomeAndHomeinfoChangeAndShowTheHome() throws Exception {
        Game game = Game.fresh();
        game.type("Steve move 1.5 2 3.75", "Steve /sethome old", "Steve /sethome other");

        assertEquals(List.of("[Steve] Home old renamed to new."), game.type("Steve /renhome old new"));
        // homeinfo shows one decimal, so 3.75 becomes 3.8. The list below drops the fraction
        // instead and shows 1 and 3.
        assertEquals(List.of("[Steve] ── Home new ──", "[Steve] Dimension: Overworld",
                "[Steve] Position: 1.5, 2.0, 3.8", "[Steve] Invited: 0 player(s)"), game.type("Steve /homeinfo new"));
        assertEquals(List.of("[Steve] Home other deleted."), game.type("Steve /delhome other"));
        assertEquals(List.of("[Steve] ── Your Homes (1/5) ──", "[Steve]   new  Overworld  (1, 2, 3)"),
                game.type("Steve /homelist"));
        assertEquals(List.of("[Steve] Home new deleted."), game.type("Steve /delhome new"));
        assertEquals(List.of("[Steve] You have no homes. Use /sethome <name> to set one."),
                game.type("Steve /homelist"));
    }

    @Test
    void unknownHomesAndTakenNamesAreRefused() throws Exception {
        Game game = Game.fresh();
        game.type("Steve /sethome base", "Steve /sethome farm");

        String renameError = "[Steve] Could not rename: the home does not exist or the new name is taken.";
        // A missing home and a taken name give one shared message.
        assertEquals(List.of(renameError), game.type("Steve /renhome nope x"));
        // BASE is taken because its clash with base ignores case.
        assertEquals(List.of(renameError), game.type("Steve /renhome farm BASE"));
        // A home may change only the case of its own name, since the only clash is with itself.
        assertEquals(List.of("[Steve] Home farm renamed to Farm."), game.type("Steve /renhome farm Farm"));
        assertEquals(List.of("[Steve] Home nope not found."), game.type("Steve /delhome nope"));
        assertEquals(List.of("[Steve] Home nope not found."), game.type("Steve /homeinfo nope"));
        assertEquals(List.of("[Steve] Home nope not found."), game.type("Steve /homefavorite set nope"));
        // Homes belong to one player, so Alex cannot find Steve's base.
        assertEquals(List.of("[Alex] Home base not found."), game.type("Alex /delhome base"));
    }

    @Test
    void aRestartKeepsEachPlayersHomes() throws Exception {
        Game game = Game.fresh();
        game.type("Steve /sethome base", "Steve move 5 6 7 the_nether", "Steve /sethome nether",
                "Steve /homefavorite set nether", "Alex move -1 2 -3", "Alex /sethome hut", "Alex /sethome shed");
        // The lists are captured before the restart so they can be compared with the lists after
        // it.
        List<String> steve = game.type("Steve /homelist");
        List<String> alex = game.type("Alex /homelist");

        // restart keeps the config and world folders, so the new server must load the saved homes
        // and the favourite.
        Game again = Game.restart();
        assertEquals(steve, again.type("Steve /homelist"));
        assertEquals(alex, again.type("Alex /homelist"));
        // Checks that the captured list really holds the starred nether home, so the equality
        // checks above compare real content.
        assertTrue(steve.contains("[Steve] ★ nether  Nether  (5, 6, 7)"), steve.toString());
    }
}
