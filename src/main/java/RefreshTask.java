/*
 * Timer task that asks for one full-screen repaint through GameCanvas.repaintArea. The fired flag
 * turns every later run into a no-op, so rescheduling the same instance repaints only once.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    //~ Instance fields --------------------------------------------------------

    public GameCanvas game;
    public boolean fired;

    //~ Constructors -----------------------------------------------------------

    public RefreshTask(final GameCanvas game)
    {
        this.game = game;

        fired = false;
    }

    //~ Methods ----------------------------------------------------------------

    public final void run()
    {
        if (fired) return;
        fired = true;
        Thread.yield();
        game.repaintArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
