import java.util.TimerTask;

/**
 * The one-second tick: the level clock, and the level 5 block and level 7 bomb countdowns while
 * they run.
 */
public final class SecondTask extends TimerTask {

    private final GameScreen screen;

    public SecondTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.timeRemaining--;
        if (screen.level == 5 && screen.opening) {
            screen.timeLeft--;
        }
        if (screen.bombTicking) {
            screen.bombTimer--;
        }
    }
}
