import java.util.Arrays;

import org.microemu.app.Headless;

/**
 * Starts portriss2 headless the way the emulator does, once for all tests, and sets up battles on
 * flat ground with the game loop stopped, so that a test ticks the game itself.
 */
public class Midlet {

    public static GameCanvas game;
    public static int level;

    public static synchronized GameCanvas start() throws Exception
    {
        if (portriss2.game == null)
        {
            // Records live in memory only; local.jad supplies the properties, including the match
            // server.
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "stubs/local.jad",
                    "portriss2" });
            // Returns only once the game loop has been started.
            waitFor(() -> portriss2.game.loop != null);
        }
        return game = portriss2.game;
    }

    public static void pause() throws Exception
    {
        final Thread loop = start().loop;
        ((portriss2) game.midlet).pauseApp();
        // Joining ensures no loop tick runs alongside a test.
        if (loop != null) loop.join();
    }

    public static GameCanvas battle() throws Exception
    {
        pause();
        GameCanvas.status.mode = 0;
        GameCanvas.myTeam = 0;
        game.newBattle(1);
        level = GameCanvas.screenHeight - 30;
        // Flat ground makes every shot's outcome depend only on aim and placement.
        Arrays.fill(GameCanvas.ground, level);
        for (int i = 0; i < 4; i++)
        {
            place(i, GameCanvas.units[i].x, 0);
        }
        return game;
    }

    /** Puts unit i at x, depth pixels below its place on the ground. */
    public static void place(final int i, final int x, final int depth)
    {
        GameCanvas.units[i].x = x;
        // Four up, as in newBattle, puts the unit on the ground.
        GameCanvas.units[i].y = level - 4 + depth;
    }

    public static void fly()
    {
        while (GameCanvas.gameState == 66)
        {
            game.tick();
        }
    }

    public static void waitFor(final java.util.function.BooleanSupplier condition) throws Exception
    {
        // Gives up silently after 200 waits of 25 ms, about 5 seconds; callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(25);
        }
    }
}
