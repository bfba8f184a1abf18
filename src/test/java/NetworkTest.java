/*
 * Plays a network match with the test as the server-side peer, and checks that a missing peer
 * leads to the failure screen. The peer assigns team 1 and seed 77, sends unit 0's shot, reads
 * back the game's own shot, and checks that seed 77 rebuilds the same ground.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

/**
 * The test is the peer on the port that stubs/local.jad names.
 */
public class NetworkTest {

    @Test
    public void matchStartsOnTheSentTeamAndSeedAndPlaysShotsBothWays() throws Exception
    {
        Midlet.pause();
        // Back at the title, so key 2 is read as the network choice.
        GameCanvas.gameState = 0;
        try (ServerSocket server = new ServerSocket(5600))
        {
            Midlet.game.keyPressed(Canvas.KEY_NUM2);
            assertEquals(3, GameCanvas.gameState);
            try (Socket peer = server.accept())
            {
                final DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                final DataInputStream in = new DataInputStream(peer.getInputStream());
                // Team 1, then seed 77.
                out.writeInt(1);
                out.writeInt(77);
                // Message 2 for unit 0: angle 60, strength 40, weapon 0, fuse 3.
                out.writeInt(2);
                out.writeInt(60);
                out.writeInt(40);
                out.writeInt(0);
                out.writeInt(3);
                out.flush();
                Midlet.waitFor(() -> GameCanvas.gameState == 66);
                assertEquals(1, GameCanvas.myTeam);
                assertEquals(0, GameCanvas.currentUnit);
                assertEquals(40, GameCanvas.units[0].strength);
                final int[] ground = GameCanvas.ground.clone();
                Midlet.fly();
                assertEquals(1, GameCanvas.currentUnit);

                // Unit 1 is now local, so FIRE sends its default shot: angle 135 facing left,
                // strength 30, shell 0, fuse 3.
                Midlet.game.keyPressed(Midlet.game.getKeyCode(Canvas.FIRE));
                final int[] shot = { 2, 135, 30, 0, 3 };
                for (int i = 0; i < shot.length; i++)
                {
                    assertEquals(shot[i], in.readInt());
                }
                // The same seed gives the same ground, which both sides rely on.
                Midlet.game.newBattle(77);
                assertArrayEquals(ground, GameCanvas.ground);
            }
            // Once the socket closes, the game is expected to show the failure screen.
            Midlet.waitFor(() -> GameCanvas.gameState == 4);
            assertEquals(4, GameCanvas.gameState);
        }
    }

    @Test
    public void nothingListeningShowsTheFailure() throws Exception
    {
        Midlet.pause();
        GameCanvas.gameState = 0;
        // No server listens here, so connecting fails.
        Midlet.game.keyPressed(Canvas.KEY_NUM2);
        Midlet.waitFor(() -> GameCanvas.gameState == 4);
        assertEquals(4, GameCanvas.gameState);
        // Any key leaves the failure screen for the title.
        Midlet.game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(0, GameCanvas.gameState);
    }
}
