package com.pelmera.etsvoca2;

import static com.pelmera.etsvoca2.Ui.answer;
import static com.pelmera.etsvoca2.Ui.idle;
import static com.pelmera.etsvoca2.Ui.started;
import static com.pelmera.etsvoca2.Ui.swipe;
import static com.pelmera.etsvoca2.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StudyCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Stored after the reset before each test, so every activity built here finds it set.
        PrefsHelper.putBoolean(context, "auth_result_key", true);
    }

    /** StudyActivity for the day, as the day lists open it. */
    private static StudyActivity study(int day) {
        // Extras select_type 1 and the day number, as a day list sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra("select_type", 1).putExtra("day", day);
        return Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
    }

    private static View card(Activity activity) {
        // The flipper's current view is the card that owns the touch listener swipes go to.
        return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    private static int meanings(Activity activity) {
        // The first meaning's visibility stands for the whole meaning block.
        return activity.findViewById(R.id.txtMeaning1).getVisibility();
    }

    /** The flip button, through both halves of the turn. */
    private static void flip(Activity activity) {
        activity.findViewById(R.id.btnFlip).performClick();
        // 1000 ms of looper time lets both halves of the turn finish before texts are read.
        idle(1000);
    }

    /** The words my words lists. */
    private static int myWords() {
        // Built anew on each call so the count reflects the words stored right now.
        MywordActivity list = Robolectric.buildActivity(MywordActivity.class).setup().get();
        return ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** The cards of a day, their meanings after the delay, swipes, flip, and then the test. */
    @Test
    public void studyCardsSwipeFlipAndLeadToTheTest() {
        StudyActivity study = study(3);
        assertEquals("Day 03", text(study, R.id.txtNaviTitle));
        assertEquals("word81", text(study, R.id.txtWord));
        assertEquals("1/40", text(study, R.id.txtIndex));
        // Meanings start hidden; with no time setting they show after 1000 ms.
        assertEquals(View.INVISIBLE, meanings(study));
        idle(1000);
        assertEquals(View.VISIBLE, meanings(study));
        assertEquals("n. 뜻 81", text(study, R.id.txtMeaning1));

        // A negative dx swipes left to the next card, 300 swipes back.
        swipe(card(study), -300);
        assertEquals("word82", text(study, R.id.txtWord));
        assertEquals("2/40", text(study, R.id.txtIndex));
        swipe(card(study), 300);
        assertEquals("word81", text(study, R.id.txtWord));

        flip(study);
        assertEquals("This is a sentence with word81.", text(study, R.id.txtSentence1));
        assertEquals("1/40", text(study, R.id.txtIndex));
        flip(study);
        assertEquals("word81", text(study, R.id.txtWord));

        // The setting button starts SettingActivity; started takes that intent, so the later check
        // reads the TestActivity one.
        study.findViewById(R.id.btn_setting).performClick();
        started(study, SettingActivity.class);
        // From card 1, 39 left swipes reach card 40 and the 40th goes past it, which brings up the
        // end-of-study dialog.
        for (int i = 0; i < 40; i++) {
            swipe(card(study), -300);
        }
        assertEquals("Study가 끝났습니다.\nTest를 시작하시겠습니까?", answer(AlertDialog.BUTTON_POSITIVE));
        // Confirming passes the same day on to TestActivity and finishes the study screen.
        assertEquals(3, started(study, TestActivity.class).getIntExtra("day", 0));
        assertTrue(study.isFinishing());
    }

    /** The bookmark saves a word at once on either face; removing it asks first. */
    @Test
    public void bookmarkSavesAtOnceAndAsksBeforeRemoving() {
        StudyActivity study = study(2);
        // One swipe, so the bookmark lands on the day's second card.
        swipe(card(study), -300);
        study.findViewById(R.id.btnBookmark).performClick();
        assertEquals(1, myWords());

        flip(study);
        // The saved state carries over to the back face.
        assertTrue(study.findViewById(R.id.btnBookmark).isSelected());
        study.findViewById(R.id.btnBookmark).performClick();
        // Declining the removal keeps the word listed.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, myWords());
        study.findViewById(R.id.btnBookmark).performClick();
        assertEquals("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?",
                answer(AlertDialog.BUTTON_POSITIVE));
        assertFalse(study.findViewById(R.id.btnBookmark).isSelected());
        assertEquals(0, myWords());
    }

    /** The reveal delay adds the time setting; in touch mode only a tap reveals the meanings. */
    @Test
    public void meaningsFollowTheTimeSettingOrATap() {
        // With 2000 ms stored, the delay is 1000 + 2000 = 3000 ms: still hidden at 2900, shown by
        // 3100.
        PrefsHelper.putFloat(context, "setting_time_key", 2000f);
        StudyActivity study = study(12);
        assertEquals("Day 12", text(study, R.id.txtNaviTitle));
        idle(2900);
        assertEquals(View.INVISIBLE, meanings(study));
        idle(200);
        assertEquals(View.VISIBLE, meanings(study));

        PrefsHelper.putBoolean(context, "setting_touch_key", true);
        // A new activity, so the touch setting just stored is read.
        study = study(12);
        idle(5000);
        assertEquals(View.INVISIBLE, meanings(study));
        // dx 0 is a tap; in touch mode only this reveals the meanings, which stayed hidden through
        // 5000 ms.
        swipe(card(study), 0);
        assertEquals(View.VISIBLE, meanings(study));
    }

    /** The push card shows the notified word, flips to its back card and back. */
    @Test
    public void pushCardFlipsAndBack() {
        // word_id is passed as a String; the card shows that one word, hence "1/1".
        Intent intent = new Intent(context, PushStudyActivity.class).putExtra("word_id", "45");
        PushStudyActivity push = Robolectric.buildActivity(PushStudyActivity.class, intent).setup().get();
        assertEquals("word45", text(push, R.id.txtWord));
        assertEquals("1/1", text(push, R.id.txtIndex));
        flip(push);
        assertEquals("This is a sentence with word45.", text(push, R.id.txtSentence1));
        flip(push);
        assertEquals("word45", text(push, R.id.txtWord));
    }
}
