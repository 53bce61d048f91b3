package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user does on the screens: wait while the app works on its own threads and the main looper,
 * click, swipe, read, answer a dialog, play a test.
 */
final class Ui {
    private static final int[] WORDS = {R.id.btnWord1, R.id.btnWord2, R.id.btnWord3, R.id.btnWord4};
    private static final int[] MEANINGS = {R.id.btnMeaning1, R.id.btnMeaning2, R.id.btnMeaning3,
            R.id.btnMeaning4};

    private Ui() {
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not done in 20 s");
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A horizontal swipe of dx pixels (0: a tap), sent to the view's touch listener. */
    static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
        idle(10);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown dialog's message; button (e.g. AlertDialog.BUTTON_POSITIVE) is then pressed. */
    static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        idle(10);
        return message;
    }

    static Intent started(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Plays a matching test to its end, pairing each word "wordN" with its meaning "뜻 N", and
     * after a miss first when miss is set. Gives the words in the order the pages showed them.
     */
    static List<String> play(Activity test, boolean miss) {
        List<String> shown = new ArrayList<String>();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int pass = 0; pass < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; pass++) {
            for (int word : WORDS) {
                View wordButton = test.findViewById(word);
                String name = text(test, word);
                if (wordButton.getVisibility() != View.VISIBLE) {
                    continue;
                }
                shown.add(name);
                for (int meaning : MEANINGS) {
                    View meaningButton = test.findViewById(meaning);
                    boolean pair = text(test, meaning).equals("뜻 " + name.substring(4));
                    if (meaningButton.getVisibility() == View.VISIBLE && pair != miss) {
                        wordButton.performClick();
                        meaningButton.performClick();
                        assertEquals(miss ? View.VISIBLE : View.INVISIBLE, wordButton.getVisibility());
                        assertEquals(miss ? View.VISIBLE : View.INVISIBLE, meaningButton.getVisibility());
                        assertEquals(!miss, test.findViewById(R.id.imgCorrect).isSelected());
                        idle(1000);
                        if (miss) {
                            miss = false;
                            shown.remove(shown.size() - 1);
                        }
                        break;
                    }
                }
            }
        }
        return shown;
    }
}
