import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class Level7Test extends Player {

    /** Level 7 from a saved game, up to the switch, until both rescued people have left. */
    static void rescueBoth() throws Exception {
        continueAt(7);
        climbTo(6);
        // The rescue sets the man's floor last.
        waitFor(1000, () -> (Boolean) get("onSwitch") && (Integer) get("man1Floor") == 4);
        stopElevatorsLow();
        waitFor(180000, () -> game.bombTicking && !(Boolean) get("onSwitch"));
    }

    @Test
    public void theBombDefusedThenTheExitWinsTheGameAndTheMenuFollows() throws Exception {
        rescueBoth();
        waitFor(2500, () -> game.bombTimer < 90);
        descendTo(1);
        walkTo(false);
        assertFalse("defused", (Boolean) get("bombArmed"));
        assertFalse(game.bombTicking);
        climbTo(6);
        walkTo(true);
        waitFor(10000, () -> game.won && game.levelTimer <= 15);
        assertEquals(colourOf("/youWon.png"), shown(120, 160));
        waitFor(5000, () -> state() == 10);
        assertEquals(2, get("menuChoice"));

        // The won game is not saved, neither when the game is hidden nor on Exit.
        display().setCurrent(new Form("Call"));
        waitFor(1000, () -> current() != game);
        display().setCurrent(game);
        waitFor(1000, () -> current() == game);
        assertEquals(0, InterruptTest.savedRecords());
        SaveTest.exitFromLevel();
        restart();
        assertEquals(2, get("menuChoice"));
    }

    @Test
    public void theBombExplodesWhenItsCountdownRunsOutAndTheGameIsLost() throws Exception {
        rescueBoth();
        game.bombTimer = 1;
        waitFor(3000, () -> game.bombExploding);
        waitFor(3000, () -> game.lost);
        assertEquals(0, get("lives"));
        waitFor(5000, () -> state() == 10);
    }
}
