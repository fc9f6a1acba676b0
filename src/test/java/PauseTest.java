/*
 * Checks that * pauses with the clock stopped and then resumes it, that # leaves for the menu with
 * the clock stopped, and that Continue then resumes the same level in place.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class PauseTest extends Player {

    @Test
    public void starPausesAndResumesPoundLeavesAndContinueResumesInPlace() throws Exception {
        newGame();
        walkTo(true);
        Sprite player = sprite("playerSprite");
        key(STAR);
        // The pause also drops the clock's timer, which is why timeTimer must be null.
        waitFor(1000, () -> (Boolean) get("pauseMenuOpen") && get("timeTimer") == null);
        int clock = game.timeRemaining;
        Thread.sleep(1500);
        assertEquals(clock, game.timeRemaining);
        key(STAR);
        waitFor(2500, () -> game.timeRemaining < clock);

        key(POUND);
        waitFor(1000, () -> state() == 10);
        int x = player.getX();
        int left = game.timeRemaining;
        Thread.sleep(1200);
        assertEquals(left, game.timeRemaining);
        key(UP);
        waitFor(1000, () -> (Integer) get("menuChoice") == 1);
        key(FIRE);
        waitFor(1000, () -> state() == 2 && (Boolean) get("canDraw"));
        // The same sprite object at the same x shows that Continue keeps the level as it was left
        // rather than reloading it.
        assertEquals(player, sprite("playerSprite"));
        assertEquals(x, player.getX());
        waitFor(2500, () -> game.timeRemaining < left);
    }
}
