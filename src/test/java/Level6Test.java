/*
 * Plays level 6 from a saved game: on the switch with the elevators stopped low, the girl is
 * freed, takes the key and leaves, then the player exits left to level 7.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level6Test extends Player {

    @Test
    public void onTheSwitchTheGirlIsFreedTakesTheKeyAndLeavesThenThePlayer() throws Exception {
        continueAt(6);
        climbTo(6);
        // The rescue sets the switch frame last.
        waitFor(1000, () -> (Boolean) get("onSwitch") && sprite("switchSprite").getFrame() == 1);
        stopElevatorsLow();
        waitFor(120000, () -> !(Boolean) get("onSwitch"));
        assertTrue("key", (Boolean) get("keyCollected"));
        waitFor(3000, () -> !sprite("doorGirlSprite").isVisible());
        walkTo(false);
        reachesBoard(7);
    }
}
