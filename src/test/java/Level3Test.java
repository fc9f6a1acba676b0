/*
 * Plays level 3 from a saved game: the axe is picked up on floor 3, FIRE against the glass breaks
 * it, and the exit on floor 6 leads to the level 4 board.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class Level3Test extends Player {

    @Test
    public void theAxeBreaksTheGlassThenTheExitOpens() throws Exception {
        continueAt(3);
        Sprite player = sprite("playerSprite");
        Sprite glass = sprite("breakableSprite");
        climbTo(3);
        walkTo(false);
        assertTrue("axe", (Boolean) get("keyCollected"));
        // Holding the axe, the glass stops the walk; FIRE there breaks it.
        for (int walks = 0; !player.collidesWith(glass, false); ++walks) {
            // Bounds the approach to 20 walks, so a player who never reaches the glass fails the
            // test rather than hanging it.
            assertTrue(walks < 20);
            walk(player.getX() < glass.getX() ? RIGHT : LEFT);
            settle();
        }
        key(FIRE);
        waitFor(5000, () -> !glass.isVisible() && !sprite("babySprite").isVisible());
        climbTo(6);
        walkTo(true);
        reachesBoard(4);
    }
}
