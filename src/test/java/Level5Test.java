/*
 * Plays level 5 from a saved game: the switch removes the block and starts its countdown, the key
 * lies on floor 1 beyond floor 2's ladder, and floor 3 lets no one down while the key is held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level5Test extends Player {

    static void noClimbDown() throws Exception {
        settle();
        int from = floor();
        key(DOWN);
        // A climb would have started well within this pause, since step() checks for one after
        // only 300 ms.
        Thread.sleep(400);
        assertFalse(game.climbingDown);
        assertEquals(from, floor());
    }

    @Test
    public void theSwitchBreaksTheBlockForACountdownToFetchTheKey() throws Exception {
        continueAt(5);
        climbTo(6);
        key(FIRE);
        waitFor(3000, () -> !sprite("breakableSprite").isVisible());
        waitFor(2500, () -> game.timeLeft < 89);
        descendTo(2);
        // Floor 2: down only from the ladder, not off it.
        walkTo(false);
        noClimbDown();
        down();
        walkTo(false);
        assertTrue("key", (Boolean) get("keyCollected"));
        climbTo(3);
        // Holding the key, floor 3 lets no one down.
        noClimbDown();
        climbTo(6);
        walkTo(true);
        reachesBoard(6);
    }
}
