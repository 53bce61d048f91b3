/*
 * Runs the first-start sound download end to end. MainActivity asks for DownloadActivity for a
 * result, and the user answers its prompt. The zip is then fetched, unzipped into AppPaths.mp3Dir
 * and deleted, and the result goes back to MainActivity with a down flag. Success stores KEY and
 * keeps the app open. Failure shows a notice and, where checked, leaves KEY unset and finishes
 * MainActivity.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.PrefsHelper;
import local.standin.PlaceholderAudio;
import local.standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The preference DownloadActivity sets once the study sounds are in place.
     */
    private static final String KEY = "default_study_sound_download_v1.0.2";

    @Rule
    public Servers servers = new Servers();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** Runs the download MainActivity asks for, answering its prompt with button, to its end. */
    static Intent download(Activity from, int button) throws InterruptedException {
        // The request MainActivity started for a result, reused so the result can be routed back
        // to it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, request).setup().get();
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        // Waits for either end while the download and unzip run in the background.
        Ui.until(() -> download.isFinishing() || notice() != null);
        if (!download.isFinishing()) {
            // A notice: its OK ends the download.
            Ui.click(notice().getButton(AlertDialog.BUTTON_NEUTRAL));
        }
        assertTrue(download.isFinishing());
        Intent result = shadowOf(download).getResultIntent();
        // Hands the result back as the system would, so MainActivity's result handling runs.
        shadowOf(from).receiveResult(request, shadowOf(download).getResultCode(), result);
        return result;
    }

    private static boolean unzipShown(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unzip progress is told apart from download progress by its message, which starts
            // with the unzip_ing string.
            if (dialog instanceof ProgressDialog && String.valueOf(shadowOf((ProgressDialog) dialog).getMessage())
                    .startsWith(activity.getString(R.string.unzip_ing))) {
                return true;
            }
        }
        return false;
    }

    private static AlertDialog notice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog with a visible neutral button counts, so a notice already closed
        // is not found again.
        return dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE ? dialog : null;
    }

    /** On first start, yes downloads the study sounds into the mp3 folder and it is stored. */
    @Test
    public void firstStartDownloadsStudySounds() throws Exception {
        // Makes a zip named study_v1.0.2.zip holding the listed mp3 entries and gives it to the
        // media server that the download fetches from.
        PlaceholderAudio.zip(servers.media(), "study_v1.0.2.zip", "US01-01.mp3", "ST01-01.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(download(main, AlertDialog.BUTTON_POSITIVE).getBooleanExtra("down", false));
        assertTrue(new File(AppPaths.mp3Dir, "US01-01.mp3").isFile());
        assertTrue(new File(AppPaths.mp3Dir, "ST01-01.mp3").isFile());
        // The zip is removed after unzipping, leaving only its entries.
        assertFalse(new File(AppPaths.mp3Dir, "study_v1.0.2.zip").exists());
        assertTrue(PrefsHelper.getBoolean(main, KEY, false));
        assertFalse(main.isFinishing());
    }

    /** Unzipping ends while the user is asked whether to cancel; their no still ends in success. */
    @Test
    public void unzipEndingDuringCancelQuestionSucceedsOnNo() throws Exception {
        PlaceholderAudio.zip(servers.media(), "study_v1.0.2.zip", "US01-01.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, request).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Steps the looper one task at a time, sleeping while it is idle so the background threads
        // can work, until the unzip dialog appears. The 400 rounds bound the sleeping to 400 * 50
        // ms = 20 s.
        for (int i = 0; i < 400 && !unzipShown(main); i++) {
            if (looper.isIdle()) {
                Thread.sleep(50);
            } else {
                looper.runOneTask();
            }
        }
        // Cancelling the unzip dialog asks whether to cancel, while the unzip keeps running and
        // removes the zip with the question still open.
        ShadowDialog.getLatestDialog().cancel();
        Ui.until(() -> !new File(AppPaths.mp3Dir, "study_v1.0.2.zip").exists());
        // Ui.answer taps no on the open question and returns its message, checked to be the cancel
        // question.
        assertEquals(main.getString(R.string.unzip_cancel_ask), Ui.answer(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(download.isFinishing());
        assertTrue(shadowOf(download).getResultIntent().getBooleanExtra("down", false));
    }

    /** The download's failures: a file the server lacks and no server end in the retry notice, unzipping nothing; no network in its notice; and no. All close the app. */
    @Test
    public void missingFileOrNoClosesTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The media server has no zip in this test, so the fetch fails and the result reads not
        // done.
        assertFalse(download(main, AlertDialog.BUTTON_POSITIVE).getBooleanExtra("down", true));
        assertEquals(main.getString(R.string.download_retry_plz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(new File(AppPaths.mp3Dir, "study_v1.0.2.zip").exists());
        assertFalse(PrefsHelper.getBoolean(main, KEY, true));
        assertTrue(main.isFinishing());

        // From here the servers no longer answer, so the fetch fails before any unzip starts.
        StandIns.stop();
        MainActivity noServer = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(download(noServer, AlertDialog.BUTTON_POSITIVE).getBooleanExtra("down", true));
        assertEquals(main.getString(R.string.download_retry_plz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(unzipShown(main));

        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        // Reports the mobile network as disconnected, so the download ends with the network_error
        // notice.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(download(offline, AlertDialog.BUTTON_POSITIVE).getBooleanExtra("down", true));
        assertEquals(main.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(offline.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declining the prompt also returns down false and closes the app.
        assertFalse(download(again, AlertDialog.BUTTON_NEGATIVE).getBooleanExtra("down", true));
        assertTrue(again.isFinishing());
    }
}
