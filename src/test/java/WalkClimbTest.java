import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class WalkClimbTest extends Player {

    @Test
    public void walkByKeysAndTapsClimbUpOnlyAtTheLadderAndDownOffIt() throws Exception {
        newGame();
        Sprite player = sprite("playerSprite");
        // Floor 0's ladder is at the right edge: no climb from the left.
        key(UP);
        Thread.sleep(400);
        assertFalse(game.climbingUp);
        assertEquals(0, floor());

        // A tap in the right zone walks right, to the edge.
        tap(200, 170);
        waitFor(1000, () -> (Boolean) get("walkingRight"));
        int x = player.getX();
        waitFor(1000, () -> player.getX() > x);
        walkTo(true);
        key(UP);
        waitFor(1000, () -> game.climbingUp);
        waitFor(5000, () -> floor() == 1 && !game.climbingUp);
        assertEquals(game.getWidth() - player.getWidth(), player.getX());

        // A tap in the left zone walks left; the left key does too.
        tap(30, 170);
        waitFor(1000, () -> (Boolean) get("walkingLeft"));
        walkTo(false);
        // On floor 1's ladder to floor 2, DOWN does nothing; UP (a tap at the top) climbs.
        key(DOWN);
        Thread.sleep(400);
        assertFalse(game.climbingDown);
        tap(120, 50);
        waitFor(1000, () -> game.climbingUp);
        waitFor(5000, () -> floor() == 2 && !game.climbingUp);
        assertEquals(0, player.getX());

        // Off the ladder, a tap at the bottom climbs down, landing on floor 1 where it stands.
        tap(120, 280);
        waitFor(1000, () -> game.climbingDown);
        waitFor(5000, () -> floor() == 1 && !game.climbingDown);
        assertEquals(0, player.getX());
        assertEquals(244, player.getY());
        assertTrue((Boolean) get("levelStarted"));
    }
}
