import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class InterruptTest extends Player {

    /** Another screen takes the display (a call, say), then the game comes back. */
    static void interrupt() throws Exception {
        display().setCurrent(new Form("Call"));
        waitFor(1000, () -> (Boolean) get("exitDialogOpen"));
        display().setCurrent(game);
        waitFor(1000, () -> current() == game);
    }

    static int savedRecords() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameName", true);
        int records = store.getNumRecords();
        store.closeRecordStore();
        return records;
    }

    @Test
    public void theExitDialogSavesNoResumesAndYesQuits() throws Exception {
        newGame();
        interrupt();
        assertEquals(2, savedRecords());
        int clock = game.timeRemaining;
        Thread.sleep(1200);
        assertEquals("stopped", clock, game.timeRemaining);
        assertEquals(colourOf("/no.png"), shown(235, 315));

        // # is "no": the save goes, and * then resumes.
        key(POUND);
        waitFor(1000, () -> !(Boolean) get("exitDialogOpen"));
        assertEquals(0, savedRecords());
        key(STAR);
        waitFor(2500, () -> game.timeRemaining < clock);

        // A tap bottom right is "no" too, and resumes at once.
        interrupt();
        int now = game.timeRemaining;
        tap(230, 310);
        waitFor(2500, () -> !(Boolean) get("exitDialogOpen") && game.timeRemaining < now);

        // * is "yes": the game quits.
        interrupt();
        expectQuit(() -> key(STAR));
        assertTrue(savedRecords() == 0);
    }
}
