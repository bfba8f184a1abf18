/*
 * Plays MIDI resources "/sound/<index>.mid" through MMAPI players cached by index in 34 slots.
 * play and stopAll only record a request (action 1 to play, 2 to stop) and start a new thread
 * whose run does the work under the object lock; busy is set meanwhile, so new requests wait. Two
 * sounds are tracked: loopingIndex holds one started with loop count 1, and currentIndex one with
 * any other count. playerUpdate restarts the current sound when it stops or the device becomes
 * available.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable, PlayerListener {
	public int maxSounds;
	public int[] loopCounts;
	public Player[] players;
	public int requestedIndex;
	public int currentIndex;
	public int loopingIndex;
	public int lastIndex;
	public int action = 0;
	public VolumeControl volumeControl;
	public boolean busy = false;

	/**
	 * Use this rather than the bare constructor, which leaves both arrays null; they are sized
	 * here from maxSounds, 34.
	 */
	public static SoundPlayer create() {
		SoundPlayer player = new SoundPlayer();
		player.loopCounts = new int[player.maxSounds];
		player.players = new Player[player.maxSounds];
		return player;
	}

	public SoundPlayer() {
		this.maxSounds = 34;
		this.loopCounts = null;
		this.players = null;
		this.requestedIndex = -1;
		this.currentIndex = -1;
		this.loopingIndex = -1;
		this.lastIndex = -1;
		this.action = 0;
		this.busy = false;
	}

	public final synchronized void play(int index, int loopCount) {
		while (busy) {
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
		// A negative index or a loop count of 0 is ignored, as is a request for the sound that is
		// already current.
		if ((index < 0) || (loopCount == 0) || (index == currentIndex)) {
			return;
		}
		requestedIndex = index;
		loopCounts[requestedIndex] = loopCount;
		action = 1;
		new Thread(this).start();
	}

	public final synchronized void stopAll() {
		while (busy) {
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
		action = 2;
		new Thread(this).start();
	}

	public final synchronized void run() {
		try {
			busy = true;
			// A request matching neither tracked index becomes a stop of both tracked players
			// before it starts, so the action-1 branches below apply only to a request equal to a
			// tracked index.
			if ((requestedIndex != currentIndex)
					&& (requestedIndex != loopingIndex)) {
				action = 2;
			}
			if (action > 0) {
				if ((action == 1) && (currentIndex >= 0)
						&& (requestedIndex >= 0)
						&& (loopCounts[requestedIndex] != 1)) {
					players[currentIndex].close();
					players[currentIndex] = null;
					lastIndex = currentIndex;
					currentIndex = -1;
				} else if ((action == 1) && (loopingIndex >= 0)
						&& (requestedIndex >= 0)
						&& (loopCounts[requestedIndex] == 1)) {
					try {
						players[loopingIndex].stop();
					} catch (Exception e) {
						players[loopingIndex].close();
						players[loopingIndex] = null;
					}
					loopingIndex = -1;
				} else if (action == 2) {
					if (currentIndex >= 0) {
						players[currentIndex].close();
						players[currentIndex] = null;
						lastIndex = currentIndex;
						currentIndex = -1;
					}
					if (loopingIndex >= 0) {
						players[loopingIndex].close();
						players[loopingIndex] = null;
						loopingIndex = -1;
					}
				}
			}
			if (requestedIndex >= 0) {
				try {
					// A player is built on first use, or rebuilt after being closed: realized, set
					// to volume 100, given this listener and prefetched before its loop count is
					// applied.
					if ((players[requestedIndex] == null)
							|| (players[requestedIndex].getState() == Player.CLOSED)) {
						InputStream is = getClass()
								.getResourceAsStream("/sound/" + requestedIndex + ".mid");
						players[requestedIndex] = Manager.createPlayer(is,
								"audio/midi");
						players[requestedIndex].realize();
						volumeControl = (VolumeControl) players[requestedIndex]
								.getControl("VolumeControl");
						volumeControl.setLevel(100);
						players[requestedIndex].addPlayerListener(this);
						players[requestedIndex].prefetch();
					}
					players[requestedIndex].setLoopCount(loopCounts[requestedIndex]);
					players[requestedIndex].start();
				} catch (Exception e) {
					// On failure the player, if one was made, is dropped and the request is queued
					// again; play waits while busy is set, so busy is cleared first.
					if (players[requestedIndex] != null) {
						players[requestedIndex].close();
					}
					players[requestedIndex] = null;
					busy = false;
					play(requestedIndex, loopCounts[requestedIndex]);
					return;
				}
				// Loop count 1 goes to the loopingIndex slot; other counts become currentIndex,
				// with the previous current index kept in lastIndex.
				if (loopCounts[requestedIndex] == 1) {
					loopingIndex = requestedIndex;
				} else {
					lastIndex = currentIndex;
					currentIndex = requestedIndex;
				}
				requestedIndex = -1;
			}
			busy = false;
		} catch (Exception e) {
			busy = false;
		}
	}

	public final void playerUpdate(Player source, String event,
			Object eventData) {
		if ((busy) || (currentIndex < 0)
				|| (!source.equals(players[currentIndex]))) {
			return;
		}
		if ((event.equals(DEVICE_AVAILABLE)) || (event.equals(STOPPED))) {
			// currentIndex is cleared before calling play because play ignores a request for the
			// index that is already current.
			int idx = currentIndex;
			currentIndex = -1;
			play(idx, loopCounts[idx]);
		}
	}
}
