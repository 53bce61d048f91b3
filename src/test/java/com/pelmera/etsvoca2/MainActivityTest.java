/*
 * Drives MainActivity's menu under Robolectric. Each button click is read back as the next started
 * intent, whose target is then built to check that it does not finish at once. Preference keys
 * written through PrefsHelper decide which screen a button opens. A second test marks the sound as
 * downloaded while deleting its folder, and checks that startup asks for DownloadActivity for a
 * result.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** Starts the screen the button opens, and checks that it comes up. */
    private Intent open(MainActivity main, int button, Class<? extends Activity> expected) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Class names are compared because the intent's component names its target as a string; a
        // button wired to the wrong screen fails here before any screen is built.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        // A screen that finishes during its own setup, for example one that rejects the intent,
        // fails here.
        assertFalse(screen.isFinishing());
        return intent;
    }

    /** Each main-menu button opens its screen; MP3 asks for the serial until authorised. */
    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pops the activity MainActivity starts for a result while it is being set up, so it is
        // not taken for a button's screen below.
        shadowOf(main).getNextStartedActivityForResult();

        open(main, R.id.btnStudy, StudyMenuActivity2.class);
        open(main, R.id.btnPush, PushSettingActivity.class);
        open(main, R.id.btnMyword, MywordActivity.class);
        // Without the stored authorisation flag the MP3 button leads to the serial screen instead
        // of the MP3 menu.
        open(main, R.id.btnMp3, AuthActivity2.class);
        open(main, R.id.btnSetting, SettingActivity.class);
        open(main, R.id.btnInfo, InfoActivity.class);

        // Storing the flag under the key the menu reads switches the same button over to
        // Mp3MenuActivity.
        PrefsHelper.putBoolean(main, "auth_result_key", true);
        open(main, R.id.btnMp3, Mp3MenuActivity.class);
    }

    /** A stored download whose sound folder is gone asks for the download again. */
    @Test
    public void missingSoundFolderAsksAgain() {
        // initPaths fills AppPaths from the application context; mp3Dir is read right after.
        AppPaths.initPaths(RuntimeEnvironment.getApplication());
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "default_study_sound_download_v1.0.2", true);
        // The stored flag says the download happened, so only the files on disk are out of step.
        DownloadActivity.deleteRecursive(new File(AppPaths.mp3Dir));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs during setup, so the started-for-result intent is there without any
        // click.
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
