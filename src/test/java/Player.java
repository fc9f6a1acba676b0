import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts EMidlet in MicroEmulator's headless mode, as the README's command starts it in the window,
 * and plays it as a player does: keys and taps through MicroEmulator's event path.
 */
public abstract class Player {

    static final int LEFT = 52, RIGHT = 54, FIRE = 53, UP = -1, DOWN = -2, STAR = 42, POUND = 35;

    static GameScreen game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Thread emulator = new Thread(() -> Headless.main(new String[] {"--device", "phone/device.xml",
                "--rms", "memory", "--appclassloader", "system", "--quit", "EMidlet"}));
        emulator.setDaemon(true);
        emulator.start();
        waitFor(10000, () -> current() instanceof GameScreen);
        game = (GameScreen) current();
    }

    static Object current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Ends the MIDlet and starts it again, as a phone does on the next start; the record store
     * stays, and the given records are added to it in between.
     */
    static void restart(String... records) throws Exception {
        set("running", false);
        GameScreen old = game;
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null) {
            access.destroyApp(true);
        }
        RecordStore store = RecordStore.openRecordStore("GameName", true);
        for (String record : records) {
            store.addRecord(record.getBytes(), 0, record.length());
        }
        store.closeRecordStore();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(10000, () -> current() instanceof GameScreen && current() != old);
        game = (GameScreen) current();
    }

    /** A saved game of the given level with 3 lives, then the next start, then Continue. */
    static void continueAt(int level) throws Exception {
        restart(String.valueOf(level), "3");
        toMenu();
        key(FIRE);
        waitFor(5000, () -> game.level == level && state() == 2 && (Boolean) get("levelStarted"));
    }

    /** The level is completed: the given next level's board is up, waiting for FIRE. */
    static void reachesBoard(int level) throws Exception {
        waitFor(10000, () -> game.level == level);
        waitFor(5000, () -> !game.levelEnding && !(Boolean) get("levelStarted"));
    }

    static void toMenu() throws Exception {
        waitFor(8000, () -> state() == 10);
    }

    static void key(int code) {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
    }

    static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /** Menu, New Game, the board, FIRE: level 1 running. */
    static void newGame() throws Exception {
        toMenu();
        set("menuChoice", 2);
        key(FIRE);
        waitFor(3000, () -> state() == 2 && !(Boolean) get("levelStarted"));
        key(FIRE);
        waitFor(3000, () -> (Boolean) get("levelStarted"));
    }

    static int state() throws Exception {
        return (Integer) get("gameState");
    }

    static Sprite sprite(String name) throws Exception {
        return (Sprite) get(name);
    }

    static int floor() throws Exception {
        return (Integer) get("platformIndex");
    }

    static Object get(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the player stands still: no walk, climb or hit in progress. */
    static void settle() throws Exception {
        waitFor(10000, () -> ended() || !(Boolean) get("walkingLeft") && !(Boolean) get("walkingRight")
                && !game.climbingUp && !game.climbingDown && !game.hurt);
    }

    /** The level is over: its end, or the win, has begun. */
    static boolean ended() {
        return game.levelEnding || game.won;
    }

    /** Starts a walk, which goes on until an edge, an obstacle or a hit. */
    static void walk(int key) throws Exception {
        key(key);
        waitFor(1000, () -> game.hurt || (Boolean) get("walkingLeft") || (Boolean) get("walkingRight"));
    }

    /** Walks to the screen edge on the given side, walking again after each hit (bounded). */
    static void walkTo(boolean right) throws Exception {
        Sprite player = sprite("playerSprite");
        for (int tries = 0; tries < 60; ++tries) {
            settle();
            if (ended() || (right ? player.getX() >= game.getWidth() - player.getWidth() : player.getX() <= 0)) {
                return;
            }
            walk(right ? RIGHT : LEFT);
        }
        throw new AssertionError("never reached the edge");
    }

    /** Climbs to the next floor: here if allowed here, else at one edge or the other. */
    static void up() throws Exception {
        step(UP, 1);
    }

    /** Climbs to the floor below: here if allowed here, else at one edge or the other. */
    static void down() throws Exception {
        step(DOWN, -1);
    }

    private static void step(int key, int by) throws Exception {
        int from = floor();
        for (int place = 0; place < 3; ++place) {
            settle();
            key(key);
            Thread.sleep(300);
            if (game.climbingUp || game.climbingDown || floor() != from) {
                waitFor(5000, () -> floor() == from + by && !game.climbingUp && !game.climbingDown);
                return;
            }
            walkTo(sprite("playerSprite").getX() < game.getWidth() / 2);
        }
        throw new AssertionError("no climb from floor " + from);
    }

    static void climbTo(int target) throws Exception {
        while (floor() < target) {
            up();
        }
    }

    static void descendTo(int target) throws Exception {
        while (floor() > target) {
            down();
        }
    }

    /** Levels 6 and 7: FIRE on the switch stops the elevators once all are below floor 3. */
    static void stopElevatorsLow() throws Exception {
        Sprite button = sprite("switchSprite");
        for (int tries = 0; tries < 20; ++tries) {
            waitFor(60000, Player::elevatorsLow);
            key(FIRE);
            waitFor(1000, () -> button.getFrame() == 0);
            Thread.sleep(200);
            if (elevatorsLow()) {
                return;
            }
            key(FIRE);
            waitFor(1000, () -> button.getFrame() == 1);
        }
        throw new AssertionError("elevators never stopped low");
    }

    private static boolean elevatorsLow() throws Exception {
        for (Object elevator : (Vector) get("elevators")) {
            if (((Sprite) elevator).getY() < 185) {
                return false;
            }
        }
        return true;
    }

    /** The colour the canvas shows at (x, y) in the current state. */
    static int shown(int x, int y) {
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    static int colourOf(String image) throws Exception {
        int[] pixel = new int[1];
        Image.createImage(image).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    /**
     * Runs what should quit the game and waits until the emulator, started with --quit as the
     * README starts it, asks to end the process; the test's JVM is kept.
     */
    static void expectQuit(Runnable action) throws Exception {
        boolean[] quit = {false};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                quit[0] = true;
                throw new SecurityException("quit");
            }
        });
        try {
            action.run();
            waitFor(5000, () -> quit[0]);
            set("running", false);
            Thread.sleep(300);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
