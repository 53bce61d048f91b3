/*
 * Plays one audio file at a time through a single lazily created instance; every method is
 * synchronized on it, so calls from several threads run one after another. play releases the old
 * player before building a new one. The looping choice is kept here, so it carries over to each
 * next file.
 */
package kr.co.lorrelin.helper;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One MediaPlayer for the app: playing a file replaces whatever was playing. Positions and
 * durations are in seconds.
 */
public class MediaPlayerManager {
	private static MediaPlayerManager instance = null;

	private MediaPlayer player = null;
	/**
	 * Remembered apart from the player, so setLooping called before play still applies to the file
	 * played next.
	 */
	private boolean looping = false;

	private MediaPlayerManager() {
	}

	public static synchronized MediaPlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new MediaPlayerManager();
		}
		return instance;
	}

	public synchronized void play(String path, MediaPlayer.OnCompletionListener listener) {
		stop();
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(listener);
			player.setLooping(looping);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the half-built player is released and cleared, so getPosition and
			// getDuration then return 0.
			stop();
		}
	}

	public synchronized void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			player.release();
			player = null;
		}
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void resume() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public synchronized void seekTo(int seconds) {
		if (player != null) {
			player.seekTo(seconds * 1000);
		}
	}

	public synchronized int getPosition() {
		// Milliseconds are divided down with truncation: at 2999 ms the position reads 2.
		return player == null ? 0 : player.getCurrentPosition() / 1000;
	}

	public synchronized int getDuration() {
		return player == null ? 0 : player.getDuration() / 1000;
	}

	public synchronized void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}
}
