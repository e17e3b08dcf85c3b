/*
 * Checks how a player shares homes: inviting, accepting, listing and leaving, and that invitations
 * and player names survive a restart. Each guest first types a line so that he is on the server
 * when invited, since an invitation to a player who is not online is refused. The tests show that
 * an invitation alone already lets the guest use the home, while /homeaccept only clears it from
 * the pending list.
 */
package com.zalrano.essentialhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SharingTest {
    @Test
    void homeinviteSharesAHomeWithAnOnlinePlayer() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /homelist", "Steve move 8 70 8", "Steve /sethome base", "Steve move 0 64 0");

        // Both sides are told: the owner in his reply and the guest in a message of his own.
        assertEquals(List.of("[Steve] Invited Alex to your home base.",
                "[Alex] Steve shared the home base with you. Use /homeaccept to accept."),
                game.type("Steve /homeinvite Alex base"));
        // No /homeaccept is needed. The default 3-second delay ends after 60 ticks.
        game.type("Alex /home base");
        assertEquals(List.of("[Alex] Teleported to base."), game.tick(60));
        assertEquals(8.0, game.player("Alex").getX());
        // The fourth homeinfo line counts the invited players.
        assertEquals("[Steve] Invited: 1 player(s)", game.type("Steve /homeinfo base").get(3));
    }

    @Test
    void homeinviteRefusesSelfOfflinePlayersAndUnknownHomes() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /homelist", "Steve /sethome base");

        assertEquals(List.of("[Steve] You cannot invite yourself."), game.type("Steve /homeinvite Steve base"));
        assertEquals(List.of("[Steve] Player 'Carl' is not online."), game.type("Steve /homeinvite Carl base"));
        assertEquals(List.of("[Steve] Home nope not found."), game.type("Steve /homeinvite Alex nope"));
        // Each invitation above failed, so nothing is pending.
        assertEquals(List.of("[Alex] You have no pending invitations."), game.type("Alex /homeaccept"));
    }

    @Test
    void homeacceptTakesTheOnlyInvitationOrListsSeveralOrTakesTheOwnersOne() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /homelist", "Steve /sethome base", "Bob /sethome shop", "Steve /homeinvite Alex base");

        // A single pending invitation is taken without naming its owner.
        assertEquals(List.of("[Alex] Accepted invitation to home 'base' from Steve"), game.type("Alex /homeaccept"));
        assertEquals(List.of("[Alex] You have no pending invitations."), game.type("Alex /homeaccept"));

        game.type("Steve /sethome farm", "Steve /homeinvite Alex farm", "Bob /homeinvite Alex shop");
        List<String> several = game.type("Alex /homeaccept");
        assertEquals("[Alex] You have multiple invitations. Use /homeaccept <player>:", several.get(0));
        // The two pending invitations come in no fixed order, so they are compared as a set.
        assertEquals(Set.of("[Alex]   - Steve → farm", "[Alex]   - Bob → shop"), Set.copyOf(several.subList(1, 3)));
        assertEquals(List.of("[Alex] No pending invitation from 'Carl'."), game.type("Alex /homeaccept Carl"));
        // The owner's name matches ignoring case, and the reply echoes it as it was typed.
        assertEquals(List.of("[Alex] Accepted invitation to home 'shop' from bob"), game.type("Alex /homeaccept bob"));
        // With one invitation left, a bare /homeaccept takes it.
        assertEquals(List.of("[Alex] Accepted invitation to home 'farm' from Steve"), game.type("Alex /homeaccept"));
    }

    @Test
    void homeinvitelistShowsGuestsAndTheHomesSharedWithThePlayer() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /homelist", "Bob /sethome shop", "Steve /sethome base", "Steve /homeinvite Alex base",
                "Bob /homeinvite Steve shop");

        // Under Your Homes, each home lists its guest after the arrow. Under Invited To, each
        // entry names the owner before » and the home after it, and this includes Bob's unaccepted
        // invitation.
        assertEquals(List.of("[Steve] ── Your Homes ──", "[Steve]   ● base → Alex",
                "[Steve] ── Invited To ──", "[Steve]   ● Bob » shop"), game.type("Steve /homeinvitelist"));
        // A player with no homes still gets both headings.
        assertEquals(List.of("[Alex] ── Your Homes ──", "[Alex]   No homes set.",
                "[Alex] ── Invited To ──", "[Alex]   ● Steve » base"), game.type("Alex /homeinvitelist"));
    }

    @Test
    void homeleaveRemovesASharedHomeFromTheGuest() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /sethome own", "Steve /sethome base", "Steve /homeinvite Alex base");

        // A player's own home cannot be left.
        assertEquals(List.of("[Alex] That home is not shared with you."), game.type("Alex /homeleave own"));
        assertEquals(List.of("[Alex] You left the home base."), game.type("Alex /homeleave base"));
        assertEquals(List.of("[Alex] Home base not found."), game.type("Alex /home base"));
        assertEquals(List.of("[Alex] That home is not shared with you."), game.type("Alex /homeleave base"));
        // Leaving the home also removed the pending invitation.
        assertEquals(List.of("[Alex] You have no pending invitations."), game.type("Alex /homeaccept"));
    }

    @Test
    void aRestartKeepsInvitationsAndPlayerNamesWithoutErrors() throws Exception {
        Game game = Game.fresh();
        game.type("Alex /homelist", "Bob /homelist", "Steve /sethome base", "Steve /sethome farm",
                "Steve /homeinvite Alex base", "Steve /homeinvite Bob farm", "Bob /homeaccept");

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is captured while the restarted server loads, so its log can be checked.
        Game again = Game.logged(Game::restart, log);
        // The load must not log any line containing ERROR.
        assertFalse(log.toString().contains("ERROR"), log.toString());
        // Bob's accepted invitation does not come back as pending.
        assertEquals(List.of("[Bob] You have no pending invitations."), again.type("Bob /homeaccept"));
        // Alex's unaccepted invitation is still pending and still names Steve, though Steve has
        // typed nothing since the restart.
        assertEquals(List.of("[Alex] Accepted invitation to home 'base' from Steve"), again.type("Alex /homeaccept"));
        // subList(1, 3) skips the heading, and the two guests may come in either order.
        assertEquals(Set.of("[Steve]   ● base → Alex", "[Steve]   ● farm → Bob"),
                Set.copyOf(again.type("Steve /homeinvitelist").subList(1, 3)));
    }
}
