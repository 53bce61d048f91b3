/*
 * Shows a modal audio player that plays a list of files one at a time through the shared
 * MediaPlayerManager. The list, display names and title are static, so setFilePaths,
 * setDisplayNames and setTitleText must be called before the dialog is constructed, because the
 * constructor reads the title and calls playCurrent at once. playCurrent either resumes after a
 * pause or loads the file at currentIndex, then restarts a Timer whose PlayTickTask calls
 * updateProgress every second. The paused flag, the timer and the play button's selected state are
 * kept in step by each path that pauses, stops or changes track, and playback stops when the
 * dialog stops or is backed out of.
 */
package kr.co.lorrelin.study.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmera.etsvoca2.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.lorrelin.helper.MediaPlayerManager;

public class PlayerDialog extends Dialog implements View.OnClickListener  {
	/**
	 * Shared by every instance; filled by setFilePaths and indexed by currentIndex.
	 */
	private static ArrayList<String> filePaths = new ArrayList<String>();
	private static ArrayList<String> displayNames = new ArrayList<String>();
	
	private static String titleText;

	private ImageView closeButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView playButton;
	private ImageView repeatButton;
	private TextView titleView;
	private TextView fileNameView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;

	private Timer timer;
	/**
	 * The seek bar value the user dragged to; it is applied only when the drag ends.
	 */
	private int seekPosition = 0;
	/**
	 * Index into filePaths and displayNames of the current track; the arrow buttons wrap around,
	 * but completion does not.
	 */
	private int currentIndex = 0;
	private Context context;
	/**
	 * True after a pause, which tells playCurrent to resume the same track instead of reloading
	 * it.
	 */
	private boolean paused = false;
	private boolean repeatEnabled = false;

	public PlayerDialog(Context context) {
		super(context);

		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_player);

		closeButton = (ImageView) findViewById(R.id.btnClose);
		prevButton = (ImageView) findViewById(R.id.btnLeft);
		nextButton = (ImageView) findViewById(R.id.btnRight);
		playButton = (ImageView) findViewById(R.id.btnPlay);
		repeatButton = (ImageView) findViewById(R.id.btn_recursive);

		closeButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txtTitle);
		fileNameView = (TextView) findViewById(R.id.txtFile);
		currentTimeView = (TextView) findViewById(R.id.txtCurrentTime);
		totalTimeView = (TextView) findViewById(R.id.txtTotalTime);
		seekBar = (SeekBar) findViewById(R.id.playSeekbar);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Calls to setProgress from updateProgress are ignored, so only a drag changes the
				// target.
				if (fromUser) {
					seekPosition = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Pause while the user drags the seek bar
				paused = true;
				MediaPlayerManager.getInstance(PlayerDialog.this.context).pause();
				playButton.setSelected(false);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				MediaPlayerManager.getInstance(PlayerDialog.this.context).seekTo(seekPosition);
				int currentPos = MediaPlayerManager.getInstance(PlayerDialog.this.context)
						.getPosition();
				currentTimeView.setText(formatTime(currentPos));
				// paused was set in onStartTrackingTouch, so this resumes from the seeked position
				// rather than reloading the file.
				playCurrent();
			}
		});

		titleView.setText(titleText);
		playCurrent();
	}

	/**
	 * Splits the value into value/60 and value%60 with a two-digit remainder; for example, 125
	 * gives "2:05" and 59 gives "0:59".
	 */
	private String formatTime(int duration) {
		int min = duration / 60;
		int sec = duration % 60;
		return String.format("%d:%02d", min, sec);
	}

	public static void setTitleText(String title) {
		titleText = title;
	}

	public static void setFilePaths(ArrayList<String> filePaths) {
		// Clears the list, then copies in the caller's entries, so later changes to the argument
		// list do not reach the shared list.
		PlayerDialog.filePaths.removeAll(PlayerDialog.filePaths);
		PlayerDialog.filePaths.addAll(filePaths);
	}
	
	/**
	 * Indexed with the same currentIndex as filePaths, so it needs at least as many entries.
	 */
	public static void setDisplayNames(ArrayList<String> displayNames) {
		PlayerDialog.displayNames.removeAll(PlayerDialog.displayNames);
		PlayerDialog.displayNames.addAll(displayNames);
	}

	/**
	 * Enables both arrows, then disables next on the last index and previous on index 0; with a
	 * single file, both arrows end up disabled.
	 */
	private void updateButtons() {
		nextButton.setBackgroundResource(R.drawable.btn_dialog_right);
		prevButton.setBackgroundResource(R.drawable.btn_dialog_left);
		nextButton.setEnabled(true);
		prevButton.setEnabled(true);

		if (currentIndex == filePaths.size() - 1) {
			nextButton.setBackgroundResource(R.drawable.player_btn_next_disable);
			nextButton.setEnabled(false);
		}
		if (currentIndex == 0) {
			prevButton.setBackgroundResource(R.drawable.player_btn_previous_disable);
			prevButton.setEnabled(false);
		}
	}

	private void playCurrent() {
		updateButtons();
		// Selected means playing; btnPlay uses this state to choose between pause and play.
		playButton.setSelected(true);

		if (paused) {
			// Continue the paused track
			paused = false;
			MediaPlayerManager.getInstance(context).resume();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new PlayTickTask(), 1000, 1000);
		} else {
			// With no file at this index, nothing is loaded and no timer starts, though the play
			// button stays selected.
			if (currentIndex >= filePaths.size())
				return;

			fileNameView.setText(displayNames.get(currentIndex));
			// Pauses whatever is playing before the next file is handed to play.
			MediaPlayerManager.getInstance(PlayerDialog.this.context).pause();
			MediaPlayerManager.getInstance(PlayerDialog.this.context).play(filePaths.get(currentIndex), new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Move on to the next file when one finishes
					currentIndex++;
					// Stops after the last file, which stays current; there is no wrap-around on
					// completion.
					if (currentIndex < filePaths.size())
						playCurrent();
					else {
						// Steps back so currentIndex again names the last file, which
						// updateButtons and the arrow buttons expect.
						currentIndex--;
						stopPlayback();
					}
				}
			});

			int currentPos = MediaPlayerManager.getInstance(context).getPosition();
			int duration = MediaPlayerManager.getInstance(context).getDuration();
			// Progress and max share the units of getPosition and getDuration, so the bar's range
			// covers the whole track.
			seekBar.setProgress(currentPos);
			seekBar.setMax(duration);

			currentTimeView.setText(formatTime(currentPos));
			totalTimeView.setText(formatTime(duration));

			// The old timer is cancelled before a new one is made, so only one tick task runs at a
			// time.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new PlayTickTask(), 1000, 1000);
		}

	}

	/**
	 * Clears paused so the next playCurrent reloads the file from the start; it can be called
	 * repeatedly because the timer is null-checked.
	 */
	public void stopPlayback() {
		paused = false;
		MediaPlayerManager.getInstance(context).stop();
		playButton.setSelected(false);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sets looping to the opposite of its argument and updates the icon; onClick passes the
	 * current repeatEnabled, so each tap toggles it.
	 */
	public void setRepeat(boolean repeat) {
		if (repeat) {
			this.repeatEnabled = false;
			MediaPlayerManager.getInstance(context).setLooping(false);
			repeatButton.setImageResource(R.drawable.player_btn_replay_disable);
		} else {
			this.repeatEnabled = true;
			MediaPlayerManager.getInstance(context).setLooping(true);
			repeatButton.setImageResource(R.drawable.player_btn_replay);
		}
	}

	public void pausePlayback() {
		// Does nothing when playback is already paused, so a second call leaves the player alone.
		if (paused == false) {
			paused = true;
			MediaPlayerManager.getInstance(context).pause();
			playButton.setSelected(false);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	// Refreshes the seek bar and elapsed time once per second
	private class PlayTickTask extends TimerTask {
		@Override
		public void run() {
			updateProgress();
		}
	}

	/**
	 * Runs on the Timer thread, and the time text is posted to the UI thread, so context must be
	 * an Activity or the cast throws ClassCastException.
	 */
	public void updateProgress() {
		final int position = MediaPlayerManager.getInstance(PlayerDialog.this.context).getPosition();
		seekBar.setProgress(position);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentTimeView.setText(formatTime(position));
			}
		});
	}

	@Override
	protected void onStop() {
		// However the dialog is closed (outside touch, dismiss), audio and the timer stop with it.
		stopPlayback();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		stopPlayback();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Goes through onBackPressed so that playback stops before the dialog closes.
		case R.id.btnClose:
			onBackPressed();

			break;

		case R.id.btnLeft:
			// Going back from index 0 wraps to the last file; each branch clears paused and the
			// timer so that playCurrent loads the new file fresh.
			currentIndex--;
			if (currentIndex >= 0) {
				paused = false;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else {
				// Wrap around to the last file
				currentIndex = filePaths.size() - 1;
				if (currentIndex < filePaths.size()) {
					paused = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {
					return;
				}
			}
			
			playCurrent();
			break;

		case R.id.btnRight:
			// Going past the last file wraps to index 0; with an empty list, it returns without
			// playing.
			currentIndex++;
			if (currentIndex < filePaths.size()) {
				paused = false;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else {
				// Wrap around to the first file
				currentIndex = 0;
				if (currentIndex < filePaths.size()) {
					paused = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {
					return;
				}
			}
			
			playCurrent();
			break;

		case R.id.btnPlay:
			if (playButton.isSelected()) {
				pausePlayback();
			} else {
				playCurrent();
			}
			break;

		case R.id.btn_recursive:
			setRepeat(repeatEnabled);
			break;
		}

	}
}
