/*
 * Checks that four bundled MIDI files parse, then that playing index 2 starts that player and that
 * stopping all releases it and resets the looping index to -1.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.jupiter.api.Test;

public class SoundTest {

    @Test
    public void playStartsThePlayerAtItsIndexAndStopAllClosesIt() throws Exception
    {
        // Resources /sound/0.mid to /sound/3.mid must all exist and parse, or the test fails
        // before any player is created.
        for (int i = 0; i < 4; i++)
        {
            assertNotNull(MidiSystem.getSequence(SoundTest.class.getResourceAsStream("/sound/" + i + ".mid")));
        }
        final SoundPlayer sound = Midlet.start().sound;
        sound.play(2, 1);
        Midlet.waitFor(() -> sound.loopingIndex == 2);
        assertEquals(Player.STARTED, sound.players[2].getState());
        sound.stopAll();
        // Waits for the slot to be cleared rather than checking at once.
        Midlet.waitFor(() -> sound.players[2] == null);
        assertEquals(-1, sound.loopingIndex);
    }
}
