package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import local.standin.StandIns;
import local.standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SplashNoticeTest {
    @Rule
    public Servers servers = new Servers();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Builds a record with the given app version and a single notice id mapped to its message and
     * stores it under "0065"; it is returned so a caller can set more fields, as the old-system
     * case does with osverMin.
     */
    private static UpdateServer.Record notice(String appver, String id, String message) {
        UpdateServer.Record record = new UpdateServer.Record();
        record.appver = appver;
        record.notices.put(id, message);
        StandIns.update.put("0065", record);
        return record;
    }

    /**
     * The latest shown dialog is polled until one exists, so a dialog from an earlier splash must
     * be cleared first (start does this).
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * peekNextStartedActivity waits without taking the intent; getNextStartedActivity then takes
     * it for the class check.
     */
    private static void assertGoesOnToMain(SplashActivity splash) throws InterruptedException {
        Ui.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update notice (0005) offers update and later; update opens the manifest's store. */
    @Test
    public void updateNoticeOpensStore() throws Exception {
        // "1.0.3" serves as the newer version; with "1.0.2" the same 0005 notice shows no dialog
        // at all.
        notice("1.0.3", "0005", "A new version is out.");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("A new version is out.", shadowOf(dialog).getMessage());
        assertEquals("업데이트", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("나중에", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is built from the app's package name.
        assertEquals("market://details?id=com.pelmera.etsvoca2", store.getDataString());
        // Back from the store, the start goes on.
        shadowOf(splash).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertGoesOnToMain(splash);
    }

    /**
     * Resetting the dialog shadow first makes awaitDialog wait for this splash's dialog, not the
     * one left by the previous case.
     */
    private static SplashActivity start(String appver, String id) {
        ShadowAlertDialog.reset();
        notice(appver, id, "Notice " + id);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The notice types: 0005's later and 0003 go on, 0004 finishes, 0006 opens the store and finishes; 0005 waits for a newer app; an old system gets a toast instead. */
    @Test
    public void noticeTypesGiveTheirButtons() throws Exception {
        SplashActivity later = start("1.0.3", "0005");
        Ui.click(awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertGoesOnToMain(later);

        SplashActivity goesOn = start("1.0.3", "0003");
        AlertDialog dialog = awaitDialog();
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertGoesOnToMain(goesOn);

        SplashActivity closed = start("1.0.3", "0004");
        dialog = awaitDialog();
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // 0004's only button finishes the splash instead of going on.
        assertTrue(closed.isFinishing());

        SplashActivity forced = start("1.0.3", "0006");
        dialog = awaitDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // 0006 opens the same store address and also finishes, with no later button.
        assertEquals("market://details?id=com.pelmera.etsvoca2", shadowOf(forced).getNextStartedActivity().getDataString());
        assertTrue(forced.isFinishing());

        SplashActivity current = start("1.0.2", "0005");
        assertGoesOnToMain(current);
        // Null only because start reset the shadow and this splash showed nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A system older than osver_min: a toast, no notice, and the start goes on.
        notice("1.0.3", "0004", "Notice 0004").osverMin = "99";
        SplashActivity oldSystem = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertGoesOnToMain(oldSystem);
        assertTrue(ShadowToast.showedToast("최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다."));
        // Still null: no dialog has shown since start reset the shadow for the previous case.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
