/*
 * Checks the first start: the mod writes config/essentialhomes.json with its defaults and logs
 * that it loaded the homes of the world folder. A new player is then told that he has no homes.
 */
package com.zalrano.essentialhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void hostLoadsTheModWritesDefaultsAndLoadsTheWorldsHomes() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped only while fresh runs, so the load message must be written during
        // startup.
        Game game = Game.logged(Game::fresh, log);

        JsonObject config = JsonParser.parseString(Files.readString(Path.of("config/essentialhomes.json")))
                .getAsJsonObject();
        assertEquals(5, config.get("maxHomes").getAsInt());
        assertEquals(3, config.get("teleportDelay").getAsInt());
        assertEquals(0, config.get("teleportCooldown").getAsInt());
        assertTrue(config.get("allowCrossDimension").getAsBoolean());
        assertTrue(log.toString().contains("Loaded homes for world: world"), log.toString());
        assertEquals(List.of("[Steve] You have no homes. Use /sethome <name> to set one."),
                game.type("Steve /homelist"));
    }
}
