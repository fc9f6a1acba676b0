import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class HazardTest extends Player {

    /** Walks to and fro on the floor until a hazard hits; returns where the player was put. */
    static int hitX() throws Exception {
        Sprite player = sprite("playerSprite");
        for (int walks = 0; walks < 60; ++walks) {
            settle();
            walk(player.getX() < game.getWidth() / 2 ? RIGHT : LEFT);
            // A hit, like an edge, stops the walk last.
            waitFor(10000, () -> !(Boolean) get("walkingLeft") && !(Boolean) get("walkingRight"));
            if (game.hurt) {
                return player.getX();
            }
        }
        throw new AssertionError("never hit");
    }

    @Test
    public void aHitPutsThePlayerBackWhereHeEnteredTheFloorAndShowsTheMarker() throws Exception {
        newGame();
        int edge = game.getWidth() - sprite("playerSprite").getWidth();
        assertEquals(0, hitX());
        assertEquals(colourOf("/wrong.png"), shown((Integer) get("lastX"), (Integer) get("lastY")));
        assertEquals(3, get("lives"));
        waitFor(2000, () -> !game.hurt && (Boolean) get("canDraw"));

        // Floor 1 entered by its right-hand ladder from below: back to the right.
        climbTo(1);
        assertEquals(edge, hitX());
        // Floor 1 entered from floor 2 at the left: back to the left.
        climbTo(2);
        walkTo(false);
        down();
        assertEquals(0, hitX());
        assertEquals(3, get("lives"));
    }
}
