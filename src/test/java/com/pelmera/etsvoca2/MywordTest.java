/*
 * Checks the saved-word list in MywordActivity under Robolectric, with words bookmarked straight
 * into WordDatabase the way a study card does. Rows are read through fresh adapter views. Clicks
 * on rows toggle a mark that the Study, Test, All, Cancel and Delete buttons act on. Study and
 * Test are built from the intents they start, and the test is played through with Ui.play so the
 * words it showed can be compared. A second test checks that a selection of 160 words reaches the
 * test with each word once.
 */
package com.pelmera.etsvoca2;

import static com.pelmera.etsvoca2.Ui.answer;
import static com.pelmera.etsvoca2.Ui.play;
import static com.pelmera.etsvoca2.Ui.started;
import static com.pelmera.etsvoca2.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lorrelin.database.WordDatabase;

@RunWith(RobolectricTestRunner.class)
public class MywordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** Bookmarks words of a day as a study card does: a progress row, then saved. */
    private void save(int day, int from, int to) {
        // The range is inclusive: save(2, 1, 3) bookmarks words 1, 2 and 3 of day 2.
        for (int no = from; no <= to; no++) {
            WordDatabase.getInstance(context).insertProgress(day, no, 0);
            WordDatabase.getInstance(context).updateSaved(day, no, 1);
        }
    }

    private static String row(ListView list, int position, int id) {
        // A null convert view makes the adapter build the row from current data, independent of
        // what the ListView has laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static boolean selected(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.imgSelect).isSelected();
    }

    /** Saved words; select, all, cancel; Study and Test on the selection; delete asks. */
    @Test
    public void myWordsStudyTestAndDeleteTheSelection() {
        save(2, 1, 3);
        MywordActivity my = Robolectric.buildActivity(MywordActivity.class).setup().get();
        ListView list = my.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Days hold 40 words each, so word n of day d is word(40·(d−1)+n); day 2, word 1 gives
        // 40+1 = word41.
        assertEquals("word41", row(list, 0, R.id.txtWord));
        assertEquals("Day 2", row(list, 0, R.id.txtDay));
        my.findViewById(R.id.btnTest).performClick();
        // Test with nothing marked shows an alert instead of starting a screen; answer returns
        // that alert's message.
        assertEquals("선택된 단어가 없습니다.", answer(AlertDialog.BUTTON_POSITIVE));

        // The arguments are view, position and id. Rows 0 and 2 are marked and row 1 stays
        // unmarked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertTrue(selected(list, 0) && !selected(list, 1) && selected(list, 2));
        my.findViewById(R.id.btnStudy).performClick();
        Intent note = started(my, StudyActivity.class);
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, note).setup().get();
        assertEquals("나만의 단어장", text(study, R.id.txtNaviTitle));
        // Two words are marked, so the study card reads 1/2.
        assertEquals("1/2", text(study, R.id.txtIndex));
        my.findViewById(R.id.btnTest).performClick();
        note = started(my, TestActivity.class);
        List<String> shown = play(Robolectric.buildActivity(TestActivity.class, note).setup().get(), false);
        // Marked rows 0 and 2 are word41 and word43. They are compared as sets because the test
        // shows its words in its own order.
        assertEquals(new HashSet<String>(Arrays.asList("word41", "word43")), new HashSet<String>(shown));
        assertEquals("Test가 완료 되었습니다.\n최종 점수 100점", answer(AlertDialog.BUTTON_POSITIVE));

        my.findViewById(R.id.btnAll).performClick();
        assertTrue(selected(list, 0) && selected(list, 1) && selected(list, 2));
        my.findViewById(R.id.btnCancel).performClick();
        assertTrue(!selected(list, 0) && !selected(list, 1) && !selected(list, 2));
        // Only the middle word, word42, is marked for deletion.
        list.performItemClick(null, 1, 1);
        my.findViewById(R.id.btnDelete).performClick();
        assertEquals("나만의 단어장에서 선택하신 단어를 삭제하시겠습니까? ", answer(AlertDialog.BUTTON_POSITIVE));
        // After confirming, two rows remain and word43 moves up to row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("word43", row(list, 1, R.id.txtWord));
    }

    /** A test on more than 128 saved words shows each of them once. */
    @Test
    public void aLargeSelectionIsTestedWordByWord() {
        // Four days of 40 words give 160 saved words, more than 128.
        for (int day = 1; day <= 4; day++) {
            save(day, 1, 40);
        }
        MywordActivity my = Robolectric.buildActivity(MywordActivity.class).setup().get();
        my.findViewById(R.id.btnAll).performClick();
        my.findViewById(R.id.btnTest).performClick();
        Intent note = started(my, TestActivity.class);
        List<String> shown = play(Robolectric.buildActivity(TestActivity.class, note).setup().get(), false);
        // 160 words shown and 160 distinct means each word appeared exactly once.
        assertEquals(160, shown.size());
        assertEquals(160, new HashSet<String>(shown).size());
    }
}
