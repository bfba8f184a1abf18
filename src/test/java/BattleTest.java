/*
 * Tests a battle against the computer from the human side by pressing keys for unit 0: a hit on an
 * enemy in reach, the timed shell's fuse, items taken from the right team, skipTurn's walk count,
 * and the end of a battle with its saved score. fire presses FIRE, checks that the shot is flying
 * and ticks it to its end.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

public class BattleTest {

    static void key(final int keyCode, final int times)
    {
        for (int i = 0; i < times; i++)
        {
            Midlet.game.keyPressed(keyCode);
        }
    }

    static void fire()
    {
        key(Midlet.game.getKeyCode(Canvas.FIRE), 1);
        assertEquals(66, GameCanvas.gameState);
        Midlet.fly();
    }

    @Test
    public void shotAtEnemyInReachDamagesItAndTurnPassesToNextLivingUnit() throws Exception
    {
        Midlet.battle();
        // With unit 1 dead, the turn after unit 0 goes to unit 2.
        GameCanvas.units[1].hp = 0;
        // 73 pixels to the right, in reach of the default shot at 45 degrees and strength 30.
        Midlet.place(3, GameCanvas.units[0].x + 73, 0);
        fire();
        assertTrue(GameCanvas.units[3].hp < 100);
        assertEquals(100, GameCanvas.units[2].hp);
        assertEquals(2, GameCanvas.currentUnit);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void timedShellBurstsAfterItsFuse() throws Exception
    {
        Midlet.battle();
        key(Canvas.KEY_NUM0, 1);
        // Five presses lower the fuse from 3 to the floor of 1.
        key(Canvas.KEY_NUM7, 5);
        // Ten presses raise the angle from 45 to the cap of 85.
        key(Midlet.game.getKeyCode(Canvas.UP), 10);
        assertEquals(1, GameCanvas.shot.weapon);
        assertEquals(85, GameCanvas.shot.angle);
        fire();
        // Fuse 1 bursts after 10 ticks, still more than 20 pixels above the ground.
        assertEquals(10, GameCanvas.shot.range);
        assertTrue(GameCanvas.shot.posY < Midlet.level - 20);
    }

    @Test
    public void itemIsTakenFromTheTeamsInventory() throws Exception
    {
        Midlet.battle();
        // Two presses cycle shell 0 to timed shell 1 and then to item 4.
        key(Canvas.KEY_NUM0, 2);
        assertEquals(4, GameCanvas.shot.weapon);
        fire();
        assertEquals(0, GameCanvas.inventories[0].values[4]);
        assertEquals(1, GameCanvas.inventories[1].values[4]);
        // After the shot unit 1 holds the turn, and skipTurn(0) passes it to unit 2.
        assertTrue(Midlet.game.skipTurn(0));
        assertEquals(2, GameCanvas.currentUnit);
        key(Canvas.KEY_NUM0, 2);
        // Team 0 has no item 4 left, so cycling from 0 skips it: 1, then 5.
        assertEquals(5, GameCanvas.shot.weapon);
    }

    @Test
    public void skipTurnNeedsTheCountOfWalks() throws Exception
    {
        Midlet.battle();
        final int x = GameCanvas.units[0].x;
        // No walk has been made yet, so a skip that needs one walk fails.
        assertFalse(Midlet.game.skipTurn(1));
        assertEquals(0, GameCanvas.currentUnit);
        // Unit 0 already faces right, so RIGHT only walks it 10 pixels.
        key(Midlet.game.getKeyCode(Canvas.RIGHT), 1);
        assertTrue(GameCanvas.unitMoving);
        Midlet.waitFor(() -> GameCanvas.units[0].moveCount == 1);
        assertEquals(x + 10, GameCanvas.units[0].x);
        assertTrue(Midlet.game.skipTurn(1));
        assertEquals(1, GameCanvas.currentUnit);
    }

    @Test
    public void lastEnemyDownEndsTheBattleAndSavesItsScore() throws Exception
    {
        Midlet.battle();
        GameCanvas.units[1].hp = 0;
        // The 30-point shell can take only 10, so the score is 10 plus 100 for the win.
        GameCanvas.units[3].hp = 10;
        Midlet.place(3, GameCanvas.units[0].x + 73, 0);
        fire();
        assertEquals(2, GameCanvas.gameState);
        assertEquals(110, GameCanvas.profile.scores[0]);
        // A fresh profile reloaded from the store shows that the score was saved.
        GameCanvas.profile = new PlayerProfile();
        Midlet.game.loadProfile();
        assertEquals(110, GameCanvas.profile.scores[0]);
        assertTrue(GameCanvas.profile.highScore >= 110);
    }
}
