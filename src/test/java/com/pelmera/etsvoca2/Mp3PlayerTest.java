/*
 * Exercises Mp3ListActivity and its player dialog under Robolectric with three empty files in
 * mp3Dir2, each registered with ShadowMediaPlayer as 125 s long. List rows are read by asking the
 * adapter for fresh views. The live MediaPlayer is pulled by reflection from MediaPlayerManager's
 * private player field, which reads null once playback is released. Time is driven in two ways:
 * idleFor advances the looper clock the shadow player runs on, while assertTick also sleeps in
 * real time until the once-a-second tick updates the label. Mark order, wrap-around of next and
 * previous, seeking, looping, completion and closing are all checked against that player.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.MediaPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class Mp3PlayerTest {
    private Mp3ListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        AppPaths.initPaths(RuntimeEnvironment.getApplication());
        // The names mix case and are out of order, so listing them as day01, Day02, Day03 shows a
        // name sort that ignores case.
        for (String name : new String[] {"Day02.mp3", "day01.mp3", "Day03.mp3"}) {
            File file = new File(AppPaths.mp3Dir2, name);
            // An empty file is enough because the shadow player never decodes it; addMediaInfo
            // supplies its length.
            file.createNewFile();
            // MediaInfo(125000, 0) means a 125 000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(125000, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3ListActivity.class);
        // Index 2 selects mp3Dir2, the folder the files were put in.
        intent.putExtra("mp3_index", 2);
        activity = Robolectric.buildActivity(Mp3ListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listView);
    }

    private String row(int i) {
        // getView with a null convert view builds a new row from the adapter's current state, so
        // the result does not depend on what the ListView has laid out.
        return (String) ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtFile)).getText();
    }

    private boolean marked(int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.imgSelect).isSelected();
    }

    private MediaPlayer player() throws Exception {
        // The field is read by name, so renaming it in MediaPlayerManager makes this helper throw
        // NoSuchFieldException.
        Field field = MediaPlayerManager.class.getDeclaredField("player");
        field.setAccessible(true);
        // getInstance(activity) has to return the manager the dialog uses for this to be the
        // playing player.
        return (MediaPlayer) field.get(MediaPlayerManager.getInstance(activity));
    }

    /** Waits (real time) for the player's once-a-second tick to show the given time. */
    private static void assertTick(TextView time, String expected) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s in all. Each round idles the looper so posted tick
        // updates run, and the loop stops early once the text matches.
        for (int i = 0; i < 100 && !time.getText().toString().equals(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted again after the loop so that a timeout reports the last text shown.
        assertEquals(expected, time.getText().toString());
    }

    /** List, marks, all / cancel, the notice, then the player's controls. */
    @Test
    public void listAndPlayer() throws Exception {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("day01.mp3", row(0));
        assertEquals("Day02.mp3", row(1));
        assertEquals("Day03.mp3", row(2));

        // Play with nothing marked shows an alert instead of the player.
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        activity.findViewById(R.id.btnAll).performClick();
        assertTrue(marked(0) && marked(1) && marked(2));
        activity.findViewById(R.id.btnCancel).performClick();
        assertFalse(marked(0) || marked(1) || marked(2));
        // Each click toggles a mark: row 1 on, row 2 on, row 1 off leaves only row 2, and then row
        // 0 is added.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        assertTrue(marked(2));
        assertFalse(marked(1));
        shadowOf(list).performItemClick(0);

        activity.findViewById(R.id.btnPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView file = dialog.findViewById(R.id.txtFile);
        // Playback starts on Day03.mp3 although row 0 is earlier in the list, so the play order
        // follows click order: row 2, then row 0.
        assertEquals("Day03.mp3", file.getText().toString());
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(new File(AppPaths.mp3Dir2, "Day03.mp3").getAbsolutePath()),
                shadowOf(player()).getDataSource());
        // 125 000 ms is 125 s, which is 2 min 5 s and is shown as 2:05. The seek bar counts whole
        // seconds, hence a max of 125.
        assertEquals("2:05", ((TextView) dialog.findViewById(R.id.txtTotalTime)).getText().toString());
        SeekBar seekBar = dialog.findViewById(R.id.playSeekbar);
        assertEquals(125, seekBar.getMax());

        // With two files queued, next from Day03 gives day01, next again wraps back to Day03, and
        // previous from there gives day01.
        dialog.findViewById(R.id.btnRight).performClick();
        assertEquals("day01.mp3", file.getText().toString());
        dialog.findViewById(R.id.btnRight).performClick();
        assertEquals("Day03.mp3", file.getText().toString());
        dialog.findViewById(R.id.btnLeft).performClick();
        assertEquals("day01.mp3", file.getText().toString());

        // The dialog's play button toggles between pause and resume.
        dialog.findViewById(R.id.btnPlay).performClick();
        assertFalse(player().isPlaying());
        dialog.findViewById(R.id.btnPlay).performClick();
        assertTrue(player().isPlaying());

        // The player's clock moves 3 s; the once-a-second tick shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView time = dialog.findViewById(R.id.txtCurrentTime);
        // 3 000 ms is shown as 0:03, and the seek bar holds 3.
        assertTick(time, "0:03");
        assertEquals(3, seekBar.getProgress());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses the player.
        drag.onStartTrackingTouch(seekBar);
        assertFalse(player().isPlaying());
        // fromUser true marks this as a user drag; 70 is in seconds, as on the bar.
        drag.onProgressChanged(seekBar, 70, true);
        // Releasing the thumb seeks and resumes. Idling runs the posted work before the position
        // is read.
        drag.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // 70 000 ms / 1000 gives 70 s, the dragged value.
        assertEquals(70, player().getCurrentPosition() / 1000);
        assertTrue(player().isPlaying());
        // 70 s is 1 min 10 s, shown as 1:10.
        assertTick(time, "1:10");
        assertEquals(70, seekBar.getProgress());

        // The repeat button toggles looping on the current player.
        dialog.findViewById(R.id.btn_recursive).performClick();
        assertTrue(player().isLooping());
        dialog.findViewById(R.id.btn_recursive).performClick();
        assertFalse(player().isLooping());

        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        // Closing releases the player, and the manager's field reads null.
        assertEquals(null, player());
    }

    /**
     * A finished file gives way to the next and the last one ends the run; after a pause, next at
     * the end and previous at the start play the file they wrap to. After the end, play starts the
     * last file again, and a dialog closed from outside stops it.
     */
    @Test
    public void completionAndWrapAfterPause() throws Exception {
        // All three are marked, and they play in list order: day01, Day02, Day03.
        activity.findViewById(R.id.btnAll).performClick();
        activity.findViewById(R.id.btnPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView file = dialog.findViewById(R.id.txtFile);
        // 126 s is one second past the 125 s length, so completion has fired and the next file is
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals("Day02.mp3", file.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals("Day03.mp3", file.getText().toString());

        // Pausing first checks that next and previous from a paused player still start the file
        // they wrap to.
        dialog.findViewById(R.id.btnPlay).performClick();
        dialog.findViewById(R.id.btnRight).performClick();
        assertEquals("day01.mp3", file.getText().toString());
        // The data source changes as well, not only the label.
        assertEquals(DataSource.toDataSource(new File(AppPaths.mp3Dir2, "day01.mp3").getAbsolutePath()),
                shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        dialog.findViewById(R.id.btnPlay).performClick();
        dialog.findViewById(R.id.btnLeft).performClick();
        assertEquals("Day03.mp3", file.getText().toString());
        assertTrue(player().isPlaying());

        // Completing the last file ends the run: the label stays, the player is released and the
        // play button shows as stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals("Day03.mp3", file.getText().toString());
        assertEquals(null, player());
        assertFalse(dialog.findViewById(R.id.btnPlay).isSelected());
        // Play after the end starts the last shown file again.
        dialog.findViewById(R.id.btnPlay).performClick();
        assertTrue(player().isPlaying());
        // cancel() closes the dialog without its close button and must still release the player.
        dialog.cancel();
        assertEquals(null, player());
    }
}
