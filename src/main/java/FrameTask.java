import java.util.TimerTask;

/**
 * The 100 ms frame tick: advances GameScreen's tick counters and raises its climb step flags.
 * GameScreen resets each where it uses it.
 */
public final class FrameTask extends TimerTask {

    private final GameScreen screen;

    public FrameTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.stepTimer++;
        screen.hitTimer++;
        screen.winTimer++;
        screen.blastTimer++;
        screen.fireHits++;
        screen.saveFlag++;
        screen.levelTimer++;
        screen.hurtTimer++;
        screen.lostTimer++;
        screen.moveStep = 1;
        screen.move2Step = 1;
        screen.moveDownStep = 1;
    }
}
