package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.lorrelin.database.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** With no update server answering, the splash goes on to the main menu. */
    @Test
    public void splashGoesOnToMainMenuWithoutUpdateServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        assertEquals(1, manager.getNotificationChannels().size());

        // The version check runs on its own thread; the main looper then runs its answer and the
        // 3 s wait.
        Ui.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(new File(AppPaths.mp3Dir1).isDirectory());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.btnStudy));
        // On a first start the sounds are not there yet, so the download is asked for.
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
