import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends Player {

    @Test
    public void keysWrapOverTheShownRowsAndATapChoosesARow() throws Exception {
        toMenu();
        // Continue hidden: the cursor runs 2..6.
        key(UP);
        waitFor(1000, () -> (Integer) get("menuChoice") == 6);
        key(DOWN);
        waitFor(1000, () -> (Integer) get("menuChoice") == 2);
        key(DOWN);
        key(DOWN);
        waitFor(1000, () -> (Integer) get("menuChoice") == 4);
        key(FIRE);
        waitFor(1000, () -> state() == 4);
        key(POUND);
        waitFor(1000, () -> state() == 10);

        // A tap on the Help row (the third) opens help; a tap between rows' ends chooses nothing.
        int menuY0 = (Integer) get("menuY0");
        tap(230, menuY0 + 65);
        waitFor(1000, () -> state() == 3);
        key(FIRE);
        waitFor(1000, () -> state() == 10);
        tap(230, menuY0 - 20);
        Thread.sleep(300);
        assertEquals(10, state());

        // A level left with # shows Continue: the cursor then runs 1..6.
        newGame();
        key(POUND);
        waitFor(1000, () -> state() == 10);
        set("menuChoice", 2);
        key(UP);
        waitFor(1000, () -> (Integer) get("menuChoice") == 1);
        key(UP);
        waitFor(1000, () -> (Integer) get("menuChoice") == 6);
        key(DOWN);
        waitFor(1000, () -> (Integer) get("menuChoice") == 1);
        // The Continue row now takes a tap.
        tap(230, menuY0 + 5);
        waitFor(1000, () -> state() == 2 && (Boolean) get("canDraw"));
    }
}
