/*
 * Checks the two day menus. StudyMenuActivity2 has a scrolling list of thirty days between a
 * header and a footer. StudyMenuActivity has a paged list of six days a page with page indicators.
 * Both send Study and Quiz to AuthActivity2 until auth_result_key is true, and open the chosen day
 * after that. The studied flag and known-word counts are seeded per test through studied.
 */
package com.pelmera.etsvoca2;

import static com.pelmera.etsvoca2.Ui.idle;
import static com.pelmera.etsvoca2.Ui.started;
import static com.pelmera.etsvoca2.Ui.swipe;
import static com.pelmera.etsvoca2.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.helper.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DayMenuTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** The screen the intent opens, started; its view id shows text. */
    private static void opens(Intent intent, Class<? extends Activity> screen, int id, String text) {
        // Builds the target screen from the very intent the menu started, so the check covers the
        // extras it was given, such as the day shown in its title.
        assertEquals(text, text(Robolectric.buildActivity(screen, intent).setup().get(), id));
    }

    /** Row of the paged list's current page, as its adapter builds it. */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Sets a day's studied flag (nothing in the app sets it) and the given known words. */
    private void studied(int day, int known) {
        // Called first so the database file is in place before it is opened without OPEN_CREATE.
        WordDatabase.getInstance(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppPaths.dbDir + "db.sqlite", null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE tb_day SET studied = ? WHERE day = ?", new Object[] {1, day});
        db.close();
        // One progress row per known word, words 1 to known: studied(8, 5) gives five rows for day
        // 8.
        for (int no = 1; no <= known; no++) {
            WordDatabase.getInstance(context).insertProgress(day, no, 1);
        }
    }

    /** Header, the 30 days, footer; Study and Quiz open the day, or the serial screen. */
    @Test
    public void dayListOpensStudyAndQuizBehindSerial() {
        StudyMenuActivity2 menu = Robolectric.buildActivity(StudyMenuActivity2.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // 30 day rows plus the header at position 0 and the footer at 31.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("학습", ((TextView) list.getChildAt(0)).getText().toString());
        // Child 3 is day 3 because the header takes child 0.
        View row = list.getChildAt(3);
        assertEquals("03", text(row, R.id.txt_date));
        assertEquals("Word set 3", text(row, R.id.txt_day_title));

        row.findViewById(R.id.btn_study).performClick();
        // Without auth_result_key the tap opens the serial screen instead of the day.
        started(menu, AuthActivity2.class);
        PrefsHelper.putBoolean(context, "auth_result_key", true);
        row.findViewById(R.id.btn_study).performClick();
        opens(started(menu, StudyActivity.class), StudyActivity.class, R.id.txtNaviTitle, "Day 03");
        row.findViewById(R.id.btn_quiz).performClick();
        opens(started(menu, TestActivity.class), TestActivity.class, R.id.txtLabel, "1/10");

        // idle lets the RecyclerView lay out the last rows before their holders are looked up.
        list.scrollToPosition(31);
        idle(10);
        assertEquals("30", text(list.findViewHolderForAdapterPosition(30).itemView, R.id.txt_date));
        assertNull(list.findViewHolderForAdapterPosition(31).itemView.findViewById(R.id.txt_date));
    }

    /** Six days a page, a swipe turns it and the indicator; a tap expands, again collapses. */
    @Test
    public void pagedListTurnsExpandsAndCounts() {
        // Day 8 falls on page 2 at row 1, which the assertions after the swipe read.
        studied(8, 5);
        StudyMenuActivity menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        assertEquals("01", row(list, 0, R.id.txtDayNum));
        assertEquals("06", row(list, 5, R.id.txtDayNum));

        // A negative distance is a leftward drag, which turns to the next page: days 7 to 12.
        swipe(list, -300);
        assertEquals("07", row(list, 0, R.id.txtDayNum));
        assertEquals("Word set 12", row(list, 5, R.id.txtTitle));
        assertFalse(menu.findViewById(R.id.indicator1).isSelected());
        assertTrue(menu.findViewById(R.id.indicator2).isSelected());
        // Day 7 is not studied and shows no status; day 8 is studied with 5 known words.
        assertEquals("", row(list, 0, R.id.txtStatus));
        assertEquals("아는 단어", row(list, 1, R.id.txtStatus));
        assertEquals("5개", row(list, 1, R.id.txtCount));

        // A tap on the first row expands it, showing layoutBottom with its Study and Test buttons.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(10);
        View expanded = list.getChildAt(0);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.layoutBottom).getVisibility());
        expanded.findViewById(R.id.btnTest).performClick();
        started(menu, AuthActivity2.class);
        PrefsHelper.putBoolean(context, "auth_result_key", true);
        expanded.findViewById(R.id.btnStudy).performClick();
        opens(started(menu, StudyActivity.class), StudyActivity.class, R.id.txtNaviTitle, "Day 07");

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(10);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutBottom).getVisibility());
    }

    /** Swipes stop at the first and last page; a day with all 40 words known reads done. */
    @Test
    public void pagesStopAtTheEndsAndAFullDayIsDone() {
        // All 40 words of day 30 known, which its row shows as done, with no count.
        studied(30, 40);
        StudyMenuActivity menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        swipe(list, 300);
        assertEquals("01", row(list, 0, R.id.txtDayNum));
        // Six leftward swipes would pass page 7 if nothing stopped them. 30 days at six a page
        // make five pages, so the list rests on page 5, days 25 to 30.
        for (int i = 0; i < 6; i++) {
            swipe(list, -300);
        }
        assertEquals("25", row(list, 0, R.id.txtDayNum));
        assertTrue(menu.findViewById(R.id.indicator5).isSelected());
        assertEquals("완료", row(list, 5, R.id.txtStatus));
        assertEquals("", row(list, 5, R.id.txtCount));
    }
}
