/*
 * Plays one MIDI resource at a time through a single static MidiPlayer. load closes the previous
 * instance's player and creates a new one that listens to its own events. Only playerUpdate
 * changes the playing flag, so play and stop act on state that the host reports back. On
 * endOfMedia the player restarts when the last play asked for looping. Every exception from the
 * media calls is swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {
	private Player player;
	public boolean playing = false;
	private boolean looping = false;
	private static MidiPlayer instance;

	/**
	 * If the resource is missing or creation fails, player stays null, and later calls throw
	 * NullPointerException, which their catch blocks absorb.
	 */
	private MidiPlayer(String midiFile) {
		try {
			this.player = Manager
					.createPlayer(this.getClass().getResourceAsStream(midiFile), "audio/midi");
			this.player.addPlayerListener(this);
		} catch (Exception e) {}
	}

	public static MidiPlayer load(String midiFile) {
		if (instance != null) {
			try {
				instance.player.close();
			} catch (Exception e) {}
		}

		instance = new MidiPlayer(midiFile);
		return instance;
	}

	public final void playerUpdate(Player playerSrc, String eventType, Object eventData) {
		try {
			if (eventType == "started") {
				this.playing = true;
			} else if (eventType == "endOfMedia") {
				this.playing = false;
				this.player.stop();
				if (this.looping) {
					this.player.start();
				}
			} else if (eventType == "stopped" || eventType == "error" || eventType == "deviceUnavailable"
					|| eventType == "closed") {
				this.playing = false;
				this.player.stop();
			}
		} catch (Exception e) {}
	}

	public final void stop() {
		if (this.playing) {
			try {
				this.player.stop();
			} catch (Exception e) {}
		}
	}

	public final void play(boolean loop) {
		this.looping = loop;

		try {
			if (!this.playing) {
				this.player.start();
			}
			// A player that the host closed at its end of media throws IllegalStateException here;
			// like the other calls on the player, that must not end the game loop.
		} catch (Exception e) {}
	}
}
