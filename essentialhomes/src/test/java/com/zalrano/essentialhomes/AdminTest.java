/*
 * Checks the /essentialhomes admin command on an in-process server started through Game, and reads
 * config/essentialhomes.json to see what reached disk. Game.fresh deletes the config and world
 * folders, so each test starts from the defaults that the get test asserts: maxhomes 5,
 * teleportdelay 3, teleportcooldown 0 and allowcrossdimension enabled. A typed line with no player
 * name runs as the console and answers as [Server]. A line that starts with a name runs as that
 * player, and "op Steve" makes Steve an operator.
 */
package com.zalrano.essentialhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdminTest {
    /**
     * Reads the file afresh on each call, so assertions see what the mod wrote to disk rather than
     * what it holds in memory.
     */
    private static JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(Path.of("config/essentialhomes.json"))).getAsJsonObject();
    }

    @Test
    void setSavesEachSettingAndItIsInForceAtOnce() throws Exception {
        Game game = Game.fresh();
        // Steve needs op for the command and two homes, so that lowering maxhomes to 2 leaves him
        // exactly at the limit.
        game.type("op Steve", "Steve /sethome a", "Steve /sethome b");

        // The reply carries the prefix of whoever typed the command: [Steve] here, and [Server]
        // for the console lines below.
        assertEquals(List.of("[Steve] Set maxhomes to 2"), game.type("Steve /essentialhomes set maxhomes 2"));
        assertEquals(List.of("[Steve] Set teleportdelay to 0 seconds"),
                game.type("Steve /essentialhomes set teleportdelay 0"));
        assertEquals(List.of("[Server] Set teleportcooldown to 10 seconds"),
                game.type("/essentialhomes set teleportcooldown 10"));
        assertEquals(List.of("[Server] Set allowcrossdimension to disabled"),
                game.type("/essentialhomes set allowcrossdimension false"));

        // The file uses camelCase keys such as maxHomes, while the command uses the lowercase
        // setting names.
        JsonObject saved = config();
        assertEquals(2, saved.get("maxHomes").getAsInt());
        assertEquals(0, saved.get("teleportDelay").getAsInt());
        assertEquals(10, saved.get("teleportCooldown").getAsInt());
        assertEquals(false, saved.get("allowCrossDimension").getAsBoolean());
        // Homes a and b already fill the new limit of 2, so the third is refused without any
        // reload, which shows the set took effect at once.
        assertEquals(List.of("[Steve] You have reached the maximum number of homes."), game.type("Steve /sethome c"));
        // A delay of 0 still does not teleport inside the command: the message comes now and the
        // teleport comes on the next tick.
        assertEquals(List.of("[Steve] Teleporting in 0 seconds. Don't move!"), game.type("Steve /home a"));
        assertEquals(List.of("[Steve] Teleported to a."), game.tick(1));
    }

    @Test
    void getAnswersTheValuesListsTheSettingsAndRefusesUnknownOnes() throws Exception {
        Game game = Game.fresh();

        assertEquals(List.of("[Server] maxhomes = 5"), game.type("/essentialhomes get maxhomes"));
        assertEquals(List.of("[Server] teleportdelay = 3 seconds"), game.type("/essentialhomes get teleportdelay"));
        assertEquals(List.of("[Server] teleportcooldown = 0 seconds"),
                game.type("/essentialhomes get teleportcooldown"));
        assertEquals(List.of("[Server] allowcrossdimension = enabled"),
                game.type("/essentialhomes get allowcrossdimension"));
        // With no setting given, get lists all four settings in this fixed order and then prints
        // its usage.
        assertEquals(List.of("[Server] Available settings:",
                "[Server]   maxhomes - Maximum homes per player",
                "[Server]   teleportdelay - Delay before teleport (seconds)",
                "[Server]   teleportcooldown - Cooldown between teleports (seconds)",
                "[Server]   allowcrossdimension - Allow cross-dimension teleports (true/false)",
                "[Server] Usage: /essentialhomes get <setting>"), game.type("/essentialhomes get"));
        assertEquals(List.of("[Server] Unknown setting: speed",
                "[Server] Available: maxhomes, teleportdelay, teleportcooldown, allowcrossdimension"),
                game.type("/essentialhomes get speed"));
    }

    @Test
    void valuesBelowTheirMinimumAreRefusedByTheParser() throws Exception {
        Game game = Game.fresh();

        // These messages come from the integer argument's minimum (1 for maxhomes, 0 for
        // teleportdelay), so parsing fails and the command never runs.
        assertEquals(List.of("[Server] Integer must not be less than 1, found 0"),
                game.type("/essentialhomes set maxhomes 0"));
        assertEquals(List.of("[Server] Integer must not be less than 0, found -1"),
                game.type("/essentialhomes set teleportdelay -1"));
        // The refused values left the defaults of 5 and 3 on disk.
        assertEquals(5, config().get("maxHomes").getAsInt());
        assertEquals(3, config().get("teleportDelay").getAsInt());
    }

    @Test
    void reloadPicksUpAConfigFileEditedByHand() throws Exception {
        Game game = Game.fresh();
        Path file = Path.of("config/essentialhomes.json");
        // The plain text replace only works if the file holds exactly "maxHomes": 5 with one space
        // after the colon. If the writer's layout changes, nothing is replaced and the later
        // assertion for 9 fails.
        Files.writeString(file, Files.readString(file).replace("\"maxHomes\": 5", "\"maxHomes\": 9"));

        // The hand edit is not seen before reload, so the old value 5 is still answered.
        assertEquals(List.of("[Server] maxhomes = 5"), game.type("/essentialhomes get maxhomes"));
        assertEquals(List.of("[Server] EssentialHomes configuration reloaded."), game.type("/essentialhomes reload"));
        assertEquals(List.of("[Server] maxhomes = 9"), game.type("/essentialhomes get maxhomes"));
    }

    @Test
    void onlyOperatorsTheConsoleAndTheSingleplayerOwnerMayUseIt() throws Exception {
        Game dedicated = Game.fresh();
        // On a dedicated server a non-operator gets the same parse error as for a command that
        // does not exist, because the command's requirement hides it from him.
        assertEquals(List.of("[Steve] Unknown or incomplete command at 'essentialhomes'"),
                dedicated.type("Steve /essentialhomes get maxhomes"));
        dedicated.type("op Steve");
        assertEquals(List.of("[Steve] maxhomes = 5"), dedicated.type("Steve /essentialhomes get maxhomes"));

        // In a singleplayer game owned by Steve, the owner may use the command without op, while
        // Alex may not.
        Game singleplayer = Game.fresh("Steve");
        assertEquals(List.of("[Steve] maxhomes = 5"), singleplayer.type("Steve /essentialhomes get maxhomes"));
        assertEquals(List.of("[Alex] Unknown or incomplete command at 'essentialhomes'"),
                singleplayer.type("Alex /essentialhomes get maxhomes"));
    }

    @Test
    void tabCompletesHomesPlayersInvitersAndSettings() throws Exception {
        Game game = Game.fresh();
        // Steve owns base and Barn, Alex owns camp and Bob owns shop. Alex is invited to base and
        // Steve to shop, and no one accepts.
        game.type("Alex /sethome camp", "Bob /sethome shop", "Steve /sethome base", "Steve /sethome Barn",
                "Steve /homeinvite Alex base", "Bob /homeinvite Steve shop", "op Steve");

        // Suggestions are sorted ignoring case first, so Barn comes before base.
        String own = "[Steve] Suggestions: Barn, base";
        assertEquals(List.of(own), game.type("Steve tab /delhome "));
        assertEquals(List.of(own), game.type("Steve tab /renhome "));
        assertEquals(List.of(own), game.type("Steve tab /homeinfo "));
        assertEquals(List.of(own), game.type("Steve tab /homefavorite set "));
        assertEquals(List.of(own), game.type("Steve tab /homeinvite Alex "));
        // /home also offers homes shared with Steve, here Bob's shop, even though the invitation
        // was never accepted.
        assertEquals(List.of("[Steve] Suggestions: Barn, base, shop"), game.type("Steve tab /home "));
        // homeleave offers Alex both his own camp and the shared base.
        assertEquals(List.of("[Alex] Suggestions: base, camp"), game.type("Alex tab /homeleave "));
        assertEquals(List.of("[Steve] Suggestions: Alex, Bob"), game.type("Steve tab /homeinvite "));
        // Only Steve invited Alex, so Steve is the only inviter offered.
        assertEquals(List.of("[Alex] Suggestions: Steve"), game.type("Alex tab /homeaccept "));
        assertEquals(List.of("[Steve] Suggestions: allowcrossdimension, maxhomes, teleportcooldown, teleportdelay"),
                game.type("Steve tab /essentialhomes get "));
        assertEquals(List.of("[Steve] Suggestions: false, true"),
                game.type("Steve tab /essentialhomes set allowcrossdimension "));
        // Alex is not an operator, so the whole command is hidden from him and nothing is offered,
        // which prints as none.
        assertEquals(List.of("[Alex] Suggestions: none"), game.type("Alex tab /essentialhomes get "));
    }
}
