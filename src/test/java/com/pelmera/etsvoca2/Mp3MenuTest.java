/*
 * Walks the MP3 version menu end to end under Robolectric. A zip is placed on the Servers rule's
 * media server, and a row click starts the download into that version's folder. The same row then
 * opens Mp3ListActivity, and the row's button deletes the files after a confirm. The selected
 * state of each row's button follows the stored per-version flag, which the test reads back
 * through PrefsHelper. setUp stores the authorisation flag so the MP3 button opens the menu rather
 * than the serial screen, and it also marks the default sound as downloaded.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.PrefsHelper;
import local.standin.PlaceholderAudio;

@RunWith(RobolectricTestRunner.class)
public class Mp3MenuTest {
    @Rule
    public Servers servers = new Servers();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "auth_result_key", true);
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "default_study_sound_download_v1.0.2", true);
    }

    private static View button(ListView list, int row) {
        // Rows are laid out only when the main looper runs, so it is idled before getChildAt.
        // After a change of state this also redraws the rows, so isSelected reflects the new flag.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(row).findViewById(R.id.btnDownload);
    }

    /** A missing version downloads into its folder, then its row opens the list; delete asks, removes its files and clears it; a stored version whose folder is gone lists nothing. */
    @Test
    public void versionDownloadsOpensAndDeletes() throws Exception {
        // b.mp3 is zipped first, so A.mp3 heading the list later shows that the list is not in zip
        // order.
        PlaceholderAudio.zip(servers.media(), "Version2_v1.0.2.zip", "b.mp3", "A.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.btnMp3));
        Mp3MenuActivity menu = Robolectric.buildActivity(Mp3MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        // Four version rows. Row 1 is the second version: its files land in mp3Dir2 and its flag
        // is mp3_ver2_download.
        assertEquals(4, list.getCount());
        assertFalse(button(list, 1).isSelected());

        shadowOf(list).performItemClick(1);
        // The returned intent carries "down" true once the download has finished.
        assertTrue(DownloadTest.download(menu, AlertDialog.BUTTON_POSITIVE).getBooleanExtra("down", false));
        assertTrue(new File(AppPaths.mp3Dir2, "A.mp3").isFile());
        assertTrue(PrefsHelper.getBoolean(menu, "mp3_ver2_download", false));
        assertTrue(button(list, 1).isSelected());

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(menu).getNextStartedActivity();
        // Row 1 maps to mp3_index 2: the version index counts from one while list rows count from
        // zero.
        assertEquals(2, open.getIntExtra("mp3_index", 0));
        Mp3ListActivity files = Robolectric.buildActivity(Mp3ListActivity.class, open).setup().get();
        ListView names = files.findViewById(R.id.listView);
        // Both files from the zip are listed.
        assertEquals(2, names.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A.mp3", ((TextView) names.getChildAt(0).findViewById(R.id.txtFile)).getText().toString());

        // On a downloaded version the row's button offers delete instead of download.
        Ui.click(button(list, 1));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("선택하신 MP3 파일을 삭제하시겠습니까?", shadowOf(ask).getMessage());
        Ui.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(PrefsHelper.getBoolean(menu, "mp3_ver2_download", true));
        assertFalse(button(list, 1).isSelected());
        assertFalse(new File(AppPaths.mp3Dir2, "A.mp3").exists());
        // Delete removes the files, but the version folder itself stays.
        assertTrue(new File(AppPaths.mp3Dir2).isDirectory());

        // A version stored as downloaded whose folder is gone opens an empty list.
        PrefsHelper.putBoolean(menu, "mp3_ver3_download", true);
        // Only the folder is removed while the flag stays true. The row therefore opens the list
        // instead of offering a download, and the list comes up empty.
        DownloadActivity.deleteRecursive(new File(AppPaths.mp3Dir3));
        // Row 2 is the third version, matching mp3_ver3_download and mp3Dir3.
        shadowOf(list).performItemClick(2);
        Mp3ListActivity gone = Robolectric.buildActivity(Mp3ListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ListView) gone.findViewById(R.id.listView)).getCount());
    }
}
