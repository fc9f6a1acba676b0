/*
 * Checks the path from the menu into level 1: New Game, chosen by key or by a tap on its row,
 * shows the level board with a 200-second clock that stays still until FIRE or a tap starts play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends Player {

    @Test
    public void boardThenFireStartsLevelOneWithThreeLivesAndItsClock() throws Exception {
        toMenu();
        set("menuChoice", 2);
        key(FIRE);
        waitFor(1000, () -> state() == 2 && !(Boolean) get("levelStarted") && game.timeRemaining == 200);
        Thread.sleep(1200);
        assertEquals("the board waits", 200, game.timeRemaining);
        key(FIRE);
        waitFor(1000, () -> (Boolean) get("levelStarted"));
        assertEquals(1, game.level);
        assertEquals(3, get("lives"));
        waitFor(2500, () -> game.timeRemaining <= 198);
    }

    @Test
    public void newGameByTapShowsTheBoardAgainAfterLeavingWithPound() throws Exception {
        newGame();
        key(POUND);
        waitFor(1000, () -> state() == 10);
        int menuY0 = (Integer) get("menuY0");
        // Two rounds show that leaving with # and choosing New Game again shows the board and
        // resets the clock to 200 each time.
        for (int game = 0; game < 2; ++game) {
            tap(230, menuY0 + 35);
            waitFor(1000, () -> state() == 2 && !(Boolean) get("levelStarted") && Player.game.timeRemaining == 200);
            Thread.sleep(1200);
            assertEquals("the board waits", 200, Player.game.timeRemaining);
            // A tap at the screen centre dismisses the board, as FIRE does.
            tap(120, 160);
            waitFor(1000, () -> (Boolean) get("levelStarted"));
            waitFor(2500, () -> Player.game.timeRemaining < 200);
            key(POUND);
            waitFor(1000, () -> state() == 10);
        }
    }
}
