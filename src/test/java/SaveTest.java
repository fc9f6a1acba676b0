/*
 * Checks saving on Exit: quitting past level 1 saves the level and lives, so the next start
 * preselects Continue and resumes there, while quitting on level 1 saves nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SaveTest extends Player {

    /** # to the menu, the cursor down to Exit, FIRE: the game quits. */
    static void exitFromLevel() throws Exception {
        key(POUND);
        waitFor(1000, () -> state() == 10);
        // Steps DOWN one row at a time, waiting for each change to land, until Exit, row 6, is
        // chosen.
        while ((Integer) get("menuChoice") != 6) {
            Object choice = get("menuChoice");
            key(DOWN);
            waitFor(1000, () -> !get("menuChoice").equals(choice));
        }
        expectQuit(() -> key(FIRE));
    }

    @Test
    public void exitPastLevelOneSavesAndTheNextStartContinuesThere() throws Exception {
        continueAt(3);
        exitFromLevel();
        restart();
        // Continue, row 1, being preselected shows the save was read at start.
        assertEquals(1, get("menuChoice"));
        toMenu();
        key(FIRE);
        waitFor(3000, () -> state() == 2 && game.level == 3);
        assertEquals(3, get("lives"));
        assertTrue((Boolean) get("levelStarted"));
    }

    @Test
    public void exitOnLevelOneSavesNothing() throws Exception {
        restart();
        newGame();
        exitFromLevel();
        restart();
        // With no save, New Game, row 2, is preselected.
        assertEquals(2, get("menuChoice"));
        assertTrue(((Vector) get("savedData")).isEmpty());
    }
}
