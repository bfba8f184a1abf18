/*
 * Checks the MIDlet life cycle on the shared headless game: its canvas becomes current, a second
 * startApp keeps the one loop thread, pauseApp ends it, and the next startApp starts a new thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class GameTest {

    @Test
    public void startsOnItsCanvasAndPauseAppStopsTheLoopThatStartAppRuns() throws Exception
    {
        final GameCanvas game = Midlet.start();
        Midlet.waitFor(() -> portriss2.display.getCurrent() != null);
        assertSame(game, portriss2.display.getCurrent());
        final portriss2 midlet = (portriss2) game.midlet;
        midlet.startApp();
        final Thread loop = game.loop;
        assertTrue(loop.isAlive());
        midlet.startApp();
        assertSame(loop, game.loop);
        midlet.pauseApp();
        // Waits up to a second for the old loop to finish its tick and sleep.
        loop.join(1000);
        assertFalse(loop.isAlive());
        midlet.startApp();
        assertTrue(game.loop.isAlive());
        assertNotSame(loop, game.loop);
    }
}
