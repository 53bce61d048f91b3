package com.pelmera.etsvoca2;

import static com.pelmera.etsvoca2.Ui.answer;
import static com.pelmera.etsvoca2.Ui.play;
import static com.pelmera.etsvoca2.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        PrefsHelper.putBoolean(context, "auth_result_key", true);
    }

    /** TestActivity for the day, as the day lists open it. */
    private TestActivity test(int day) {
        Intent intent = new Intent(context, TestActivity.class).putExtra("select_type", 1)
                .putExtra("day", day);
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    /** The day's words in shuffled pages of four; matching every pair scores 100. */
    @Test
    public void matchingEveryPairScoresFullMarks() {
        TestActivity test = test(3);
        assertEquals("1/10", text(test, R.id.txtLabel));
        List<String> shown = play(test, false);
        assertEquals(40, shown.size());
        assertEquals(40, new HashSet<String>(shown).size());
        // Day 3 holds word81 to word120: unshuffled, page p would hold four of them in a row.
        boolean dayOrder = true;
        for (int i = 0; i < shown.size(); i++) {
            dayOrder &= (Integer.parseInt(shown.get(i).substring(4)) - 81) / 4 == i / 4;
        }
        assertFalse(dayOrder);
        assertEquals("Test가 완료 되었습니다.\n최종 점수 100점", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(test.isFinishing());
    }

    /** A wrong pair stays on the page and counts: 40 right of 41 answers give 97. */
    @Test
    public void aMissStaysAndLowersTheScore() {
        assertEquals(40, play(test(5), true).size());
        assertEquals("Test가 완료 되었습니다.\n최종 점수 97점", answer(AlertDialog.BUTTON_POSITIVE));
    }
}
