package com.pelmera.etsvoca2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.lorrelin.database.AppPaths;
import local.standin.PlaceholderAudio;
import local.standin.StandIns;

/**
 * Starts the app as a user does, under Robolectric, with the stand-in servers: the launcher
 * activity, then each screen it opens, printing what each shows, and on a first start answers the
 * sound download's prompt with yes. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // The outside servers' stand-ins, the media server on placeholder audio zips.
        StandIns.start(PlaceholderAudio.write(new File("target/standin-media")));
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            ShadowActivity splash = shadowOf(activity);
            Ui.until(() -> splash.peekNextStartedActivity() != null);
            activity = Robolectric.buildActivity(MainActivity.class, splash.getNextStartedActivity()).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                System.out.println("It opens: " + next.getComponent().getShortClassName() + ", answered yes");
                Intent result = DownloadTest.download(activity, AlertDialog.BUTTON_POSITIVE);
                System.out.println("Downloaded: " + result.getBooleanExtra("down", false) + ", "
                        + new File(AppPaths.mp3Dir).list().length + " entries in " + AppPaths.mp3Dir);
            }
        } finally {
            StandIns.stop();
        }
    }
}
