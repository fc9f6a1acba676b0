/*
 * Opens the Help, Sound and About screens from the menu and checks how each is shown and left; on
 * Sound, LEFT and RIGHT step the volume, and reaching zero turns sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest extends Player {

    /** Menu choices become the game state directly. */
    static void open(int choice) throws Exception {
        toMenu();
        set("menuChoice", choice);
        key(FIRE);
        waitFor(1000, () -> state() == choice);
    }

    @Test
    public void helpAndAboutOpenAndClose() throws Exception {
        open(3);
        assertEquals(colourOf("/help.png"), shown(120, 160));
        key(FIRE);
        waitFor(1000, () -> state() == 10);
        open(5);
        assertEquals(colourOf("/about.png"), shown(120, 160));
        tap(230, 310);
        waitFor(1000, () -> state() == 10);
    }

    @Test
    public void soundStepsTheVolumeAndZeroTurnsSoundOff() throws Exception {
        open(4);
        // Five LEFT presses take the volume from 5 down to 0, one step each.
        for (int level = 4; level >= 0; --level) {
            key(LEFT);
            int expected = level;
            waitFor(1000, () -> (Integer) get("volumeLevel") == expected);
        }
        waitFor(1000, () -> !(Boolean) get("soundOn"));
        // One more LEFT at zero must leave it at zero.
        key(LEFT);
        Thread.sleep(200);
        assertEquals(0, get("volumeLevel"));
        // A tap at the right edge, at mid-height, raises the volume by one and turns sound back
        // on.
        tap(230, 160);
        waitFor(1000, () -> (Integer) get("volumeLevel") == 1);
        assertTrue((Boolean) get("soundOn"));
        key(RIGHT);
        waitFor(1000, () -> (Integer) get("volumeLevel") == 2);
        key(POUND);
        waitFor(1000, () -> state() == 10);
    }
}
