/*
 * Plays level 1 from a new game: the key on floor 4, then the exit at floor 6's right edge, then
 * the level 2 board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level1Test extends Player {

    @Test
    public void keyThenExitCompletesTheLevelAndShowsTheLevelTwoBoard() throws Exception {
        newGame();
        climbTo(4);
        // Crosses floor 4 to the side away from where the climb ended, so the key is taken by the
        // time the walk stops.
        walkTo(sprite("playerSprite").getX() < 120);
        assertTrue("key on floor 4", (Boolean) get("keyCollected"));
        climbTo(6);
        walkTo(true);
        waitFor(10000, () -> game.levelEnding);
        assertEquals(colourOf("/levelcomp.png"), shown(120, 160));
        reachesBoard(2);
        assertEquals(3, get("lives"));
    }
}
