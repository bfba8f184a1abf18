/*
 * Tests the computer's turn on flat ground set up by Midlet: a direct hit, the choice and fuse of
 * the timed shell, firing the recorded near miss, walking when nothing is in reach, and giving up
 * at the time limit. Most tests run AiThread on the test thread and then tick the shot to its end
 * with Midlet.fly.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class AiTest {

    /**
     * Gives the turn to the computer's unit 1, with its enemy unit 0 d pixels to its left and depth
     * pixels under the ground, and the other enemy buried out of reach.
     */
    static void computerTurn(final int d, final int depth) throws Exception
    {
        Midlet.battle();
        // Unit 0 holds the first turn; skipTurn(0) passes it to unit 1, the computer's.
        Midlet.game.skipTurn(0);
        final int x = GameCanvas.units[1].x;
        Midlet.place(0, x - d, depth);
        Midlet.place(2, 3, 60);
        // The computer's teammate stands 10 pixels to its right on the ground.
        Midlet.place(3, x + 10, 0);
    }

    @Test
    public void computerTurnFiresAtAnEnemyInReachAndHitsIt() throws Exception
    {
        computerTurn(62, 0);
        // This tick sees unit 1 pending and starts AiThread on its own thread, so the test waits
        // for the shot.
        Midlet.game.tick();
        Midlet.waitFor(() -> GameCanvas.gameState == 66);
        Midlet.fly();
        assertTrue(GameCanvas.units[0].hp < 100);
        // After the explosion the turn moves on to unit 2.
        assertEquals(2, GameCanvas.currentUnit);
    }

    @Test
    public void timedShellOnlyAtRangeNearTensWithItsFuseRounded() throws Exception
    {
        // Runs once at 26 pixels and once at 62 pixels.
        for (int d = 26; d <= 62; d += 36)
        {
            computerTurn(d, 0);
            GameCanvas.inventories[1].values[6] = 0;
            GameCanvas.inventories[1].values[7] = 0;
            new AiThread(Midlet.game).run();
            final int weapon = GameCanvas.shot.weapon;
            final int power = GameCanvas.units[1].power;
            Midlet.fly();
            final int range = GameCanvas.shot.range;
            // The timed shell is expected exactly when the flight ends within 2 ticks of a
            // multiple of 10: range 38 needs it, range 35 must not use it.
            assertEquals(range % 10 <= 2 || range % 10 >= 8, weapon == 1, "range " + range);
            // Its fuse is the range rounded to tens, so range 38 gives fuse 4.
            if (weapon == 1) assertEquals((range + 5) / 10, power);
            assertTrue(GameCanvas.units[0].hp < 100);
        }
    }

    @Test
    public void nearMissIsFiredAsTheFallback() throws Exception
    {
        computerTurn(62, 20);
        new AiThread(Midlet.game).run();
        assertEquals(66, GameCanvas.gameState);
        // A fallback must have been recorded, and its strength and angle must be what was fired.
        assertTrue(GameCanvas.fallbackStrength > 0);
        assertEquals(GameCanvas.fallbackStrength, GameCanvas.units[1].strength);
        assertEquals(GameCanvas.fallbackAngle, GameCanvas.shot.angle);
        Midlet.fly();
        assertTrue(GameCanvas.units[0].hp < 100);
    }

    @Test
    public void nothingInReachWalksThenSkipsTheTurn() throws Exception
    {
        // Buried 60 pixels under the ground, the enemy is out of reach.
        computerTurn(62, 60);
        final int x = GameCanvas.units[1].x;
        new AiThread(Midlet.game).run();
        assertTrue(GameCanvas.unitMoving);
        Midlet.waitFor(() -> GameCanvas.units[1].moveCount == 1);
        // One walk of 10 pixels to the left, toward the enemy.
        assertEquals(x - 10, GameCanvas.units[1].x);
        // The next tick starts the computer again, and the test expects it to pass the turn to
        // unit 2.
        Midlet.game.tick();
        Midlet.waitFor(() -> GameCanvas.currentUnit != 1);
        assertEquals(2, GameCanvas.currentUnit);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void timeLimitEndsTheTurnWithoutAShot() throws Exception
    {
        computerTurn(62, 0);
        // With one walk done and a negative time limit, the computer is expected to end the turn
        // without firing.
        GameCanvas.units[1].moveCount = 1;
        GameCanvas.aiTimeLimit = -1;
        try
        {
            new AiThread(Midlet.game).run();
        }
        finally
        {
            // The limit is static, so it is restored for the other tests.
            GameCanvas.aiTimeLimit = 50;
        }
        assertEquals(2, GameCanvas.currentUnit);
        assertEquals(100, GameCanvas.units[0].hp);
    }
}
