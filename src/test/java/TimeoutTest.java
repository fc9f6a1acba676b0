/*
 * Runs level 1's clock out three times: the first two timeouts each cost a life, show the timeout
 * image and reload the level on floor 0 with its clock running, and the third loses the game and
 * returns to the menu.
 */
import static javax.microedition.media.Player.STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeoutTest extends Player {

    @Test
    public void aTimeoutCostsALifeAndReloadsAndTheLastOneLosesTheGame() throws Exception {
        newGame();
        climbTo(1);
        // Starting from 3 lives, the two passes expect 2 and then 1 after their timeouts.
        for (int lives = 2; lives > 0; --lives) {
            // Setting the clock to 1 lets the next one-second tick run it out, rather than waiting
            // 200 seconds.
            game.timeRemaining = 1;
            // The timeout sets canDraw false last; the reload sets it true last.
            waitFor(2000, () -> game.timedOut && !(Boolean) get("canDraw"));
            assertEquals(lives, get("lives"));
            assertEquals(colourOf("/timeout.png"), shown(120, 160));
            waitFor(3000, () -> !game.timedOut && (Boolean) get("canDraw"));
            assertEquals(0, floor());
            assertTrue("timers run at once", (Boolean) get("levelStarted"));
            waitFor(2500, () -> game.timeRemaining < 200);
        }
        game.timeRemaining = 1;
        // A lostTimer below 25 catches the lost screen early, within about 2.5 seconds at the 100
        // ms frame tick.
        waitFor(2000, () -> game.lost && game.lostTimer < 25);
        assertEquals(0, get("lives"));
        assertEquals(colourOf("/youLost.png"), shown(120, 160));
        waitFor(5000, () -> state() == 10);
        assertEquals(2, get("menuChoice"));

        // New Game by tap after the loss: the board, then its tap stops the old music for the new.
        javax.microedition.media.Player music = (javax.microedition.media.Player) get("musicPlayer");
        tap(230, (Integer) get("menuY0") + 35);
        waitFor(1000, () -> state() == 2 && !(Boolean) get("levelStarted"));
        tap(120, 160);
        waitFor(1000, () -> get("musicPlayer") != null && get("musicPlayer") != music
                && ((javax.microedition.media.Player) get("musicPlayer")).getState() == STARTED);
        assertNotEquals(STARTED, music.getState());
    }
}
