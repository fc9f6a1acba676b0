/*
 * A full-screen MIDP game canvas that runs a seven-level climbing game together with its logo,
 * splash, menu, help, sound and about screens, all chosen by the integer gameState. The
 * constructor starts a thread on run(), which steps the logo and splash states on fixed sleeps,
 * makes a few per-pass checks while a level is played, and calls repaint() on every pass. paint()
 * draws the screen for the current state, and in state 2 it calls drawGame(), which both advances
 * the level (collisions, climbing, elevators, doors) and draws it. keyPressed() and
 * pointerPressed() change the shared flags and counters these methods read, and most taps are
 * forwarded as key codes. Two java.util.Timer objects are started when a level begins or resumes
 * and cancelled on pause, menu, level change and exit, while level and lives are kept in a
 * GameStorage store named GameName that is read at start and written again by exitGame() and
 * hideNotify().
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runs its own loop: the constructor starts a Thread on this object, and run() keeps going while
 * running is true. Most fields below are read and written by that thread, by paint, by the input
 * callbacks and by the timer tasks alike.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    
    /**
     * Set by hideNotify when the canvas is hidden during normal play. While it is set, paint draws
     * the level with the quit prompt on top. Star or a tap on the bottom-left corner quits through
     * exitGame, and pound or a tap on the bottom-right corner closes the prompt and calls
     * deleteStore on the save that hideNotify wrote.
     */
    private boolean exitDialogOpen;
    /**
     * Toggled by the star key during play. While it is set, canDraw is false and both timers are
     * stopped, so drawGame is not called and nothing advances; the next star press restarts them.
     * Pound in the quit prompt also sets it, so that a later star resumes the level.
     */
    private boolean pauseMenuOpen;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Loaded once in the constructor. Besides being drawn, the fire button's width and height size
     * the touch zones of the quit prompt corners and, multiplied by 4, the back zone on the help,
     * sound and about screens.
     */
    private Image rightArrowImage = null, leftArrowImage = null, fireButtonImage = null;
    /**
     * Frame strips: manImage is cut into 4 frames for walking and manUpImage into 5 for climbing.
     * startLevel loads the girl images and manOnImage only above level 5 and the man1 images only
     * above level 6.
     */
    private Image manImage, manUpImage;
    private Image girlUpImage, girlImage;
    private Image man1UpImage, man1Image;
    private Image manOnImage;
    /**
     * Only the length, 6, is read. The menu draws the images /menu/t0.png to /menu/t5.png rather
     * than these strings, and row i of the menu stands for menuChoice i + 1.
     */
    private String[] menuLabels = {"Continue", "New Game", "Help", "Sound", "About", "Exit"};

    private EMidlet midlet;
    private Thread gameThread;
    private Graphics gameGraphics;

    private boolean running;
    private boolean canDraw;
    /**
     * True means there is no paused level to return to. Pound or the top-right tap during play set
     * it false, and the menu then offers Continue, as it also does while savedData holds records.
     */
    private boolean hasSavedGame;
    /**
     * Cleared when the volume reaches 0 or when hideNotify catches a MediaException, and set again
     * when the volume is raised. While it is false, startMusic, stopMenuMusic and the menu state
     * start or stop nothing.
     */
    private boolean soundOn;

    /**
     * False while the level intro board is shown: drawGame runs no game logic and the timers are
     * not running. The first FIRE action, or any tap while the board is up, sets it and starts
     * both timers.
     */
    private boolean levelStarted = false;

    private boolean walkingRight, walkingLeft;
    /**
     * Set on levels 6 and 7 once the player reaches the switch. It freezes the player (no walking,
     * no climbing, no elevator hits on the player) and lets the rescued people walk. It is cleared
     * when the girl passes the exit on level 6, or on level 7 when both people are hidden.
     */
    private boolean onSwitch;
    /**
     * Level 5 only: run() sets it on each pass while the player touches the visible block, and
     * keyPressed then refuses to start walking.
     */
    private boolean againstBlock;
    /**
     * True moves the elevator toward larger y (down the screen) and false moves it up.
     * elevatorNDown drives elevatorSpriteN.
     */
    private boolean elevator0Down, elevator1Down, elevator2Down, elevator3Down, elevator4Down;

    /**
     * A climb in progress. keyPressed sets one, and drawGame moves the player 5 px per step and
     * clears it after five steps. While either is set, the player cannot start walking.
     */
    boolean climbingUp;
    boolean climbingDown;

    private boolean girlGoingRight, girlGoingLeft;
    private boolean man1GoingRight = false;
    private boolean man1GoingLeft = false;
    /**
     * On levels 1 to 5 it is set when the player touches the visible key, and on levels 6 and 7
     * when the girl or the man touches it. On level 3 the key is the axe.
     */
    private boolean keyCollected;
    /**
     * Guards the first touch of the exit after the key is taken, so opening and winTimer are reset
     * only once per level.
     */
    private boolean exitOpened;
    boolean girlClimbing = false;
    /**
     * startLevel sets it true on every level, and only the switch rescue on levels 6 and 7 clears
     * it, so the rescue starts once. On level 4 it stays true, which keeps the fires animating
     * there.
     */
    private boolean canRescue;
    boolean man1Climbing = false;
    /**
     * Set when the glass door has finished breaking; door1Open is set only on level 7. The girl,
     * and on level 7 the man, walk only while their flag is set, and it is cleared when they reach
     * the exit.
     */
    private boolean doorOpen = false;
    private boolean door1Open = false;
    /**
     * Level 4: set by FIRE on the red switch. From then on the elevators only sink toward the
     * bottom edge.
     */
    private boolean elevatorsSinking = false;
    /**
     * Read by animateElevators: true runs the normal motion, and false freezes the elevators
     * except on level 4, where they sink 1 px per call.
     */
    private boolean animating = false;
    /**
     * True when the next startLevel call starts a level fresh, after New Game or a completed
     * level. That build shows the intro board and, above level 5, adds 1 to every elevator speed.
     * False makes startLevel start the timers at once, as after a timeout or a Continue.
     */
    private boolean firstLoad=true;
    /**
     * Direction of the last climb. The hit handlers in drawGame read these flags, together with
     * levelParity, to choose the screen edge the player is sent back to.
     */
    private boolean climbedUp;
    private boolean climbedDown;
    /**
     * Level 7: true until the player touches the bomb. The level can only be left through the exit
     * once it is false.
     */
    private boolean bombArmed = true;
    /**
     * bombTicking is set when the girl or the man goes through an exit that is already open, and
     * it turns on the countdown text. bombExploding is set by paint when bombTimer reaches 0, and
     * drawGame then plays the blast and sets lives to 0.
     */
    boolean bombExploding;
    boolean bombTicking;

    /**
     * Gate for breaking the level 3 glass. startLevel sets it to level != 3, so it starts false
     * only on level 3, where FIRE with the axe at the glass sets it.
     */
    private boolean glassHit;

    private Sprite backgroundSprite;
    private Sprite playerSprite;
    private Sprite elevatorSprite0, elevatorSprite1, elevatorSprite2, elevatorSprite3, elevatorSprite4, elevatorTempSprite;

    /**
     * Drawn at 0,0 and mirrored on even levels. Climbing tests pixel-level collision with it, so
     * only its opaque pixels decide where the player may climb.
     */
    private Sprite ladderSprite;
    private Sprite keySprite;
    /**
     * Reused per level: on level 3 it is a 5-frame key image the player hides by touching it, and
     * on levels 4 and 5 it is a 2-frame switch that FIRE flips.
     */
    private Sprite redSprite;
    /**
     * The glass around the baby on level 3, the block on level 5, and the glass door on levels 6
     * and 7. Each is a 5-frame strip that is hidden once it reaches frame 4.
     */
    private Sprite breakableSprite;
    private Sprite bombSprite;
    private Sprite blastSprite;
    /**
     * Two-frame switch built on every level but drawn and tested only above level 5. During the
     * rescue, frame 1 lets the elevators run and frame 0 stops them.
     */
    private Sprite switchSprite;
    private Sprite man1Sprite;
    private Sprite wireSprite;
    private Sprite babySprite;
    /**
     * The girl behind the glass door on levels 6 and 7. After the door breaks she walks to a
     * screen edge, climbs one floor, turns round and repeats, picking up the key and going out
     * through the exit when she touches them.
     */
    private Sprite doorGirlSprite;
    private Sprite saveSprite;
    private Sprite fireSprite;
    private Sprite exitSprite;
    private Sprite blockSprite;

    /**
     * Holds the same five sprite objects as elevatorSprite0 to elevatorSprite4. Loops use the
     * vector, and the per-elevator rules use the fields.
     */
    private Vector<Sprite> elevators;
    /**
     * Six fire sprites on levels 3 and 4; startLevel shows one of them and run() moves the visible
     * one on when its strip ends.
     */
    private Vector<Sprite> fires;

    /**
     * Ranges from 0 to 5 and is multiplied by 20 to give a VolumeControl level of 0 to 100.
     */
    private int volumeLevel = 5;
    /**
     * Screen state: 1 continue, 2 level play, 3 help, 4 sound, 5 about, 6 exit, 8 logo, 9 splash,
     * 10 menu. Menu choices 1 to 6 are copied straight into it.
     */
    private int gameState;
    /**
     * When it is above 0, drawGame advances the save-sign blink by one step and sets it back to 0.
     */
    int saveFlag = 0;
    private int saveBlink = 0;
    private int numFires;
    /**
     * Must stay 5: columnX has five entries, and startLevel copies elements 0 to 4 of the vector
     * into the elevator fields.
     */
    private int elevatorCount = 5;
    /**
     * paint waits on this counter: once it passes 15 the level-complete screen ends, and once it
     * passes 25 the win screen ends.
     */
    int levelTimer = 0;
    /**
     * drawGame moves the elevators, the walking player and the rescued people once per pass in
     * which this is above 0, then sets it back to 0.
     */
    int stepTimer = 0;
    /**
     * Shared by the player's, the girl's and the man's climbing animations. Each climb sets both
     * to 0 when it starts and when it ends.
     */
    private int frameIndex = 0, frameCounter = 0;
    /**
     * Step gates for climbing: the player's climb up and the girl's climb use moveStep, the man
     * uses move2Step, and the player's climb down uses moveDownStep. Each step uses up its gate by
     * setting it back to 0.
     */
    int moveStep = 0, move2Step = 0, moveDownStep = 0;

    /**
     * When it is above 1, run() advances the visible fire by one frame and sets it back to 0.
     */
    int fireHits = 0;
    private int fireIndex = 0;
    /**
     * hurtTimer times the hit marker (under 5) and the timeout screen (under 15). lostTimer times
     * the lose screen (under 25).
     */
    int hurtTimer = 0, lostTimer = 0;
    /**
     * When it is above 1, drawGame runs one step of the sprite animations, the climbing and the
     * wire fall, then sets it back to 0.
     */
    int hitTimer;
    /**
     * Where the last hit happened; paint centres wrong.png there while hurt is set.
     */
    private int lastX = 0, lastY = 0;
    int winTimer = 0;
    /**
     * Decides which edge the player stands at on the current floor: odd means the right edge,
     * mirrored, and even means the left edge. startLevel sets it from the level so that even
     * levels start on the right; each climb up adds 1 and each climb down subtracts 1.
     */
    private int levelParity;
    /**
     * animTick slows the elevator frames to every second call. girlBounce and man1Bounce count
     * climbs, and their parity sets the side a person restarts from after an elevator hit.
     */
    private int animTick = 0, girlBounce = 0, man1Bounce = 0;
    private int animCounter = 0;
    /**
     * Index into floorY of the floor the player stands on, 0 being the ground.
     */
    private int platformIndex;
    /**
     * Level 5 block countdown, drawn while it is between 0 and 89. When it drops below 0, run()
     * rebuilds the block and sets it back to 90.
     */
    int timeLeft = 90;
    /**
     * Column index, 0 to 4, into columnX for the falling wire.
     */
    private int wireIndex;
    /**
     * Index into floorY of the floor the girl is put on after her current climb; man1Floor does
     * the same for the man. Both start at 4 when the rescue begins.
     */
    private int girlFloor = 0;
    private int man1Floor = 0;
    /**
     * Level 7 bomb countdown, shown while it is under 90. When it is at 0 or below, paint starts
     * the blast and puts it back to 90.
     */
    int bombTimer = 90;
    int blastTimer = 0;
    /**
     * Blinks the arrow hints drawn on the intro board.
     */
    private int flashTimer = 0;

    /**
     * Menu cursor from 1 to 6, matching the gameState of each item; 1 is Continue.
     */
    private int menuChoice;
    /**
     * Menu items are drawn right-aligned at this x. Field initializers run right after
     * super(false) and before setFullScreenMode(true), so this field and the getHeight-based
     * arrays take the canvas size at that moment.
     */
    private int menuX = getWidth();
    private int menuY0 = 0;
    /**
     * Rows are menuSpacing px apart starting at menuY0. With a 320 px height, row 0 spans y 106 to
     * 135, and row 1 (New Game) spans y 136 to 165.
     */
    private int menuSpacing;
    private int menuY;
    /**
     * Half the width of each menu hit box, measured from menuX.
     */
    private int menuHalfWidth = 170;

    int level = 1;
    /**
     * Set to 3 by New Game or read from the save. Only a timeout takes one life, and the bomb sets
     * it to 0; hits by elevators, fires or wires cost none.
     */
    private int lives = 0;
    /**
     * Level time limit, 200 on levels 1 to 4 and 250 above. paint takes a life when it reaches 0.
     */
    int timeRemaining;

    /**
     * Pixels per step for elevatorSprite0 to elevatorSprite4. Nothing resets them, and each build
     * of level 6 or 7 with firstLoad set adds 1 to all five.
     */
    private int speedElevator1 = 15, speedElevator2 = 18;
    private int speedElevator3 = 16, speedElevator4 = 17, speedElevator5 = 19;

    /**
     * Player y for each floor; index 0 is the ground, taken from the height at construction.
     * Climbing up lands the player at floorY[platformIndex].
     */
    private int[] floorY = {getHeight() - 30, 244, 204, 157, 114, 73, 30, 7};
    /**
     * x of the five elevator columns, also used to pick the wire's column.
     */
    private int[] columnX = {20, 64, 107, 151, 194};
    /**
     * Starting y of each elevator; only indices 0 to 4 are read.
     */
    private int[] elevatorY = {getHeight() / 3, 0, 3 * getHeight() / 4, getHeight() / 2, getHeight() / 5, 0, getHeight() / 3};

    /**
     * Fire positions, paired by index; all six are placed on levels 3 and 4.
     */
    private int[] fireY = {276, 234, 190, 21, 63, 149};
    private int[] fireX = {88, 176, 45, 87, 176, 130};

    /**
     * Position of the level 5 block and of the level 7 block.
     */
    private int blockX = 43, blockY = 235;
    private int glassX = 87, glassY = 148;
    /**
     * The glass on level 3 and the girl's start on level 6 use the same coordinates.
     */
    private int girlX = 87, girlY = 148;
    private int breakableX2 = 218, breakableY2 = 148;
    private int bombX = 2, bombY = 240;
    private int doorY = 20;
    private int boardX = 10, boardY = 40;
    /**
     * Subtracted from floorY when placing the girl (7) or the man (3) on a floor.
     */
    private int floorOffset = 7, floorOffset2 = 3;
    /**
     * Tap zone edges: taps right of 175 or left of 70, between y 105 and 236, walk; taps below 236
     * or above 105, between x 70 and 175, climb.
     */
    private int rightEdge = 175, leftEdge = 70, upperY = 105, lowerY = 236;

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the stop methods drop the
     * reference and the start methods build a new Timer and task each time.
     */
    private Timer moveTimer, timeTimer;
    private TimerTask moveTask, timeTask;
// Constructor and resource loading
public GameScreen(EMidlet midlet) {
    // false keeps key events flowing to keyPressed instead of suppressing them.
    super(false);
    this.midlet = midlet;
    setFullScreenMode(true);
    saveStore = new GameStorage();

    running = true;
    hasSavedGame = true;
    soundOn = true;
    pauseMenuOpen = false;
    exitDialogOpen = false;

    elevator0Down = true;
    elevator1Down = true;
    elevator2Down = true;
    elevator3Down = true;
    elevator4Down = true;

    canDraw = true;
    // Begins on the logo; run() moves to the splash after 1 s and to the menu 1.5 s later.
    gameState = 8;
    menuSpacing = 30;
    menuY = getHeight() / 3;
    menuY0 = menuY;

    // The GameCanvas off-screen buffer; only hideNotify draws into it directly and then flushes
    // it.
    gameGraphics = getGraphics();

    try {
        rightArrowImage = Image.createImage("/right.png");
        leftArrowImage = Image.createImage("/left.png");
        fireButtonImage = Image.createImage("/fire1.png");
        Image.createImage("/pause1.png");
        Image.createImage("/switch.png");
    } catch (Exception e) {
        e.printStackTrace();
    }

    gameThread = new Thread(this);
    gameThread.start();

    try {
        // A loop count of -1 repeats the background tune without end. The player is realized
        // before getControl so that its VolumeControl is available.
        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
        musicPlayer.realize();
        musicPlayer.setLoopCount(-1);

        menuPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/menu.mid"), "audio/midi");
        menuPlayer.realize();

        musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
        // volumeLevel 5 gives level 100, the top of the VolumeControl range.
        musicVolume.setLevel(volumeLevel * 20);
        menuVolume = (VolumeControl) menuPlayer.getControl("VolumeControl");
        menuVolume.setLevel(volumeLevel * 20);
    } catch (Exception e) {
        e.printStackTrace();
    }

    try {
        // After reading, the store is passed to deleteStore at once. Progress is kept past this
        // start only when exitGame or hideNotify writes level and lives again.
        saveStore.open("GameName");
        savedData = new Vector<>();
        savedData = saveStore.readRecords();
        saveStore.close();
        GameStorage.deleteStore("GameName");

        // Record 0 is the level and record 1 the lives, the order both writers use.
        if (savedData != null && savedData.size() > 0) {
            level = Integer.parseInt(savedData.elementAt(0));
            lives = Integer.parseInt(savedData.elementAt(1));
        }

        // With saved records the cursor starts on Continue (1), otherwise on New Game (2).
        if (savedData.size() > 0) {
            menuChoice = 1;
        } else {
            menuChoice = 2;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Background music playback
private void startMusic() {
    // Does nothing while sound is off. It only builds and starts a player when musicPlayer is
    // null, which is why callers stop the old one first to force a restart.
    if (!running || !soundOn) return;
    try {
        if (musicPlayer == null) {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
            musicPlayer.realize();
            musicPlayer.setLoopCount(-1);
            musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicVolume.setLevel(volumeLevel * 20);
            musicPlayer.start();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private void stopMusic() {
    // Also runs while sound is off, so a player still allocated when the volume reached zero is
    // released here too.
    if (!running) return;
    try {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer = null;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Only stops the menu player and keeps it allocated, so the menu state in paint can start it
 * again.
 */
private void stopMenuMusic() {
    if (!running || !soundOn) return;
    try {
        if (menuPlayer != null) menuPlayer.stop();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Save progress and quit
private void exitGame() {
    // The timers stop first, so no task runs while the screen is torn down. The open, close and
    // deleteStore sequence clears the store before the conditional save below.
    try {
        stopMoveTimer();
        stopTimeTimer();
        stopMenuMusic();
        stopMusic();

        saveStore.open("GameName");
        saveStore.close();
        GameStorage.deleteStore("GameName");

        // Progress is kept only on levels 2 to 7 with lives left; a won game (level 8) is not
        // kept. Otherwise the store stays deleted and the next start offers no Continue.
        if (level > 1 && level < 8 && lives > 0) {
            saveStore.open("GameName");
            saveStore.addRecord(String.valueOf(level));
            saveStore.addRecord(String.valueOf(lives));
        }

        saveStore.close();
        // The host hides the canvas while it destroys the MIDlet: with no store, hideNotify
        // leaves this save as it is.
        saveStore = null;
        // destroyApp is called with false, and then notifyDestroyed tells the platform that the
        // MIDlet has finished.
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Release level sprites and timers
private void clearLevel() {
    // Stops both timers and drops the level's sprite references so their images can be collected;
    // startLevel, not this method, resets the flags. Sprites such as ladderSprite stay null until
    // the next startLevel, so nothing may draw the level in between.
    stopMoveTimer();
    stopTimeTimer();

    if (backgroundSprite != null) backgroundSprite = null;
    if (playerSprite != null) playerSprite = null;

    if (elevators != null) {
        elevators.removeAllElements();
        elevators = null;
    }

    if (elevatorSprite0 != null) elevatorSprite0 = null;
    if (elevatorSprite1 != null) elevatorSprite1 = null;
    if (elevatorSprite2 != null) elevatorSprite2 = null;
    if (elevatorSprite3 != null) elevatorSprite3 = null;
    if (elevatorSprite4 != null) elevatorSprite4 = null;
    if (redSprite != null) redSprite = null;
    if (breakableSprite != null) breakableSprite = null;
    if (wireSprite != null) wireSprite = null;
    if (doorGirlSprite != null) doorGirlSprite = null;
    if (ladderSprite != null) ladderSprite = null;
    if (switchSprite != null) switchSprite = null;

    if (fires != null) {
        fires.removeAllElements();
        fires = null;
    }

    if (man1Sprite != null) man1Sprite = null;
    if (exitSprite != null) exitSprite = null;
    if (keySprite != null) keySprite = null;
    if (bombSprite != null) bombSprite = null;
    if (blockSprite != null) blockSprite = null;
    if (saveSprite != null) saveSprite = null;
    if (babySprite != null) babySprite = null;
    if (blastSprite != null) blastSprite = null;
}

// Level loading and setup
private void startLevel() {
    // Builds a whole level from level and lives: it clears the old level, resets every flag, loads
    // the images and places this level's sprites, then either shows the intro board or starts the
    // timers, depending on firstLoad. Any exception stops the build partway and is only printed.
    try {
        platformIndex = 0;
        // Even levels start with parity 1, which places the player on the right edge.
        levelParity = (level % 2 == 0) ? 1 : 0;

        clearLevel();

        againstBlock = false;
        glassHit = (level != 3);
        bombTicking = false;
        bombExploding = false;
        // climbedUp starts true so that a hit before any climb sends the player to the starting
        // edge: parity 0 on odd levels gives x 0, and parity 1 on even levels gives the right
        // edge.
        climbedUp = true;
        climbedDown = false;
        lost = false;
        opening = false;
        blockRestoring = false;
        won = false;
        levelEnding = false;
        hurt = false;
        timedOut = false;
        walkingRight = false;
        walkingLeft = false;
        onSwitch = false;
        climbingUp = false;
        climbingDown = false;
        girlGoingRight = false;
        girlGoingLeft = false;
        man1GoingRight = false;
        man1GoingLeft = false;
        keyCollected = false;
        exitOpened = false;
        girlClimbing = false;
        canRescue = false;
        man1Climbing = false;
        doorOpen = false;
        door1Open = false;
        animating = false;
        bombArmed = true;
        elevatorsSinking = false;

        // red.png is a 2-frame strip; here it becomes the rescue switch.
        Image redImage = Image.createImage("/red.png");

        // Both counters start odd, except the girl's on level 6. On level 7 the girl and the man
        // set off leftward, and an odd count restarts them at the right edge going left. On level
        // 6 the girl sets off rightward, and an even count restarts her at the left going right.
        // Each climb adds 1 and turns the person round, so the parity keeps matching the
        // direction.
        if (level != 6) {
            man1Bounce = 1;
            girlBounce = 1;
        } else {
            girlBounce = 0;
        }

        keyCollected = false;
        exitOpened = false;
        opening = false;

        // Levels 1, 6 and 7 set no direction and keep whatever the previous level left. Level 3 is
        // set twice and the later block wins, so elevator1Down ends false.
        if (level == 2) {
            elevator0Down = true;
            elevator4Down = true;
        }

        if (level == 3) {
            elevator1Down = true;
            elevator4Down = false;
        }

        if (level == 4) {
            elevator2Down = false;
            elevator1Down = true;
            elevator3Down = true;
        }

        if (level == 3) {
            elevator0Down = true;
            elevator1Down = false;
            elevator4Down = false;
        }

        if (level == 5) {
            elevator0Down = true;
            elevator1Down = false;
            elevator3Down = true;
            elevator4Down = false;
        }

        canRescue = true;
        onSwitch = false;
        walkingRight = false;
        walkingLeft = false;
        girlGoingLeft = false;
        girlGoingRight = false;
        man1GoingLeft = false;
        man1GoingRight = false;
        girlClimbing = false;
        man1Climbing = false;
        keyCollected = false;
        lost = false;

        // Levels 1 to 4 get 200 and levels 5 to 7 get 250; the first two branches give the same
        // value.
        if (level < 3) {
            timeRemaining = 200;
        } else if (level > 2 && level < 5) {
            timeRemaining = 200;
        } else {
            timeRemaining = 250;
        }

        numFires = 6;

        try {
            manImage = Image.createImage("/man.png");
            manUpImage = Image.createImage("/manUp.png");

            if (level > 5) {
                girlImage = Image.createImage("/girl.png");
                girlUpImage = Image.createImage("/girlUp.png");
                manOnImage = Image.createImage("/manOn.png");
            }

            if (level > 6) {
                man1Image = Image.createImage("/man1.png");
                man1UpImage = Image.createImage("/man1Up.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fresh collections and a new Random are made on every build.
        elevators = new Vector<>();
        fires = new Vector<>();
        random = new Random();

        // Frame 2 of the walking strip is the standing pose that hits and climbs return to.
        playerSprite = new Sprite(manImage, manImage.getWidth() / 4, manImage.getHeight());
        switchSprite = new Sprite(redImage, redImage.getWidth() / 2, redImage.getHeight());
        playerSprite.setFrame(2);
        switchSprite.setFrame(0);

        Image keyImage;
        // Level 3's key is a 2-frame axe; the other levels use a 5-frame key.
        if (level != 3) {
            keyImage = Image.createImage("/key.png");
            keySprite = new Sprite(keyImage, keyImage.getWidth() / 5, keyImage.getHeight());
        } else {
            keyImage = Image.createImage("/axe.png");
            keySprite = new Sprite(keyImage, keyImage.getWidth() / 2, keyImage.getHeight());
        }

        if (level == 1) keySprite.setPosition(92, floorY[4]);
        else if (level == 2) keySprite.setPosition(48, floorY[5]);
        else if (level == 3) keySprite.setPosition(2, floorY[3]);
        else if (level == 4) {
            keySprite.setPosition(182, floorY[2]);
            keySprite.setVisible(false);
        } else if (level == 5) keySprite.setPosition(0, floorY[1]);
        else if (level == 6) keySprite.setPosition(getWidth() - keySprite.getWidth(), floorY[5]);
        else if (level == 7) keySprite.setPosition(0, floorY[5]);

        // Above level 5 the key stays hidden until the player reaches the switch. On level 4 it
        // stays hidden until the red switch is pressed.
        if (level > 5) keySprite.setVisible(false);

        // Levels 5 and 7 use a different ladder layout, matched by the extra parity step on
        // platforms 1 and 2 in the climbing code.
        if (level == 5 || level == 7)
            ladderSprite = new Sprite(Image.createImage("/ladders3.png"));
        else
            ladderSprite = new Sprite(Image.createImage("/ladders.png"));

        if (level < 5) {
            backgroundSprite = new Sprite(Image.createImage("/bg.png"));
            backgroundSprite.setPosition(0, 0);
        } else {
            backgroundSprite = new Sprite(Image.createImage("/bg1.png"));
            backgroundSprite.setPosition(0, 0);
        }

        // Even levels mirror the start: player at bottom-right, switch at top-right, ladders
        // mirrored, and, further down, the exit at top-left. Odd levels are the reverse.
        if (level % 2 == 0) {
            playerSprite.setTransform(Sprite.TRANS_MIRROR);
            playerSprite.setPosition(getWidth() - playerSprite.getWidth(), getHeight() - playerSprite.getHeight());
            // The switch sits below the top at the key's height plus 8 px.
            switchSprite.setPosition(getWidth() - switchSprite.getWidth(), keySprite.getHeight() + 8);
            ladderSprite.setTransform(Sprite.TRANS_MIRROR);
            ladderSprite.setPosition(0, 0);
        } else {
            playerSprite.setPosition(0, getHeight() - playerSprite.getHeight());
            switchSprite.setPosition(0, keySprite.getHeight() + 8);
        }

        if (level == 7) {
            Image bombImage = Image.createImage("/bomb.png");
            bombSprite = new Sprite(bombImage, bombImage.getWidth() / 2, bombImage.getHeight());
            bombSprite.setPosition(bombX, bombY);
        }

        // Math.abs(nextInt() % 5) gives 0 to 4, so the first visible fire is one of the first five
        // positions.
        if (level == 3 || level == 4) {
            Image fireImage = Image.createImage("/fire.png");
            fireIndex = Math.abs(random.nextInt() % 5);

            for (int i = 0; i < numFires; ++i) {
                fireSprite = new Sprite(fireImage, fireImage.getWidth() / 7, fireImage.getHeight());
                fireSprite.setPosition(fireX[i], fireY[i]);
                fireSprite.setVisible(i == fireIndex);
                fires.addElement(fireSprite);
            }
        }

        // The wire starts one screen height above the top, in a random column.
        if (level == 2 || level == 4 || level == 5) {
            Image wireImage = Image.createImage("/wire.png");
            wireSprite = new Sprite(wireImage, wireImage.getWidth() / 2, wireImage.getHeight());
            wireIndex = Math.abs(random.nextInt() % 5);
            wireSprite.setPosition(columnX[wireIndex], -getHeight());
        }

        // Level 3 gets the glass with a 5-frame key image as redSprite, and level 5 gets the block
        // with a 2-frame red switch.
        if (level == 5 || level == 3) {
            Image breakImage;
            if (level == 3) {
                breakImage = Image.createImage("/breakGlass.png");
                Image redKey = Image.createImage("/key.png");
                redSprite = new Sprite(redKey, redKey.getWidth() / 5, redKey.getHeight());
                breakableSprite = new Sprite(breakImage, breakImage.getWidth() / 5, breakImage.getHeight());
                breakableSprite.setPosition(glassX, glassY);
            } else {
                breakImage = Image.createImage("/block.png");
                Image redCrate = Image.createImage("/red.png");
                redSprite = new Sprite(redCrate, redCrate.getWidth() / 2, redCrate.getHeight());
                breakableSprite = new Sprite(breakImage, breakImage.getWidth() / 5, breakImage.getHeight());
                breakableSprite.setPosition(blockX, blockY);
            }
            redSprite.setPosition(3, keySprite.getHeight() + 8);
            redSprite.setVisible(true);
        }

        // Level 4's red switch sits against the right edge at the top.
        if (level == 4) {
            Image redSwitch = Image.createImage("/red.png");
            redSprite = new Sprite(redSwitch, redSwitch.getWidth() / 2, redSwitch.getHeight());
            redSprite.setPosition(getWidth() - redSprite.getWidth(), keySprite.getHeight() + 8);
        }

        // Levels 6 and 7: the glass door and the girl behind it, at floorY[3] minus 7, which is y
        // 150. Even levels place the girl at x 87 facing right, and odd ones at the right edge,
        // mirrored.
        if (level > 5) {
            Image glassDoor = Image.createImage("/glassDoor.png");
            breakableSprite = new Sprite(glassDoor, glassDoor.getWidth() / 5, glassDoor.getHeight());

            doorGirlSprite = new Sprite(girlImage, girlImage.getWidth() / 5, girlImage.getHeight());
            doorGirlSprite.setFrame(0);

            if (level % 2 == 0) {
                doorGirlSprite.setPosition(girlX, floorY[3] - floorOffset);
            } else {
                doorGirlSprite.setTransform(Sprite.TRANS_MIRROR);
                doorGirlSprite.setPosition(getWidth() - doorGirlSprite.getWidth(), floorY[3] - floorOffset);
            }

            if (level == 7) {
                Image block = Image.createImage("/block.png");
                blockSprite = new Sprite(block, block.getWidth() / 5, block.getHeight());
                blockSprite.setPosition(blockX, blockY);

                // The man starts just off the right edge, at the girl's height, facing left.
                man1Sprite = new Sprite(man1Image, man1Image.getWidth() / 3, man1Image.getHeight());
                man1Sprite.setFrame(1);
                man1Sprite.setTransform(Sprite.TRANS_MIRROR);
                man1Sprite.setPosition(getWidth(), doorGirlSprite.getY());
            }

            // On level 6 the door stands over the girl at 87,148; on level 7 it stands at 218,148.
            if (level == 6) {
                breakableSprite.setPosition(girlX, girlY);
            } else {
                breakableSprite.setPosition(breakableX2, breakableY2);
            }
        }

        // The baby sits 5 px inside the glass, at 92,153.
        if (level == 3) {
            Image baby = Image.createImage("/baby.png");
            babySprite = new Sprite(baby, baby.getWidth() / 5, baby.getHeight());
            babySprite.setPosition(breakableSprite.getX() + 5, breakableSprite.getY() + 5);
        }

        // Elevators 0 and 3 share one image, elevator 1 has its own, and elevators 2 and 4 share a
        // third; each strip has 5 frames.
        for (int i = 0; i < elevatorCount; ++i) {
            Image elevatorImage;
            if (i == 0 || i == 3) {
                elevatorImage = Image.createImage("/elevator.png");
            } else if (i == 1) {
                elevatorImage = Image.createImage("/elevator1.png");
            } else {
                elevatorImage = Image.createImage("/elevator2.png");
            }

            elevatorTempSprite = new Sprite(elevatorImage, elevatorImage.getWidth() / 5, elevatorImage.getHeight());
            elevatorTempSprite.setPosition(columnX[i], elevatorY[i]);
            elevators.addElement(elevatorTempSprite);
        }

        // Direct handles into the vector for the per-elevator rules in animateElevators.
        elevatorSprite0 = elevators.elementAt(0);
        elevatorSprite1 = elevators.elementAt(1);
        elevatorSprite2 = elevators.elementAt(2);
        elevatorSprite3 = elevators.elementAt(3);
        elevatorSprite4 = elevators.elementAt(4);

        Image exitDoor = Image.createImage("/exitDoor.png");
        // A 4-frame exit door; reaching frame 3 while it opens ends the level on levels 1 to 5.
        exitSprite = new Sprite(exitDoor, exitDoor.getWidth() / 4, exitDoor.getHeight());

        if (level % 2 == 0) {
            exitSprite.setPosition(0, doorY);
        } else {
            exitSprite.setPosition(getWidth() - exitSprite.getWidth(), doorY);
        }

        // Save sign for levels 3, 6 and 7. On level 7 it sits at the right edge at the girl's y
        // minus 20 (130), on frame 1. On level 6 it is at 97,120 above the girl, and on level 3 at
        // 102,123 above the baby.
        if (level == 3 || level > 5) {
            Image saveImage = Image.createImage("/save.png");
            saveSprite = new Sprite(saveImage, saveImage.getWidth() / 3, saveImage.getHeight());

            if (level == 7) {
                saveSprite.setPosition(getWidth() - saveSprite.getWidth() - 5, doorGirlSprite.getY() - doorY);
                saveSprite.setFrame(1);
            } else if (level == 6) {
                saveSprite.setPosition(doorGirlSprite.getX() + 10, doorGirlSprite.getY() - 30);
            } else {
                saveSprite.setPosition(babySprite.getX() + 10, babySprite.getY() - 30);
            }
        }

        won = false;
        levelEnding = false;

        if (level == 7) {
            Image blastImage = Image.createImage("/blast.png");
            blastSprite = new Sprite(blastImage, blastImage.getWidth() / 4, blastImage.getHeight());
            blastSprite.setVisible(false);
            blastSprite.setPosition(20, getHeight() / 3);
        }

        // A fresh start waits behind the intro board with the timers off. A rebuild after a
        // timeout or a Continue starts the timers at once.
        if (firstLoad) {
            levelStarted = false;
            firstLoad = false;
            if (level > 5) {
                speedElevator1++;
                speedElevator2++;
                speedElevator3++;
                speedElevator4++;
                speedElevator5++;
            }
        } else {
            levelStarted = true;
            startMoveTimer();
            startTimeTimer();
        }

        canDraw = true;

    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Move the elevators
private void animateElevators() {
	// Called from drawGame once per stepTimer pass. Each elevator moves its own speed in px in the
	// direction of its flag. On most levels it turns back when its bottom passes the screen bottom
	// or its top goes above y 2. On the levels listed per elevator it instead leaves one edge and
	// reappears just past the other.
	if (animating) {
		animTick++;
		// Frames advance every second call: animTick goes from 0 to 1, then to 2, which passes the
		// test and resets it.
		if (animTick > 1) {
			elevatorSprite0.nextFrame();
			elevatorSprite1.nextFrame();
			elevatorSprite2.nextFrame();
			elevatorSprite3.nextFrame();
			elevatorSprite4.nextFrame();
			animTick = 0;
		}

		if (elevator0Down) {
			elevatorSprite0.move(0, speedElevator1);
		} else {
			elevatorSprite0.move(0, -speedElevator1);
		}

		// Wrap levels for elevator 0, where it moves down: once its top passes the bottom edge, it
		// restarts with its bottom at y 0.
		if (level == 2 || level == 3 || level == 5) {
			if (elevatorSprite0.getY() > getHeight()) {
				elevatorSprite0.setPosition(elevatorSprite0.getX(), -elevatorSprite0.getHeight());
			}
		} else if (elevatorSprite0.getY() + elevatorSprite0.getHeight() > getHeight()) {
			elevator0Down = false;
		} else if (elevatorSprite0.getY() < 2) {
			elevator0Down = true;
		}

		if (elevator1Down) {
			elevatorSprite1.move(0, speedElevator2);
		} else {
			elevatorSprite1.move(0, -speedElevator2);
		}

		if (level == 4) {
			if (elevatorSprite1.getY() > getHeight()) {
				elevatorSprite1.setPosition(elevatorSprite1.getX(), -elevatorSprite1.getHeight());
			}
		} else if (level == 5) {
			// Level 5 runs elevator 1 upward: once its bottom is above y 2, it restarts at the
			// bottom edge.
			if (elevatorSprite1.getY() + elevatorSprite1.getHeight() < 2) {
				elevatorSprite1.setPosition(elevatorSprite1.getX(), getHeight());
			}
		} else if (elevatorSprite1.getY() + elevatorSprite1.getHeight() > getHeight()) {
			elevator1Down = false;
		} else if (elevatorSprite1.getY() < 2) {
			elevator1Down = true;
		}

		if (elevator2Down) {
			elevatorSprite2.move(0, speedElevator3);
		} else {
			elevatorSprite2.move(0, -speedElevator3);
		}

		// Level 4 runs elevator 2 upward with the same wrap to the bottom.
		if (level == 4) {
			if (elevatorSprite2.getY() + elevatorSprite2.getHeight() < 2) {
				elevatorSprite2.setPosition(elevatorSprite2.getX(), getHeight());
			}
		} else if (elevatorSprite2.getY() + elevatorSprite2.getHeight() > getHeight()) {
			elevator2Down = false;
		} else if (elevatorSprite2.getY() < 2) {
			elevator2Down = true;
		}

		if (elevator3Down) {
			elevatorSprite3.move(0, speedElevator4);
		} else {
			elevatorSprite3.move(0, -speedElevator4);
		}

		// Levels 4 and 5 run elevator 3 downward with wrapping instead of bouncing.
		if (level == 4 || level == 5) {
			if (elevatorSprite3.getY() > getHeight()) {
				elevatorSprite3.setPosition(elevatorSprite3.getX(), -elevatorSprite3.getHeight());
			}
		} else if (elevatorSprite3.getY() + elevatorSprite3.getHeight() > getHeight()) {
			elevator3Down = false;
		} else if (elevatorSprite3.getY() < 2) {
			elevator3Down = true;
		}

		if (elevator4Down) {
			elevatorSprite4.move(0, speedElevator5);
		} else {
			elevatorSprite4.move(0, -speedElevator5);
		}

		// Elevator 4 wraps downward on level 2 and upward on levels 3 and 5, matching the
		// directions startLevel sets; on these levels it never bounces.
		if (level == 2 || level == 3 || level == 5) {
			if (elevatorSprite4.getY() > getHeight()) {
				if (level == 2) {
					elevatorSprite4.setPosition(elevatorSprite4.getX(), -elevatorSprite4.getHeight());
				}
			} else if (elevatorSprite4.getY() + elevatorSprite4.getHeight() < 2) {
				if (level == 3 || level == 5) {
					elevatorSprite4.setPosition(elevatorSprite4.getX(), getHeight());
				}
			}
		} else if (elevatorSprite4.getY() + elevatorSprite4.getHeight() > getHeight()) {
			elevator4Down = false;
		} else if (elevatorSprite4.getY() < 2) {
			elevator4Down = true;
		}

	} else if (level == 4) {
		// Level 4 after its switch: each elevator sinks 1 px per call and stops with its bottom on
		// the screen bottom. On other levels, a false animating leaves the elevators still.
		for (int i = 0; i < elevatorCount; ++i) {
			Sprite elevator = elevators.elementAt(i);
			elevator.move(0, 1);
			if (elevator.getY() + elevator.getHeight() > getHeight()) {
				elevator.setPosition(elevator.getX(), getHeight() - elevator.getHeight());
			}
		}
	}
}

// Level end visuals
private void drawResult(Graphics graphics) {
    // The result images are loaded from resources on each call. A win covers the screen with
    // menuBg and youWon; otherwise only the level-complete image, or youWon1 once level has
    // reached 8, is drawn over the current frame.
    try {
        if (exitDialogOpen) return;
        Image backgroundImage;
        Image resultImage;
        if (won) {
            resultImage = Image.createImage("/youWon.png");
            backgroundImage = Image.createImage("/menuBg.png");
            graphics.drawImage(backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(resultImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            return;
        } else {
            if (level < 8) {
                resultImage = Image.createImage("/levelcomp.png");
            } else {
                resultImage = Image.createImage("/youWon1.png");
            }
        }
        graphics.drawImage(resultImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Game loop
public final void run() {
    // Each pass handles the current state and then requests a repaint; only the logo and splash
    // states sleep.
    while (running) {
        try {
            switch (gameState) {
            case 2:
                if (canDraw) {
                    // These checks run only during active play, not while the intro board, a pause
                    // or a result, hurt or lost screen holds one of these flags off.
                    if (levelStarted) {

                        // Level 5: time ran out, the block comes back
                        if (level == 5) {
                            // The block countdown ran out before the exit was reached. The switch
                            // flips back, blockRestoring rebuilds the block starting from frame 3,
                            // and the countdown restarts at 90.
                            if (timeLeft < 0) {
                                redSprite.nextFrame();
                                blockRestoring = true;
                                opening = false;
                                breakableSprite.setVisible(true);
                                breakableSprite.setFrame(3);
                                winTimer = 0;
                                timeLeft = 90;
                            }
                        }

                        // Wire fell off screen: drop it again from a random column
                        if (level == 2 || level == 4 || level == 5) {
                            // Later drops start two screen heights up. With a 320 px height, the
                            // wire starts at y -640 and, at 50 px per step, needs about 20 steps
                            // before it passes the bottom again.
                            if (wireSprite != null && wireSprite.getY() > getHeight()) {
                                wireIndex = Math.abs(random.nextInt() % 5);
                                wireSprite.setPosition(columnX[wireIndex], -2 * getHeight());
                            }
                        }

                        // Level 6/7: player reaches the switch, the rescue starts
                        if (level > 5 && playerSprite.collidesWith(switchSprite, true) && canRescue) {
                            // canRescue makes this run once per level. The player is frozen on the
                            // switch (onSwitch), the key appears, opening starts the glass door
                            // breaking, and the girl sets off toward the far side starting at
                            // floor 4. On level 7 the man does the same.
                            canRescue = false;
                            climbingUp = false;
                            keySprite.setVisible(true);
                            opening = true;
                            playerSprite.setImage(manOnImage, manOnImage.getWidth() / 2, manOnImage.getHeight());
                            playerSprite.setFrame(0);
                            walkingRight = false;
                            walkingLeft = false;
                            onSwitch = true;

                            if (level % 2 == 0) {
                                girlGoingRight = true;
                                doorGirlSprite.setFrame(1);
                                girlFloor = 4;
                                playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                            } else {
                                girlGoingLeft = true;
                                doorGirlSprite.setFrame(1);
                                girlFloor = 4;
                                playerSprite.setPosition(0, playerSprite.getY());
                            }

                            if (!onSwitch) {
                                playerSprite.setFrame(2);
                            }

                            // Frame 1 keeps the elevators running; FIRE on the switch toggles
                            // between the two frames.
                            switchSprite.setFrame(1);

                            if (level > 6) {
                                man1GoingLeft = true;
                                man1Floor = 4;
                            }
                        }

                        // Level 5 collision
                        if (level == 5) {
                            // The level 5 block acts as a wall. The player is pushed 5 px right
                            // before the key is taken and 5 px left after, and walking cannot
                            // start while againstBlock is set.
                            if (breakableSprite != null && playerSprite.collidesWith(breakableSprite, true) && breakableSprite.isVisible()) {
                                walkingLeft = false;
                                walkingRight = false;
                                if (keyCollected) {
                                    playerSprite.setPosition(playerSprite.getX() - 5, playerSprite.getY());
                                } else {
                                    playerSprite.setPosition(playerSprite.getX() + 5, playerSprite.getY());
                                }
                                againstBlock = true;
                            } else {
                                againstBlock = false;
                            }
                        }

                        // Level 7 collision
                        if (level == 7 && blockSprite != null && playerSprite.collidesWith(blockSprite, true) && blockSprite.isVisible()) {
                            // levelStarted is always true at this point, so the level 7 block
                            // pushes the player 10 px to the right in total.
                            playerSprite.setPosition(playerSprite.getX() + 5, playerSprite.getY());
                            walkingLeft = false;

                            if (levelStarted) {
                                playerSprite.setPosition(playerSprite.getX() + 5, playerSprite.getY());
                            }
                        }

                        // Screen boundaries
                        if (playerSprite.getX() > getWidth() - playerSprite.getWidth()) {
                            // Stops walking once the player is past either edge; keyPressed will
                            // not start walking outward from there.
                            walkingRight = false;
                        }

                        if (playerSprite.getX() < 0) {
                            walkingLeft = false;
                        }

                        // Fire logic
                        if (level == 3 || (level == 4 && canRescue)) {
                            // Fires run on level 3 and, since canRescue stays true there, for the
                            // whole of level 4.
                            if (fireHits > 1) {
                                for (int i = 0; i < numFires; ++i) {
                                    if (fires.elementAt(i).isVisible()) {
                                        fires.elementAt(i).nextFrame();
                                    }

                                    // Frame 6 is the last of the 7-frame strip: that fire goes out
                                    // and another, picked from 0 to 4, lights. The pick can be the
                                    // same fire, which then restarts from frame 0.
                                    if (fires.elementAt(i).getFrame() == 6 && fires.elementAt(i).isVisible()) {
                                        fires.elementAt(i).setFrame(0);
                                        fires.elementAt(i).setVisible(false);
                                        fireIndex = Math.abs(random.nextInt() % 5);
                                        fires.elementAt(fireIndex).setVisible(true);
                                    }

                                    fireHits = 0;
                                }
                            }
                        }
                    }
                }
                break;

            case 8:
                // Logo for 1 s, then splash for 1.5 s, then the menu.
                Thread.sleep(1000L);
                gameState = 9;
                break;

            case 9:
                Thread.sleep(1500L);
                gameState = 10;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        repaint();
    }
}

// Rendering for each state
public final void paint(Graphics graphics) {
    // Draws the screen for gameState. In state 2 it also moves the level between its phases
    // (result, hurt, timeout, lost, running) before drawing, so these checks run on every repaint.
    switch (gameState) {
        case 1:
            // Continue. canDraw false here means the player left a running level for the menu, and
            // that level resumes as it was. canDraw true means nothing is paused, so level and
            // lives are read from the saved records and the level is rebuilt.
            pauseMenuOpen = false;
            if (!canDraw) {
                canDraw = true;
                gameState = 2;
                startMoveTimer();
                startTimeTimer();
                stopMenuMusic();
                startMusic();
            } else {
                canDraw = false;
                level = Integer.parseInt(savedData.elementAt(0));
                lives = Integer.parseInt(savedData.elementAt(1));
                savedData.removeAllElements();
                firstLoad = false;
                startLevel();
                // Releasing the old player makes startMusic build a new one.
                stopMusic();
                stopMenuMusic();
                startMusic();
                levelStarted = true;
                gameState = 2;
            }
            break;

        case 2:
            try {
                // Game won
                if (won) {
                    // After the win screen has run past levelTimer 25, the level is cleared and
                    // the menu is shown. Continue is hidden there because hasSavedGame is true and
                    // savedData is emptied.
                    if (levelTimer > 25) {
                        clearLevel();
                        menuChoice = 2;
                        if (savedData != null) {
                            savedData.removeAllElements();
                        }
                        hasSavedGame = true;
                        gameState = 10;
                        repaint();
                    } else {
                        canDraw = false;
                        drawResult(graphics);
                    }
                }

                // Level complete
                if (levelEnding && !won) {
                    // Below level 8 the next level is built once levelTimer passes 15. At 8 the
                    // game moves on to the win screen instead, with levelTimer reset.
                    if (level < 8) {
                        if (levelTimer > 15) {
                            clearLevel();
                            startLevel();
                        } else {
                            canDraw = false;
                            drawResult(graphics);
                        }
                    } else {
                        if (levelTimer > 15) {
                            won = true;
                            levelEnding = false;
                            levelTimer = 0;
                        } else {
                            canDraw = false;
                            drawResult(graphics);
                        }
                    }
                }

                // Hurt screen
                if (hurt) {
                    // The marker shows while hurtTimer is 0 to 4, and after that the level is
                    // drawn again. Only canDraw is restored, so walking has to be started again.
                    if (hurtTimer < 5) {
                        try {
                            if (!exitDialogOpen) {
                                Image wrongImage = Image.createImage("/wrong.png");
                                graphics.drawImage(wrongImage, lastX, lastY, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hurt = false;
                        canDraw = true;
                    }
                }

                // Timeout screen
                if (timedOut && lives > 0) {
                    // Shown only while lives remain. After hurtTimer reaches 15, the same level is
                    // rebuilt with firstLoad false, so its timers start at once and its clock is
                    // full again.
                    if (hurtTimer < 15) {
                        canDraw = false;
                        try {
                            if (!exitDialogOpen) {
                                Image timeoutImage = Image.createImage("/timeout.png");
                                graphics.drawImage(timeoutImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        timedOut = false;
                        clearLevel();
                        startLevel();
                    }
                }

                // Lost screen
                if (lost) {
                    // The lost screen shows while lostTimer is 0 to 24; then the game goes back to
                    // the menu with savedData emptied and Continue hidden.
                    if (lostTimer < 25) {
                        canDraw = false;
                        try {
                            if (!exitDialogOpen) {
                                Image loseImage = Image.createImage("/youLost.png");
                                Image menuBg = Image.createImage("/menuBg.png");
                                graphics.drawImage(menuBg, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                                graphics.drawImage(loseImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        lost = false;
                        clearLevel();
                        hasSavedGame = true;
                        menuChoice = 2;
                        if (savedData != null) {
                            savedData.removeAllElements();
                        }
                        gameState = 10;
                        repaint();
                    }
                }

                // Time ran out
                if (timeRemaining <= 0 && canDraw && !timedOut) {
                    // Runs once per timeout: timedOut stops a second decrement, and canDraw false
                    // stops drawGame's logic. Losing the last life here falls through to the lives
                    // check below in the same pass.
                    timedOut = true;
                    hurtTimer = 0;
                    lives--;
                    canDraw = false;
                }

                // Bomb timer expired
                if (bombTimer <= 0) {
                    // Starts the blast: the bomb hides, and on the following passes drawGame plays
                    // blastSprite and then sets lives to 0. bombTimer goes back to 90 so this runs
                    // once.
                    bombTimer = 90;
                    bombTicking = false;
                    bombExploding = true;
                    bombSprite.setVisible(false);
                    repaint();
                }

                // No lives left
                if (lives <= 0 && !lost) {
                    // Covers both the last timeout and the bomb; lost is set once and its timer
                    // restarted.
                    lost = true;
                    lostTimer = 0;
                }

                // Draw main game
                if (canDraw) {
                    drawGame(graphics);
                }

                // Level intro board
                if (!levelStarted) {
                    // Intro board for a freshly started level. The picture names do not follow the
                    // level numbers: level 3 shows lev4.png, level 4 shows lev5.png and level 5
                    // shows lev3.png.
                    Image boardImage = Image.createImage("/board.png");
                    graphics.drawImage(boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);

                    if (level == 1) {
                        Image lev1 = Image.createImage("/lev1.png");
                        graphics.drawImage(lev1, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 2) {
                        Image lev2 = Image.createImage("/lev2.png");
                        graphics.drawImage(lev2, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 5) {
                        Image lev3 = Image.createImage("/lev3.png");
                        graphics.drawImage(lev3, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 3) {
                        Image lev4 = Image.createImage("/lev4.png");
                        graphics.drawImage(lev4, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 4) {
                        Image lev5 = Image.createImage("/lev5.png");
                        graphics.drawImage(lev5, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 6) {
                        Image lev6 = Image.createImage("/lev6.png");
                        graphics.drawImage(lev6, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    } else if (level == 7) {
                        Image lev7 = Image.createImage("/lev7.png");
                        graphics.drawImage(lev7, boardX, boardY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Exit confirmation dialog
                if (exitDialogOpen) {
                    // Only drawGame's logic depends on canDraw, so calling it here always puts the
                    // level under the prompt.
                    pauseMenuOpen = false;
                    drawGame(graphics);
                    Image exitImage = Image.createImage("/exit.png");
                    graphics.drawImage(exitImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                    Image yesImage = Image.createImage("/yes.png");
                    graphics.drawImage(yesImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

                    Image noImage = Image.createImage("/no.png");
                    graphics.drawImage(noImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 3:
            try {
                Image bgImage3 = Image.createImage("/menuBg.png");
                graphics.drawImage(bgImage3, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image helpImage = Image.createImage("/help.png");
                graphics.drawImage(helpImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image fireIcon3 = Image.createImage("/fire1.png");
                graphics.drawImage(fireIcon3, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 4:
            try {
                Image bgImage4 = Image.createImage("/menuBg.png");
                graphics.drawImage(bgImage4, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image soundImage = Image.createImage("/sound.png");
                graphics.drawImage(soundImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);

                graphics.drawImage(rightArrowImage, getWidth(), getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
                graphics.drawImage(leftArrowImage, 0, getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                graphics.drawImage(fireButtonImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

                Image zeroVolumeImage = Image.createImage("/vol0.png");
                graphics.drawImage(zeroVolumeImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                // The clip reveals vol1 over vol0 from x = width/2 - 25, 10 px per volume step. At
                // level 3 it is 30 px wide and ends at width/2 + 5; at level 0 none of vol1 shows.
                graphics.setClip(getWidth() / 2 - 25, getHeight() / 2 - 15, 10 * volumeLevel, 40);

                Image fullVolumeImage = Image.createImage("/vol1.png");
                graphics.drawImage(fullVolumeImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 5:
            try {
                Image bgImage5 = Image.createImage("/menuBg.png");
                graphics.drawImage(bgImage5, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image aboutImage = Image.createImage("/about.png");
                graphics.drawImage(aboutImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image fireIcon5 = Image.createImage("/fire1.png");
                graphics.drawImage(fireIcon5, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 6:
            // Menu item 6 quits from here.
            exitGame();
            break;

        case 8:
            try {
                Image logoImage = Image.createImage("/logo.png");
                graphics.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 9:
            try {
                Image splashImage = Image.createImage("/splash.png");
                graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 10:
            // stopMenuMusic only stops the menu player, so starting it on each menu paint brings
            // the tune back whenever the menu returns with sound on.
            if (running && soundOn) {
                try {
                    if (menuPlayer != null) {
                        menuPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Image menuBg = Image.createImage("/menuBg.png");
                graphics.drawImage(menuBg, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

                Image menuTitle = Image.createImage("/menu/menuTitle.png");
                graphics.drawImage(menuTitle, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);

                graphics.setColor(0, 0, 0);

                // Continue (image t0, row 0) is left out when nothing is paused and savedData is
                // empty. The other rows keep their places, so row 1 is always New Game.
                if (hasSavedGame && savedData.size() <= 0) {
                    for (int i = 1; i < menuLabels.length; ++i) {
                        Image labelImg = Image.createImage("/menu/t" + i + ".png");
                        graphics.drawImage(labelImg, menuX, menuY0 + menuSpacing * i, Graphics.TOP | Graphics.RIGHT);
                    }
                } else {
                    for (int i = 0; i < menuLabels.length; ++i) {
                        Image labelImg = Image.createImage("/menu/t" + i + ".png");
                        graphics.drawImage(labelImg, menuX, menuY0 + menuSpacing * i, Graphics.TOP | Graphics.RIGHT);
                    }
                }

                repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
    }
}
// Save game on exit
protected final void hideNotify() {
    // Called when the canvas stops being shown. It stops all music, pauses normal play behind the
    // quit prompt, and writes level and lives to the store.
    try {
        // Marks the level as begun, so a level hidden during its intro board comes back without
        // the board.
        levelStarted = true;

        stopMenuMusic();
        stopMusic();

        // The store is cleared here, as in exitGame, before the pair is written below.
        if (saveStore != null) {
            saveStore.open("GameName");
            saveStore.close();
            GameStorage.deleteStore("GameName");
        }

        if (gameState == 10 && menuPlayer != null && soundOn) {
            menuPlayer.stop();
        }

        if (gameState == 2) {
            // While a result, hit, timeout or lost screen is up, one frame of the level is drawn
            // into the off-screen buffer and flushed. Otherwise play is paused behind the quit
            // prompt.
            if (hurt || levelEnding || won || timedOut || lost) {
                canDraw = true;
                drawGame(gameGraphics);
                flushGraphics();
            } else {
                pauseMenuOpen = false;
                exitDialogOpen = true;
                stopMusic();
                stopMoveTimer();
                stopTimeTimer();
            }
        }

        // Any level up to 7 with lives left is saved here, level 1 included, unlike in exitGame.
        if (level > 0 && level < 8 && lives > 0 && saveStore != null) {
            saveStore.open("GameName");
            saveStore.addRecord(String.valueOf(level));
            saveStore.addRecord(String.valueOf(lives));
            saveStore.close();
        }

    } catch (MediaException e) {
        soundOn = false;
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Main game rendering
private void drawGame(Graphics graphics) {
    // Both updates and draws the level. Game logic runs only while the level has begun and canDraw
    // is true. Each logic block waits for its counter (winTimer, hitTimer, stepTimer and others)
    // and resets it, so one step happens per counter crossing however often paint runs. The
    // drawing below always runs, back to front, and ends with the HUD.
    try {
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);

        // Game logic while the level runs
        if (levelStarted && canDraw) {

            // Pick up key
            if (playerSprite != null && keySprite != null && level < 6 &&
                playerSprite.collidesWith(keySprite, true) && keySprite.isVisible()) {
                // Levels 1 to 5 only; on levels 6 and 7 the girl or the man picks the key up
                // instead.
                keySprite.setVisible(false);
                keyCollected = true;
            }

            // Try unlocking exit
            if (keyCollected && playerSprite.collidesWith(exitSprite, true) && !exitOpened) {
                // Only levels 1, 2, 4 and 5 start the exit animation here. Level 3 relies on
                // opening staying true after the glass breaks, and levels 6 and 7 end through
                // other checks.
                exitOpened = true;
                playerSprite.setPosition(playerSprite.getX(), playerSprite.getY());

                if (level != 3 && level != 6 && level != 7) {
                    opening = true;
                    winTimer = 0;
                }
            }

            // Touching a fire in levels 3 or 4
            if (level == 3 || level == 4) {
                // A visible fire costs no life: the player is put back at an edge of the current
                // floor, and drawing pauses for the hurt marker.
                for (int i = 0; i < fires.size(); ++i) {
                    if (playerSprite.collidesWith(fires.elementAt(i), true) &&
                        fires.elementAt(i).isVisible()) {
                        
                        lastX = playerSprite.getX();
                        lastY = playerSprite.getY();

                        playerSprite.setFrame(2);

                        // After a climb up, the edge matches the arrival side: odd parity gives
                        // the right edge and even the left.
                        if (climbedUp) {
                            if (levelParity % 2 != 0)
                                playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                            else
                                playerSprite.setPosition(0, playerSprite.getY());
                        }

                        if (climbedDown) {
                            // After a climb down, the opposite edge is used. The exception is
                            // levels 5 and 7 on platforms 1 or 2 with the player more than three
                            // breakableSprite widths from the left, where the climb-up rule
                            // applies.
                            if ((level == 5 || level == 7) && (platformIndex == 1 || platformIndex == 2) &&
                                playerSprite.getX() > 3 * breakableSprite.getWidth()) {
                                
                                if (levelParity % 2 != 0)
                                    playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                                else
                                    playerSprite.setPosition(0, playerSprite.getY());

                            } else {
                                if (levelParity % 2 == 0)
                                    playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                                else
                                    playerSprite.setPosition(0, playerSprite.getY());
                            }
                        }

                        hurtTimer = 0;
                        hurt = true;
                        canDraw = false;
                        walkingRight = false;
                        walkingLeft = false;
                    }
                }
            }

            // For each elevator this loop checks hits on the player (not while on the switch or
            // already hurt) and hits on the rescued people. The wire check does not depend on the
            // elevator, so it runs once per elevator.
            for (int i = 0; i < elevatorCount; ++i) {

                // Hit by an elevator
                if (!onSwitch && elevators.elementAt(i).collidesWith(playerSprite, true) && !hurt) {
                    
                    playerSprite.setFrame(2);
                    lastX = playerSprite.getX();
                    lastY = playerSprite.getY();

                    if (climbedUp) {
                        if (levelParity % 2 != 0)
                            playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                        else
                            playerSprite.setPosition(0, playerSprite.getY());
                    }

                    if (climbedDown) {
                        // Same edge rule as for fires, but the threshold here is two
                        // breakableSprite widths.
                        if ((level == 5 || level == 7) && (platformIndex == 1 || platformIndex == 2) &&
                            playerSprite.getX() > 2 * breakableSprite.getWidth()) {
                            
                            if (levelParity % 2 != 0)
                                playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                            else
                                playerSprite.setPosition(0, playerSprite.getY());

                        } else {
                            if (levelParity % 2 == 0)
                                playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                            else
                                playerSprite.setPosition(0, playerSprite.getY());
                        }
                    }

                    hurtTimer = 0;
                    hurt = true;
                    canDraw = false;
                    walkingRight = false;
                    walkingLeft = false;
                }

                // Elevators hit the rescued people
                if (level > 5 && onSwitch) {
                    // The man is sent back to an edge and set walking again. hurt is raised for
                    // the marker, but canDraw stays true and no life is lost.
                    if (level > 6 && elevators.elementAt(i).collidesWith(man1Sprite, true)) {
                        lastX = man1Sprite.getX();
                        lastY = man1Sprite.getY();

                        man1Sprite.setFrame(1);
                        hurtTimer = 0;
                        hurt = true;

                        if (man1Bounce % 2 != 0) {
                            man1Sprite.setPosition(getWidth(), man1Sprite.getY());
                            man1GoingLeft = true;
                            man1GoingRight = false;
                        } else {
                            man1Sprite.setPosition(-man1Sprite.getWidth(), man1Sprite.getY());
                            man1GoingRight = true;
                            man1GoingLeft = false;
                        }
                    }

                    // The girl is handled the same way: an odd girlBounce restarts her at the
                    // right edge going left, and an even one at the left edge going right.
                    if (elevators.elementAt(i).collidesWith(doorGirlSprite, true)) {
                        lastX = doorGirlSprite.getX();
                        lastY = doorGirlSprite.getY();

                        doorGirlSprite.setFrame(0);
                        hurtTimer = 0;
                        hurt = true;
                        girlGoingRight = false;
                        girlGoingLeft = false;

                        if (girlBounce % 2 != 0) {
                            doorGirlSprite.setPosition(getWidth(), doorGirlSprite.getY());
                            girlGoingLeft = true;
                            girlGoingRight = false;
                        } else {
                            doorGirlSprite.setPosition(-doorGirlSprite.getWidth(), doorGirlSprite.getY());
                            girlGoingRight = true;
                            girlGoingLeft = false;
                        }
                    }
                }

                // Falling wires
                if ((level == 2 || level == 4 || level == 5) && wireSprite != null) {
                    if (playerSprite != null && playerSprite.collidesWith(wireSprite, true)) {

                        lastX = playerSprite.getX();
                        lastY = playerSprite.getY();
                        playerSprite.setFrame(2);

                        if (climbedUp) {
                            if (levelParity % 2 != 0)
                                playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                            else
                                playerSprite.setPosition(0, playerSprite.getY());
                        }

                        if (climbedDown) {
                            if ((level == 5 || level == 7) && (platformIndex == 1 || platformIndex == 2) &&
                                playerSprite.getX() > 2 * breakableSprite.getWidth()) {

                                if (levelParity % 2 != 0)
                                    playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                                else
                                    playerSprite.setPosition(0, playerSprite.getY());

                            } else {
                                if (levelParity % 2 == 0)
                                    playerSprite.setPosition(getWidth() - playerSprite.getWidth(), playerSprite.getY());
                                else
                                    playerSprite.setPosition(0, playerSprite.getY());
                            }
                        }

                        hurtTimer = 0;
                        hurt = true;
                        canDraw = false;
                        walkingRight = false;
                        walkingLeft = false;
                    }
                }
            }

            // Bomb interaction
            if (level == 7 && !onSwitch && bombSprite != null &&
                playerSprite.collidesWith(bombSprite, false)) {

                // This is a bounding-box test, since pixel-level is false. Touching the bomb
                // defuses and hides it, and with bombTicking cleared the countdown text stops too.
                bombArmed = false;
                bombTicking = false;
                bombSprite.setVisible(false);
                repaint();
            }

            // Explosion
            if (blastSprite != null && level == 7 && bombExploding) {
                // Each time blastTimer passes 1, the blast shows and advances one frame. At frame
                // 3 it hides and lives drop to 0, which paint turns into the lost screen.
                if (blastTimer > 1) {
                    blastSprite.setVisible(true);
                    blastSprite.nextFrame();

                    if (blastSprite.getFrame() == 3) {
                        blastSprite.setVisible(false);
                        lives = 0;
                        bombExploding = false;
                    }
                    blastTimer = 0;
                }
            }

            // Defused bomb + exit = level clear
            if (level == 7 && !bombArmed && playerSprite.collidesWith(exitSprite, false)) {
                // Level 7 ends when the bomb is defused and the player touches the exit rectangle.
                // level becomes 8, which paint shows as the last result before the win screen.
                platformIndex = 0;
                level++;
                playerSprite.setVisible(false);
                levelTimer = 0;
                levelParity++;
                levelEnding = true;
                firstLoad = true;
                stopMusic();
            }

            // Level 6: key delivered and exit reached = level clear
            if (level == 6 && keyCollected && playerSprite.collidesWith(exitSprite, false)) {
                // Level 6 ends once the girl has delivered the key (keyCollected) and the player,
                // freed from the switch, touches the exit.
                platformIndex = 0;
                level++;
                playerSprite.setVisible(false);
                levelTimer = 0;
                levelParity++;
                levelEnding = true;
                firstLoad = true;
                stopMusic();
            }

            // Levels 6/7: rescued people reach the key and the exit
            if (level == 6 || level == 7) {

                // Get the key
                if (doorGirlSprite.collidesWith(keySprite, true) && keySprite.isVisible()) {
                    keyCollected = true;
                    keySprite.setVisible(false);
                }

                if (level == 7 && man1Sprite.collidesWith(keySprite, true) && keySprite.isVisible()) {
                    keyCollected = true;
                    keySprite.setVisible(false);
                }

                // The girl reaches the exit with her door open. If the exit is still on frame 0 it
                // starts opening; if an earlier arrival already opened it, she goes straight
                // through and the bomb countdown starts.
                if (doorGirlSprite != null && doorGirlSprite.collidesWith(exitSprite, true) && doorOpen) {

                    if (level == 6) onSwitch = false;
                    doorOpen = false;
                    girlGoingLeft = false;
                    girlGoingRight = false;
                    girlClimbing = false;

                    if (exitSprite.getFrame() == 0) {
                        opening = true;
                        winTimer = 0;
                    } else {
                        doorGirlSprite.move(-5, 0);
                        doorGirlSprite.setVisible(false);
                        doorGirlSprite.setPosition(0, 0);
                        bombTicking = true;
                    }
                }

                // Man rescue check
                if (level == 7) {
                    // On level 7 the player is freed only once both people have gone through.
                    if (!man1Sprite.isVisible() && !doorGirlSprite.isVisible()) {
                        onSwitch = false;
                    }

                    if (man1Sprite != null && man1Sprite.collidesWith(exitSprite, true) && door1Open) {
                        man1Climbing = false;
                        door1Open = false;
                        man1GoingLeft = false;
                        man1GoingRight = false;

                        if (exitSprite.getFrame() == 0) {
                            opening = true;
                            winTimer = 0;
                        } else {
                            man1Sprite.move(-5, 0);
                            man1Sprite.setVisible(false);
                            man1Sprite.setPosition(0, 0);
                            bombTicking = true;
                        }
                    }
                }
            }

            // Door and block animations
            if (winTimer > 1) {
                // opening marks a door, glass or block animation in progress. Each pass advances it
                // one frame.
                if (opening) {

                    if (level > 5) {
                        // Each pass opens the exit by one frame while a person touches it. At
                        // frame 3 that person is hidden at 0,0 and opening ends.
                        if (doorGirlSprite.collidesWith(exitSprite, true)) {
                            if (exitSprite.getFrame() < 4) exitSprite.nextFrame();
                            repaint();

                            if (exitSprite.getFrame() == 3) {
                                doorGirlSprite.move(-5, 0);
                                opening = false;
                                doorGirlSprite.setVisible(false);
                                doorGirlSprite.setPosition(0, 0);
                                winTimer = 0;
                            }
                        }

                        if (level == 7 && man1Sprite.collidesWith(exitSprite, true)) {
                            if (exitSprite.getFrame() < 4) exitSprite.nextFrame();
                            repaint();

                            if (exitSprite.getFrame() == 3) {
                                man1Sprite.move(-5, 0);
                                opening = false;
                                man1Sprite.setVisible(false);
                                man1Sprite.setPosition(0, 0);
                                winTimer = 0;
                            }
                        }

                        // Until the key is collected, opening means the glass door is breaking; at
                        // frame 4 the door hides and the walking flags open. After the key, the
                        // same passes on level 7 break the block instead.
                        if (!keyCollected) {
                            breakableSprite.nextFrame();
                            repaint();

                            if (breakableSprite.getFrame() == 4) {
                                breakableSprite.setVisible(false);
                                opening = false;
                                doorOpen = true;

                                if (level == 7) door1Open = true;
                            }
                        } else if (level == 7 && blockSprite != null) {
                            blockSprite.nextFrame();
                            repaint();

                            if (blockSprite.getFrame() == 3) {
                                blockSprite.setVisible(false);
                                opening = false;
                            }
                        }

                    } else {
                        // Levels 1 to 5: the exit opens one frame per pass while the player
                        // touches it holding the key. At frame 3 the level ends: level goes up,
                        // the player hides, levelTimer restarts, and firstLoad makes the next
                        // build a fresh start.
                        if (playerSprite.collidesWith(exitSprite, true)) {

                            if (keyCollected) {
                                if (level != 3) {
                                    exitSprite.nextFrame();
                                    repaint();

                                    if (exitSprite.getFrame() == 3) {
                                        exitSprite.setVisible(false);
                                        platformIndex = 0;
                                        level++;
                                        playerSprite.setVisible(false);
                                        levelTimer = 0;
                                        levelParity++;
                                        levelEnding = true;
                                        firstLoad = true;
                                        stopMusic();
                                    }

                                } else {
                                    // Level 3 also needs the baby freed, meaning the glass is
                                    // broken and the baby hidden.
                                    if (babySprite != null && !babySprite.isVisible()) {
                                        exitSprite.nextFrame();
                                        repaint();

                                        if (exitSprite.getFrame() == 3) {
                                            exitSprite.setVisible(false);
                                            platformIndex = 0;
                                            level++;
                                            playerSprite.setVisible(false);
                                            levelTimer = 0;
                                            levelParity++;
                                            levelEnding = true;
                                            firstLoad = true;
                                            stopMusic();
                                        }
                                    }
                                }
                            }

                        } else if (level == 5 || (level == 3 && glassHit)) {

                            // Away from the exit, this pass breaks the level 5 block or the level
                            // 3 glass. Level 3 also needs glassHit.
                            if (level == 3) saveSprite.setFrame(2);

                            breakableSprite.nextFrame();
                            repaint();

                            if (breakableSprite.getFrame() == 4) {
                                breakableSprite.setVisible(false);

                                if (level == 3 && babySprite != null) {
                                    babySprite.setVisible(false);
                                }
                            }
                        }
                    }
                }

                // Level 5 rebuild after the countdown: the block goes back one frame per pass,
                // from frame 3 down to frame 0.
                if (blockRestoring) {
                    breakableSprite.prevFrame();
                    repaint();
                    if (breakableSprite.getFrame() == 0) {
                        blockRestoring = false;
                    }
                }

                winTimer = 0;
            }

            // Save flash
            if (saveFlag > 0) {
                // Blink cycle: the sign shows while saveBlink is 1 to 9 and hides while it is 10
                // to 49, then goes back to 0 at 49.
                if (level == 3 || (level > 5 && saveSprite != null)) {
                    saveBlink++;

                    if (saveBlink < 10 && saveSprite != null) {
                        saveSprite.setVisible(true);
                    } else if (saveBlink > 9 && saveBlink < 50) {
                        saveSprite.setVisible(false);
                        if (saveBlink == 49) saveBlink = 0;
                    }
                }
                saveFlag = 0;
            }

            // Sprite animations
            if (hitTimer > 1) {

                if (level == 3 && babySprite != null) babySprite.nextFrame();
                if (level == 7 && bombArmed && bombSprite != null) bombSprite.nextFrame();
                if (level == 3 && redSprite != null) redSprite.nextFrame();

                keySprite.nextFrame();

                // Player returns from the switch-pressing frame
                if (level > 5 && onSwitch && playerSprite.getFrame() == 1) {
                    // The switch-press frame (1) is held for two animation steps, then the player
                    // steps back to frame 0.
                    animCounter++;
                    if (animCounter == 2) {
                        playerSprite.prevFrame();
                        animCounter = 0;
                    }
                }

                // Girl climbing a ladder
                if (girlClimbing && doorGirlSprite.isVisible()) {

                    // Each step raises her 5 px and alternates frames 0 and 1: frameIndex 0
                    // becomes 1, and 1 goes to -1 and then 0.
                    if (moveStep > 0) {
                        frameCounter++;

                        if (doorGirlSprite.isVisible()) {
                            doorGirlSprite.setFrame(frameIndex);
                            doorGirlSprite.move(0, -5);
                        }

                        repaint();
                        moveStep = 0;

                        if (frameIndex == 1) frameIndex = -1;
                        frameIndex++;
                    }

                    // After four steps (20 px) she is placed on floor girlFloor at the edge she
                    // climbed and turned round, and girlFloor moves up one; girlBounce counts the
                    // climb. The x for the right edge uses the player's width.
                    if (frameCounter == 4) {
                        frameIndex = 0;
                        frameCounter = 0;

                        if (girlGoingRight && girlClimbing) {
                            girlBounce++;
                            doorGirlSprite.setImage(girlImage, girlImage.getWidth() / 5, girlImage.getHeight());
                            doorGirlSprite.setTransform(Sprite.TRANS_MIRROR);
                            doorGirlSprite.setPosition(
                                getWidth() - playerSprite.getWidth(),
                                floorY[girlFloor] - floorOffset
                            );

                            girlGoingRight = false;
                            girlGoingLeft = true;
                            doorGirlSprite.setFrame(1);
                            girlFloor++;
                            girlClimbing = false;
                        }

                        if (girlGoingLeft && girlClimbing) {
                            girlBounce++;
                            doorGirlSprite.setImage(girlImage, girlImage.getWidth() / 5, girlImage.getHeight());
                            doorGirlSprite.setTransform(Sprite.TRANS_NONE);
                            doorGirlSprite.setPosition(1, floorY[girlFloor] - floorOffset);
                            doorGirlSprite.setFrame(0);

                            girlGoingLeft = false;
                            girlGoingRight = true;
                            doorGirlSprite.setFrame(1);
                            girlFloor++;
                            girlClimbing = false;
                        }
                    }
                }

                // Man climbing a ladder
                if (man1Climbing && man1Sprite.isVisible()) {

                    // The man climbs the same way, 5 px per step, using floorOffset2 when he is
                    // placed on the next floor.
                    if (move2Step > 0) {
                        frameCounter++;

                        if (level == 7 && man1Sprite.isVisible()) {
                            man1Sprite.setFrame(frameIndex);
                            man1Sprite.move(0, -5);
                        }

                        repaint();
                        move2Step = 0;

                        if (frameIndex == 1) frameIndex = -1;
                        frameIndex++;
                    }

                    if (frameCounter == 4) {
                        frameIndex = 0;
                        frameCounter = 0;

                        if (level == 7) {
                            if (man1GoingRight && man1Climbing) {
                                man1Bounce++;
                                man1Sprite.setImage(man1Image, man1Image.getWidth() / 3, man1Image.getHeight());
                                man1Sprite.setTransform(Sprite.TRANS_MIRROR);
                                man1Sprite.setPosition(
                                    getWidth() - playerSprite.getWidth(),
                                    floorY[man1Floor] - floorOffset2
                                );

                                man1GoingRight = false;
                                man1GoingLeft = true;
                                man1Floor++;
                                man1Climbing = false;
                            }

                            if (man1GoingLeft && man1Climbing) {
                                man1Bounce++;
                                man1Sprite.setImage(man1Image, man1Image.getWidth() / 3, man1Image.getHeight());
                                man1Sprite.setTransform(Sprite.TRANS_NONE);
                                man1Sprite.setPosition(1, floorY[man1Floor] - floorOffset2);

                                man1GoingLeft = false;
                                man1GoingRight = true;
                                man1Floor++;
                                man1Climbing = false;
                            }
                        }
                    }
                }

                // climb up
                if (climbingUp) {
                    // Five 5 px steps, then the player stands on the next floor at the edge given
                    // by the new parity. On levels 5 and 7, leaving platform 1 or 2 adds a second
                    // parity step, so the player stays on the same side. Example: level 1 (parity
                    // 0) climbing from the ground ends with parity 1 and platformIndex 1, mirrored
                    // at the right edge at floorY[1].
                    if (moveStep > 0) {
                        frameCounter++;
                        playerSprite.setFrame(frameIndex);
                        playerSprite.move(0, -5);
                        repaint();
                        moveStep = 0;
                        frameIndex++;
                    }

                    if (frameCounter == 5) {
                        frameIndex = 0;
                        frameCounter = 0;
                        levelParity++;

                        if ((level == 5 || level == 7) && (platformIndex == 1 || platformIndex == 2)) {
                            levelParity++;
                        }

                        platformIndex++;
                        playerSprite.setImage(manImage, manImage.getWidth() / 4, manImage.getHeight());

                        if (levelParity % 2 != 0) {
                            playerSprite.setTransform(Sprite.TRANS_MIRROR);
                            playerSprite.setPosition(getWidth() - playerSprite.getWidth(), floorY[platformIndex]);
                        } else {
                            playerSprite.setTransform(Sprite.TRANS_NONE);
                            playerSprite.setPosition(0, floorY[platformIndex]);
                        }

                        playerSprite.setFrame(2);
                        repaint();
                        climbingUp = false;
                    }
                }

                // Climb down logic
                if (climbingDown) {
                    // Walking is cancelled for the whole descent.
                    walkingRight = false;
                    walkingLeft = false;

                    if (moveDownStep > 0) {
                        frameCounter++;
                        playerSprite.setFrame(frameIndex);
                        playerSprite.setPosition(playerSprite.getX(), playerSprite.getY());
                        playerSprite.move(0, 5);
                        repaint();
                        moveDownStep = 0;

                        if (frameIndex < 5) frameIndex++;
                    }

                    // After five steps, platformIndex and parity step back down; parity drops
                    // twice when the new platform is 1 or 2 on levels 5 and 7, checked after the
                    // decrement. The player keeps its x and stands on the lower floor, or on the
                    // ground at platformIndex 0.
                    if (frameCounter == 5 && climbingDown) {
                        frameIndex = 0;
                        frameCounter = 0;
                        platformIndex--;
                        levelParity--;

                        if ((level == 5 || level == 7) && (platformIndex == 1 || platformIndex == 2)) {
                            levelParity--;
                        }

                        playerSprite.setImage(manImage, manImage.getWidth() / 4, manImage.getHeight());

                        if (platformIndex > 0) {
                            playerSprite.setPosition(playerSprite.getX(), floorY[platformIndex]);
                        } else {
                            playerSprite.setPosition(playerSprite.getX(), getHeight() - playerSprite.getHeight());
                        }

                        climbingDown = false;
                    }
                }

                // Animate wire drop
                if ((level == 2 || level == 4 || level == 5) && wireSprite != null) {
                    // The wire falls 50 px per animation step.
                    wireSprite.nextFrame();
                    wireSprite.move(0, 50);
                }

                hitTimer = 0;
            }

            // Elevators, rescued people and walking
            if (stepTimer > 0) {
                // On levels 1 to 5 the elevators move on every step, since onSwitch is only set
                // above level 5.
                if (level < 6) {
                    if (!onSwitch) {
                        // On level 4, the switch sets elevatorsSinking. From then on the elevators
                        // stop animating and only sink.
                        if (elevatorsSinking) {
                            animating = false;
                            animateElevators();
                        } else {
                            animating = true;
                            animateElevators();
                        }
                    }
                }

                if (level > 5) {
                    // During the rescue, the switch frame decides: frame 0 freezes the elevators
                    // so the people can pass, and frame 1 runs them.
                    if (onSwitch) {
                        if (switchSprite.getFrame() == 0) {
                            animating = false;
                            animateElevators();
                        } else {
                            animating = true;
                            animateElevators();
                        }

                        if (doorOpen) {
                            // Girl moving
                            for (int i = 0; i < elevators.size(); ++i) {
                                elevators.elementAt(i).setVisible(true);
                            }

                            // The girl walks 5 px per step toward her edge. Once past it she
                            // switches to the climbing image, and the climb counters restart.
                            if (girlGoingRight) {
                                girlGoingLeft = false;
                                if (!girlClimbing) {
                                    doorGirlSprite.nextFrame();
                                    doorGirlSprite.move(5, 0);

                                    if (doorGirlSprite.getX() > getWidth() - doorGirlSprite.getWidth() && !girlClimbing) {
                                        doorGirlSprite.setImage(girlUpImage, girlUpImage.getWidth() / 2, girlUpImage.getHeight());
                                        girlClimbing = true;
                                        moveStep = 0;
                                        frameIndex = 0;
                                        frameCounter = 0;
                                    }
                                }
                            }

                            if (girlGoingLeft) {
                                girlGoingRight = false;
                                if (!girlClimbing) {
                                    doorGirlSprite.nextFrame();
                                    doorGirlSprite.move(-5, 0);

                                    if (doorGirlSprite.getX() < 0 && !girlClimbing) {
                                        doorGirlSprite.setImage(girlUpImage, girlUpImage.getWidth() / 2, girlUpImage.getHeight());
                                        girlClimbing = true;
                                        moveStep = 0;
                                        frameIndex = 0;
                                        frameCounter = 0;
                                    }
                                }
                            }
                        }

                        if (level > 6 && door1Open) {
                            for (int i = 0; i < elevators.size(); ++i) {
                                elevators.elementAt(i).setVisible(true);
                            }

                            // The man walks 4 px per step and starts climbing once he is past
                            // either edge.
                            if (man1GoingRight) {
                                man1GoingLeft = false;

                                if (!man1Climbing) {
                                    man1Sprite.nextFrame();
                                    man1Sprite.move(4, 0);
                                }

                                if (man1Sprite.getX() > getWidth() - man1Sprite.getWidth() && !man1Climbing) {
                                    man1Sprite.setImage(man1UpImage, man1UpImage.getWidth() / 2, man1UpImage.getHeight());
                                    man1Climbing = true;
                                    move2Step = 0;
                                    frameIndex = 0;
                                    frameCounter = 0;
                                }
                            }

                            if (man1GoingLeft) {
                                man1GoingRight = false;

                                if (!man1Climbing) {
                                    man1Sprite.nextFrame();
                                    man1Sprite.move(-4, 0);
                                }

                                if (man1Sprite.getX() < 0 && !man1Climbing) {
                                    man1Sprite.setImage(man1UpImage, man1UpImage.getWidth() / 2, man1UpImage.getHeight());
                                    man1Climbing = true;
                                    move2Step = 0;
                                    frameIndex = 0;
                                    frameCounter = 0;
                                }
                            }
                        }

                    } else {
                        animating = true;
                        animateElevators();
                    }
                }

                // Walking moves the player 8 px per step with a new frame.
                if (walkingRight) {
                    playerSprite.nextFrame();
                    playerSprite.move(8, 0);
                }

                if (walkingLeft) {
                    playerSprite.nextFrame();
                    playerSprite.move(-8, 0);
                }

                stepTimer = 0;
            }
        }

        // Load HUD icons
        Image levelIcon = Image.createImage("/level.png");
        Image timeIcon = Image.createImage("/time.png");
        Image lifeIcon = Image.createImage("/life.png");

        // Draw everything
        backgroundSprite.paint(graphics);

        // After the background, sprites are painted back to front: blast, baby, ladders, exit,
        // wire, elevators, switch and people, breakables and fires, save sign, key, then the
        // player, the HUD and the bomb on top.
        if (level == 7 && blastSprite != null) blastSprite.paint(graphics);

        if (level == 3 && babySprite != null) babySprite.paint(graphics);

        ladderSprite.paint(graphics);
        exitSprite.paint(graphics);

        if ((level == 2 || level == 4 || level == 5) && wireSprite != null) {
            wireSprite.paint(graphics);
        }

        for (int i = 0; i < elevators.size(); ++i) {
            elevators.elementAt(i).paint(graphics);
        }

        elevatorSprite0.paint(graphics);
        elevatorSprite1.paint(graphics);
        elevatorSprite2.paint(graphics);
        elevatorSprite3.paint(graphics);
        elevatorSprite4.paint(graphics);

        if (level > 5) {
            if (switchSprite != null) switchSprite.paint(graphics);
            if (doorGirlSprite != null) doorGirlSprite.paint(graphics);
            if (man1Sprite != null) man1Sprite.paint(graphics);
        }

        if (level == 5 || level == 3) {
            if (breakableSprite != null) breakableSprite.paint(graphics);
            if (redSprite != null) redSprite.paint(graphics);
        }

        if (level == 3) {
            // Level 3: with the axe, the glass stops the player like a wall, and touching the
            // small key image hides it.
            if (keyCollected && playerSprite.collidesWith(breakableSprite, false)) {
                walkingLeft = false;
                walkingRight = false;
                playerSprite.setPosition(playerSprite.getX(), playerSprite.getY());
            }

            if (playerSprite.collidesWith(redSprite, true)) {
                redSprite.setVisible(false);
            }
        }

        if (level == 4) {
            redSprite.paint(graphics);
        }

        if (level > 5) {
            breakableSprite.paint(graphics);
        }

        if (level == 7 && blockSprite != null) {
            blockSprite.paint(graphics);
        }

        if (level == 3 || level == 4) {
            for (int i = 0; i < fires.size(); ++i) {
                fires.elementAt(i).paint(graphics);
            }
        }

        if (level == 3 || level > 5) {
            if (level == 3) {
                if (babySprite.isVisible()) {
                    saveSprite.paint(graphics);
                }
            } else if (level == 6) {
                if (breakableSprite.isVisible()) {
                    saveSprite.paint(graphics);
                }
            } else if (level == 7) {
                if (breakableSprite.isVisible()) {
                    saveSprite.paint(graphics);
                }
            }
        }

        keySprite.paint(graphics);
        playerSprite.paint(graphics);

        // HUD Info
        graphics.drawImage(levelIcon, 10, 0, Graphics.TOP | Graphics.LEFT);
        // HUD row at y 0: the level number after its icon at x 10, the lives near the centre, and
        // the remaining time to the right.
        graphics.drawString("" + level, 10 + levelIcon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(lifeIcon, getWidth() / 2 - 40, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("" + lives, getWidth() / 2 + lifeIcon.getWidth() - 45, 0, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(timeIcon, getWidth() / 2 + 20, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("" + timeRemaining, timeIcon.getWidth() + getWidth() / 2 + 20, 0, Graphics.TOP | Graphics.LEFT);

        // Bomb timer
        if (level == 7 && bombTicking && bombSprite != null && bombTimer >= 0 && bombTimer < 90) {
            graphics.drawString("Time Left :" + bombTimer, 10, getHeight() - levelIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        // Block timer
        if (level == 5 && ((opening || blockRestoring) && !playerSprite.collidesWith(exitSprite, true) && timeLeft < 90 && timeLeft >= 0)) {
            // The block countdown shows while the block is breaking or rebuilding and the player
            // is away from the exit.
            graphics.drawString("Time Left :" + timeLeft, 10, getHeight() - levelIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        // Bomb sprite
        if (level == 7 && bombSprite != null) {
            bombSprite.paint(graphics);
        }

        // Flashing arrows
        if (!levelStarted) flashTimer++;
        // flashTimer runs from 1 to 20 and then 0 while the board is up, and the arrows show for 1
        // to 9, so about 9 frames in every 21.
        if (flashTimer > 20) flashTimer = 0;

        if (flashTimer > 0 && flashTimer < 10 && !levelStarted) {
            graphics.drawImage(Image.createImage("/right.png"), getWidth(), getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
            graphics.drawImage(Image.createImage("/left.png"), 0, getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
            graphics.drawImage(Image.createImage("/up.png"), getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(Image.createImage("/down.png"), getWidth() / 2, getHeight() - rightArrowImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }

    } catch (Exception e) {
        e.printStackTrace();
    }
}

  

    // --- Touch screen controls ---
    protected final void pointerPressed(int x, int y) {
        // Touch input mostly turns into key codes passed to keyPressed, so the same rules apply.
        // getGameAction decides what the 4, 6 and 5 codes and the raw up and down codes mean on
        // the device.
        switch (gameState) {
            case 2:  // Playing level
                // Tap anywhere to start the level
                if (!levelStarted) {
                    // Any tap starts the level. The same tap then falls through to the zone checks
                    // below, so a tap in a walk zone also starts walking.
                    if (x > 0 && x < getWidth()) {
                        if (y > 0 && y < getHeight()) {
                            keyPressed(GameCanvas.KEY_NUM5);
                        }
                    }
                }

                // Tap zones move the player
                if (canDraw && levelStarted && !exitDialogOpen) {
                    // A tap moves in at most one direction.
                    if (x > rightEdge && x < getWidth() && y > upperY && y < lowerY) {
                        System.out.println("right==========");
                        keyPressed(GameCanvas.KEY_NUM6);  // move right
                    } else if (x < leftEdge && x > 0 && y > upperY && y < lowerY) {
                        System.out.println("left==========");
                        keyPressed(GameCanvas.KEY_NUM4);  // move left
                    } else if (y > lowerY && y < getHeight() && x > leftEdge && x < rightEdge) {
                        System.out.println("down==========");
                        keyPressed(-2);  // climb down
                    } else if (y < upperY && y > 0 && x > leftEdge && x < rightEdge) {
                        System.out.println("up==========");
                        keyPressed(-1);  // climb up
                    }

                    // Tapping the switch or the glass acts like the 5 key
                    if (level == 3) {
                        // The level 3 glass area. The FIRE action also needs the axe and contact
                        // with the glass before anything breaks.
                        if (x > breakableSprite.getX() && x < breakableSprite.getX() + breakableSprite.getWidth()) {
                            if (y > breakableSprite.getY() && y < breakableSprite.getY() + breakableSprite.getHeight()) {
                                keyPressed(GameCanvas.KEY_NUM5);
                            }
                        }
                    } else if (level == 4 || level == 5) {
                        // The red switch on levels 4 and 5, with a 10 px margin on both sides and
                        // below.
                        if (x > redSprite.getX() - 10 && x < redSprite.getX() + redSprite.getWidth() + 10) {
                            if (y > redSprite.getY() && y < redSprite.getY() + redSprite.getHeight() + 10) {
                                keyPressed(GameCanvas.KEY_NUM5);
                            }
                        }
                    } else if (level > 5) {
                        if (x > switchSprite.getX() - 10 && x < switchSprite.getX() + switchSprite.getWidth() + 10) {
                            if (y > switchSprite.getY() && y < switchSprite.getY() + switchSprite.getHeight() + 10) {
                                keyPressed(GameCanvas.KEY_NUM5);
                            }
                        }
                    }
                }

                // Exit dialog options
                if (x < fireButtonImage.getWidth() && x > 0 && y > getHeight() - fireButtonImage.getHeight() && y < getHeight()) {
                    try {
                        if (exitDialogOpen) {
                            pauseMenuOpen = false;
                            exitDialogOpen = false;
                            exitGame();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Bottom-right corner: no in the quit prompt. It clears the save that hideNotify
                // wrote, closes the prompt and resumes at once, restarting the music.
                if (x > getWidth() - fireButtonImage.getWidth() && x < getWidth()
                        && y > getHeight() - fireButtonImage.getHeight() && y < getHeight()) {
                    try {
                        if (exitDialogOpen) {
                            saveStore.open("GameName");
                            saveStore.close();
                            GameStorage.deleteStore("GameName");
                            exitDialogOpen = false;
                            canDraw = true;
                            startMoveTimer();
                            startTimeTimer();
                            stopMusic();
                            startMusic();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Return to menu
                if (x > getWidth() - 30 && x < getWidth() && y > 0 && y < 30) {
                    // Top-right 30 px square: leaves the running level for the menu, as pound
                    // does, and hasSavedGame false makes the menu offer Continue.
                    try {
                        if (levelStarted) {
                            hasSavedGame = false;
                            stopMoveTimer();
                            stopTimeTimer();
                            canDraw = false;
                            stopMusic();
                            gameState = 10;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:  // Help
                // Back to the menu from help, through a bottom-right area four fire buttons wide
                // and high.
                if (x > getWidth() - 4 * fireButtonImage.getWidth() && x < getWidth()
                        && y > getHeight() - 4 * fireButtonImage.getHeight() && y < getHeight()) {
                    gameState = 10;
                }
                break;

            case 4:  // Sound
                if (x > 0 && x < leftArrowImage.getWidth() + 40) {
                    if (y > getHeight() / 2 - 40 && y < getHeight() / 2 + 40) {
                        keyPressed(GameCanvas.KEY_NUM4);
                    }
                }

                // return keeps this tap from also testing the back zone below.
                if (x > getWidth() - rightArrowImage.getWidth() - 40 && x < getWidth()) {
                    if (y > getHeight() / 2 - 40 && y < getHeight() / 2 + 40) {
                        keyPressed(GameCanvas.KEY_NUM6);
                        return;
                    }
                }

                if (x > getWidth() - 4 * fireButtonImage.getWidth() && x < getWidth()
                        && y > getHeight() - 4 * fireButtonImage.getHeight() && y < getHeight()) {
                    gameState = 10;
                }
                break;

            case 5:  // About
                if (x > getWidth() - 4 * fireButtonImage.getWidth() && x < getWidth()
                        && y > getHeight() - 4 * fireButtonImage.getHeight() && y < getHeight()) {
                    gameState = 10;
                }
                break;

            case 10:  // Menu
                // Row 0 counts only while Continue is shown. A tap there sets gameState to 1 here;
                // the chain below finds no row for that y, sets menuChoice to 0, and so leaves
                // state 1 in place.
                if (!hasSavedGame || savedData.size() > 0) {
                    if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                            y >= menuY0 && y < menuY0 + menuSpacing) {
                        menuChoice = 1;
                        gameState = menuChoice;
                    }
                }

                // Rows 1 to 5 map to choices 2 to 6; a tap outside every row gives 0 and changes
                // nothing.
                if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                        y >= menuY0 + menuSpacing && y < menuY0 + 2 * menuSpacing) {
                    menuChoice = 2;
                } else if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                        y >= menuY0 + 2 * menuSpacing && y < menuY0 + 3 * menuSpacing) {
                    menuChoice = 3;
                } else if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                        y >= menuY0 + 3 * menuSpacing && y < menuY0 + 4 * menuSpacing) {
                    menuChoice = 4;
                } else if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                        y >= menuY0 + 4 * menuSpacing && y < menuY0 + 5 * menuSpacing) {
                    menuChoice = 5;
                } else if (x >= menuX - menuHalfWidth && x < menuX + menuHalfWidth &&
                        y >= menuY0 + 5 * menuSpacing && y < menuY0 + 6 * menuSpacing) {
                    menuChoice = 6;
                } else {
                    menuChoice = 0;
                }

                if (menuChoice > 0) {
                    gameState = menuChoice;

                    // New Game restarts at level 1 with 3 lives and discards any save before
                    // building the level. levelStarted false keeps the intro board up.
                    if (menuChoice == 2) {
                        gameState = menuChoice;
                        if (menuChoice == 2) {
                            if (savedData != null) {
                                savedData.removeAllElements();
                            }
                            levelParity = 0;
                            platformIndex = 0;
                            levelStarted = false;
                            firstLoad = true;
                            // startLevel then replaces this with the level's own limit, 200 on
                            // level 1.
                            timeRemaining = 60;
                            level = 1;
                            lives = 3;
                            startLevel();
                            stopMusic();
                            stopMenuMusic();
                        }
                    }
                }

                repaint();
                break;
        }
    }

    // Touch drag handling
    protected final void pointerDragged(int x, int y) {
        // During play, drags only print their coordinates.
        switch (gameState) {
            case 2:
                System.out.println("pointer dragged x---------" + x);
                System.out.println("pointer dragged y---------" + y);
                break;
        }
    }

    // --- Keyboard controls ---
    protected final void keyPressed(int keyCode) {
        // Handles all keyboard input and, through pointerPressed, touch input. Game actions come
        // from getGameAction.
        int action = this.getGameAction(keyCode);

        switch (gameState) {
            case 2:  // Main gameplay
                // Movement keys work only while the level runs and canDraw is true, so nothing
                // moves behind the intro board, a pause or a result screen.
                if (levelStarted && canDraw) {
                    // Move left
                    if (action == GameCanvas.LEFT &&
                        playerSprite.getX() > 0 &&
                        !onSwitch && !climbingUp && !girlClimbing &&
                        !man1Climbing && !girlGoingLeft && !girlGoingRight &&
                        !man1GoingLeft && !man1GoingRight && !climbingDown) {

                        // setTransform sets an absolute transform rather than adding to the
                        // current one, so the second call leaves the sprite mirrored just as the
                        // first did.
                        playerSprite.setImage(manImage, manImage.getWidth() / 4, manImage.getHeight());
                        playerSprite.setTransform(Sprite.TRANS_MIRROR);
                        playerSprite.setTransform(Sprite.TRANS_MIRROR);

                        if (!againstBlock) {
                            walkingLeft = true;
                        }
                        walkingRight = false;
                    }

                    // Move right
                    if (action == GameCanvas.RIGHT &&
                        playerSprite.getX() < getWidth() - playerSprite.getWidth() &&
                        !onSwitch && !climbingUp && !girlClimbing &&
                        !man1Climbing && !girlGoingLeft && !girlGoingRight &&
                        !man1GoingLeft && !man1GoingRight && !climbingDown) {

                        playerSprite.setImage(manImage, manImage.getWidth() / 4, manImage.getHeight());
                        playerSprite.setTransform(Sprite.TRANS_NONE);

                        if (!againstBlock) {
                            walkingRight = true;
                        }
                        walkingLeft = false;
                    }

                    // Start climbing up
                    if (action == GameCanvas.UP &&
                        !onSwitch && !climbingUp && !climbingDown &&
                        !walkingLeft && !walkingRight &&
                        playerSprite.collidesWith(ladderSprite, true) &&
                        ladderSprite.isVisible()) {

                        // Up needs the player standing still and touching the ladder's opaque
                        // pixels.
                        frameIndex = 0;
                        frameCounter = 0;
                        climbingUp = true;
                        climbedUp = true;
                        climbedDown = false;
                        playerSprite.setImage(manUpImage, manUpImage.getWidth() / 5, manUpImage.getHeight());
                    }

                    // Climb down logic
                    if (action == GameCanvas.DOWN &&
                        !onSwitch && !walkingLeft && !walkingRight &&
                        platformIndex > 0 && !climbingUp && !climbingDown) {

                        // Down starts away from the ladder pixels and away from the exit. On
                        // levels 5 and 7 this branch refuses it from platform 2, and level 5 also
                        // refuses it once the key is held. From platform 2 on those levels, the
                        // descent is taken on the ladder instead, in the else branch.
                        if (!playerSprite.collidesWith(ladderSprite, true) &&
                            ladderSprite.isVisible() &&
                            !playerSprite.collidesWith(exitSprite, true)) {

                            if (level == 5 || level == 7) {
                                if (platformIndex != 2) {
                                    if (level == 5) {
                                        if (!keyCollected) {
                                            frameIndex = 0;
                                            frameCounter = 0;
                                            climbingDown = true;
                                            climbedUp = false;
                                            climbedDown = true;
                                            playerSprite.setImage(manUpImage, manUpImage.getWidth() / 5, manUpImage.getHeight());
                                        }
                                    } else {
                                        frameIndex = 0;
                                        frameCounter = 0;
                                        climbingDown = true;
                                        climbedUp = false;
                                        climbedDown = true;
                                        playerSprite.setImage(manUpImage, manUpImage.getWidth() / 5, manUpImage.getHeight());
                                    }
                                }
                            } else {
                                frameIndex = 0;
                                frameCounter = 0;
                                climbingDown = true;
                                climbedUp = false;
                                climbedDown = true;
                                playerSprite.setImage(manUpImage, manUpImage.getWidth() / 5, manUpImage.getHeight());
                            }
                        } else {
                            if ((level == 5 || level == 7) && platformIndex == 2) {
                                frameIndex = 0;
                                frameCounter = 0;
                                climbingDown = true;
                                climbedUp = false;
                                climbedDown = true;
                                playerSprite.setImage(manUpImage, manUpImage.getWidth() / 5, manUpImage.getHeight());
                            }
                        }
                    }
                }

                // Pause, or confirm quitting in the exit dialog
                if (keyCode == GameCanvas.KEY_STAR && !hurt && !levelEnding && !won && !timedOut && !lost) {
                    // Star is ignored while a hit, result, timeout or lost screen is up. In the
                    // quit prompt it quits; otherwise it toggles the pause, stopping or restarting
                    // the music and timers.
                    try {
                        if (exitDialogOpen) {
                            exitDialogOpen = false;
                            exitGame();
                        } else if (!pauseMenuOpen && !exitDialogOpen && levelStarted) {
                            pauseMenuOpen = true;
                            canDraw = false;
                            stopMusic();
                            stopMoveTimer();
                            stopTimeTimer();
                        } else if (pauseMenuOpen && !exitDialogOpen && levelStarted) {
                            pauseMenuOpen = false;
                            canDraw = true;
                            startMusic();
                            startMoveTimer();
                            startTimeTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Back to menu, or dismiss the exit dialog
                if (keyCode == GameCanvas.KEY_POUND && !hurt && !levelEnding && !won && !timedOut && !lost) {
                    try {
                        // Pound in the quit prompt clears the save, closes the prompt and leaves
                        // the level paused (pauseMenuOpen true, timers still stopped) until star
                        // is pressed. Otherwise pound leaves the running level for the menu.
                        if (exitDialogOpen) {
                            saveStore.open("GameName");
                            saveStore.close();
                            GameStorage.deleteStore("GameName");
                            exitDialogOpen = false;
                            canDraw = true;
                            pauseMenuOpen = true;
                        } else if (levelStarted) {
                            hasSavedGame = false;
                            stopMoveTimer();
                            stopTimeTimer();
                            canDraw = false;
                            stopMusic();
                            gameState = 10;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Actions like fire
                if (action == GameCanvas.FIRE) {
                    // The first FIRE after the intro board starts the level: timers on, menu tune
                    // off, and the level tune restarted.
                    if (!levelStarted) {
                        levelStarted = true;
                        startMoveTimer();
                        startTimeTimer();
                        stopMusic();
                        stopMenuMusic();
                        startMusic();
                    }

                    if (levelStarted) {
                        // Level 3: FIRE at the glass while holding the axe starts the glass
                        // breaking.
                        if (level == 3 && keyCollected &&
                            playerSprite.collidesWith(breakableSprite, false)) {
                            opening = true;
                            winTimer = 0;
                            glassHit = true;
                        }
                        // Level 5: FIRE on the switch starts the block breaking and its countdown.
                        // opening blocks a second press until that ends.
                        if (level == 5 && playerSprite.collidesWith(redSprite, true) && !opening) {
                            redSprite.nextFrame();
                            opening = true;
                            winTimer = 0;
                        }
                        // Level 4: only the first press counts (frame 0). It shows the key and
                        // sends the elevators sinking.
                        if (level == 4 && playerSprite.collidesWith(redSprite, true) &&
                            !opening && redSprite.getFrame() == 0) {
                            redSprite.nextFrame();
                            keySprite.setVisible(true);
                            elevatorsSinking = true;
                            animating = false;
                        }
                        // On the switch, FIRE toggles the switch frame, which stops or starts the
                        // elevators, and shows the pressing pose.
                        if (level > 5 && onSwitch) {
                            switchSprite.nextFrame();
                            playerSprite.setFrame(1);
                        }
                    }
                }
                break;

            case 3:  // Help
                if (action == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5 || keyCode == GameCanvas.KEY_POUND) {
                    gameState = 10;
                }
                break;

            case 4:  // Volume
                if (action == GameCanvas.LEFT) {
                    // Left lowers the volume one step down to 0, where sound is turned off. Right
                    // raises it up to 5 and turns sound on.
                    if (volumeLevel > 0) {
                        volumeLevel--;
                        musicVolume.setLevel(volumeLevel * 20);
                        menuVolume.setLevel(volumeLevel * 20);
                    }
                    if (volumeLevel == 0) {
                        soundOn = false;
                    }
                    gameState = 4;
                    repaint();
                }
                if (action == GameCanvas.RIGHT) {
                    if (volumeLevel < 5) {
                        soundOn = true;
                        volumeLevel++;
                        musicVolume.setLevel(volumeLevel * 20);
                        menuVolume.setLevel(volumeLevel * 20);
                    }
                    gameState = 4;
                    repaint();
                }
                if (action == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5 || keyCode == GameCanvas.KEY_POUND) {
                    gameState = 10;
                }
                break;

            case 5:  // About
                if (action == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5 || keyCode == GameCanvas.KEY_POUND) {
                    gameState = 10;
                }
                break;

            case 10:  // Menu
                // The cursor wraps: the range is 2..6 when Continue is hidden and 1..6 otherwise.
                if (action == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2) {
                    // Example: with Continue hidden, up from 2 gives 1, which is below 2, so the
                    // cursor wraps to 6.
                    if (hasSavedGame && savedData.size() <= 0) {
                        menuChoice--;
                        if (menuChoice < 2) menuChoice = 6;
                    } else {
                        menuChoice--;
                        if (menuChoice <= 0) menuChoice = 6;
                    }
                }
                if (action == GameCanvas.DOWN || keyCode == GameCanvas.KEY_NUM8) {
                    // Down from 6 goes back to the first shown row: 2, or 1 when Continue is
                    // shown.
                    if (hasSavedGame && savedData.size() <= 0) {
                        if (menuChoice > 5) menuChoice = 2;
                        else menuChoice++;
                    } else {
                        if (menuChoice > 5) menuChoice = 1;
                        else menuChoice++;
                    }
                }
                if (action == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
                    // The cursor value becomes the new state directly. New Game also builds level
                    // 1 with 3 lives, waiting behind its intro board.
                    gameState = menuChoice;
                    if (menuChoice == 2) {
                        if (savedData != null) {
                            savedData.removeAllElements();
                        }
                        levelParity = 0;
                        platformIndex = 0;
                        firstLoad = true;
                        timeRemaining = 60;
                        level = 1;
                        lives = 3;
                        startLevel();
                        levelStarted = false;
                        stopMenuMusic();
                    }
                }
                break;
        }
    }
	private void startMoveTimer() {
		// Runs a FrameTask on this screen every 100 ms, starting now, on a new Timer thread.
		moveTimer = new Timer();
		moveTask = new FrameTask(this);
		moveTimer.schedule(moveTask, 0, 100);
	}

	private void startTimeTimer() {
		// Runs a SecondTask on this screen every 1000 ms, also starting now.
		timeTimer = new Timer();
		timeTask = new SecondTask(this);
		timeTimer.schedule(timeTask, 0, 1000);
	}

	private void stopMoveTimer() {
		if (moveTimer != null) {
			moveTimer.cancel();
			moveTimer = null;
		}
	}

	private void stopTimeTimer() {
		if (timeTimer != null) {
			timeTimer.cancel();
			timeTimer = null;
		}
	}

	/**
	 * Level outcome flags. opening marks a door, glass or block animation in progress, and
	 * blockRestoring marks the level 5 block being rebuilt.
	 */
	boolean lost = false;
	boolean opening = false;
	boolean blockRestoring = false;

	/**
	 * won is the final win screen, levelEnding a level-complete screen, hurt a hit marker and
	 * timedOut the timeout screen. While any of them is set, star and pound are ignored.
	 */
	boolean won = false;
	boolean levelEnding = false;
	boolean hurt = false;
	boolean timedOut = false;

	/**
	 * stopMusic releases the background player and startMusic rebuilds it; the menu player is kept
	 * for as long as the screen exists.
	 */
	private Player musicPlayer;
	private Player menuPlayer;

	private VolumeControl musicVolume;
	private VolumeControl menuVolume;

	/**
	 * Records read from the store at start, level then lives. Each element is parsed as an int.
	 */
	private Vector<String> savedData;
	/**
	 * GameStorage over the store named GameName. Each use here opens it and closes it again.
	 */
	private GameStorage saveStore;

	/**
	 * Replaced by startLevel on each build and used for the fire and wire picks.
	 */
	private Random random;

}
