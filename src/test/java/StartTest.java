import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class StartTest extends Player {

    @Test
    public void logoThenSplashThenMenuOnNewGameWithNoSave() throws Exception {
        assertEquals(8, state());
        assertEquals(colourOf("/logo.png"), shown(120, 160));
        waitFor(2000, () -> state() == 9);
        assertEquals(colourOf("/splash.png"), shown(120, 160));
        waitFor(3000, () -> state() == 10);
        assertEquals(2, get("menuChoice"));
        assertTrue(((Vector) get("savedData")).isEmpty());
        // New Game is the second row; rows end at the right edge, Continue's row is left out.
        int menuY0 = (Integer) get("menuY0");
        assertEquals(colourOf("/menu/t1.png"), shown(239, menuY0 + 35));
        assertEquals(colourOf("/menuBg.png"), shown(239, menuY0 + 5));
    }
}
