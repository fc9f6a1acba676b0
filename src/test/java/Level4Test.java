/*
 * Plays level 4 from a saved game: FIRE on floor 6 shows the key and starts the elevators sinking,
 * the key is fetched on floor 2, and floor 6's left edge leads to level 5.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class Level4Test extends Player {

    @Test
    public void theSwitchShowsTheKeyAndSinksTheElevators() throws Exception {
        continueAt(4);
        Sprite key = sprite("keySprite");
        assertFalse(key.isVisible());
        climbTo(6);
        key(FIRE);
        waitFor(1000, () -> key.isVisible());
        Sprite elevator = sprite("elevatorSprite0");
        int y = elevator.getY();
        // A larger y is lower on the screen, so the first elevator has begun to sink.
        waitFor(2000, () -> elevator.getY() > y);
        descendTo(2);
        walkTo(true);
        assertTrue("key", (Boolean) get("keyCollected"));
        assertTrue("sinking, not moving", elevator.getY() > y);
        climbTo(6);
        walkTo(false);
        reachesBoard(5);
    }
}
