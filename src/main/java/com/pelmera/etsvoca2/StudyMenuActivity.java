/*
 * Shows the study days as a list of six rows per page over five pages, switched by horizontal
 * swipes and mirrored by five page indicators. The rows draw from the days list read from
 * WordDatabase, which is reloaded in onResume, and each row position is mapped to an absolute
 * index through currentPage. Tapping a row expands it to show Study and Test buttons. These open
 * StudyActivity or TestActivity for that day when a stored auth flag is set, and otherwise open
 * AuthActivity2.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.helper.SwipeTouchListener;
import kr.co.lorrelin.database.Day;
import kr.co.lorrelin.database.WordDatabase;

public class StudyMenuActivity extends Activity implements AdapterView.OnItemClickListener {

    Context context;
    private Animation pushLeftIn, pushRightIn;

    private ListView listView = null;
    private DayAdapter dayAdapter = null;

    /**
     * Upper bound for swiping; with six rows per page, days must hold at least 30 entries for page
     * 5 to bind.
     */
    private final int pageCount = 5;
    /**
     * Absolute index into days of the expanded row, or -1 when none is expanded.
     */
    private int selectedPosition = -1;
    /**
     * One-based page number, kept between 1 and pageCount by the swipe handlers.
     */
    private int currentPage = 1;

    private ArrayList<ImageView> indicators = new ArrayList<ImageView>();
    private ArrayList<Day> days = new ArrayList<Day>();

    /**
     * Ignores the ArrayAdapter's own item list; every row is drawn from days through currentPage.
     */
    private class DayAdapter extends ArrayAdapter<String> {
        public DayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Always six rows, whatever the size of days, so every page shows a full six.
            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A row is inflated only when no recycled view is given; otherwise the recycled view
            // still shows an earlier day, which is why every field below is reset on each call.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.study_menu_row, null);

            }

            // Maps the row to an absolute day index: page 3, position 2 gives (3 - 1) * 6 + 2 =
            // 14.
            final int index = (currentPage - 1) * 6 + position;

            TextView txtDayNum = (TextView) v.findViewById(R.id.txtDayNum);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
            TextView txtCount = (TextView) v.findViewById(R.id.txtCount);

            ImageView imgBG = (ImageView) v.findViewById(R.id.imgListBg);
            ImageView btnStudy = (ImageView) v.findViewById(R.id.btnStudy);
            ImageView btnTest = (ImageView) v.findViewById(R.id.btnTest);

            RelativeLayout layoutBottom = (RelativeLayout) v.findViewById(R.id.layoutBottom);

            // Compared by absolute index, so a row expanded on one page does not appear expanded
            // at the same position on another page.
            if (selectedPosition == index) {
                layoutBottom.setVisibility(View.VISIBLE);
                imgBG.setSelected(true);
            } else {
                layoutBottom.setVisibility(View.GONE);
                imgBG.setSelected(false);
            }

            // Zero-padded to two digits, so day 3 shows as "03".
            txtDayNum.setText(String.format("%02d", days.get(index).getDay()));
            txtTitle.setText(days.get(index).getTitle());

            // Queried from the database each time a row is bound, so the count follows progress
            // changes without reloading days.
            int completeCount = WordDatabase.getInstance(context).getCompleteCount(
                    days.get(index).getDay());

            String status = "";
            String countText = "";
            // Status text appears only for days whose status is 1. A count of 40 shows the
            // completed label, while 12, for example, shows the known-words label with "12개";
            // other days leave both fields empty.
            if (days.get(index).getStatus() == 1) {
                if (completeCount == 40) {
                    status = "완료";
                } else {
                    status = "아는 단어";
                    countText = completeCount + "개";
                }
            }

            txtStatus.setText(status);
            txtCount.setText(countText);

            btnStudy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The day is read at click time from the days list current then, not when the
                    // row was bound.
                    int day = days.get(index).getDay();

                    // The flag defaults to false, so when it was never stored both buttons lead to
                    // AuthActivity2.
                    if (PrefsHelper.getBoolean2(context,
                            "auth_result_key", false)) {
                        Intent intent = new Intent(StudyMenuActivity.this, StudyActivity.class);
                        // Type 1 with the day is the same pair StudyActivity later passes to
                        // TestActivity for day mode.
                        intent.putExtra("select_type", 1);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyMenuActivity.this,
                                AuthActivity2.class);
                        context.startActivity(intent);
                    }
                }
            });

            btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int day = days.get(index).getDay();
                    if (PrefsHelper.getBoolean2(context,
                            "auth_result_key", false)) {
                        Intent intent = new Intent(StudyMenuActivity.this,
                                TestActivity.class);
                        intent.putExtra("select_type", 1);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyMenuActivity.this,
                                AuthActivity2.class);
                        context.startActivity(intent);
                    }
                }
            });
            return v;
        }

    }

    /**
     * Selects only the indicator for the current page, e.g. page 2 selects the second and clears
     * the other four.
     */
    private void updateIndicators() {
        for (int i = 0; i < indicators.size(); i++) {
            if (i == currentPage - 1) {
                indicators.get(i).setSelected(true);
            } else {
                indicators.get(i).setSelected(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_menu);
        context = this;

        StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

        indicators.add((ImageView) findViewById(R.id.indicator1));
        indicators.add((ImageView) findViewById(R.id.indicator2));
        indicators.add((ImageView) findViewById(R.id.indicator3));
        indicators.add((ImageView) findViewById(R.id.indicator4));
        indicators.add((ImageView) findViewById(R.id.indicator5));

        pushLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        pushRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Swipes move one page within 1..pageCount and do nothing at either end; each page change
        // clears the expanded row and redraws the list and indicators.
        listView.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public boolean onSwipeRight() {
                Log.d("wb", "swipeRight");
                if (currentPage > 1) {
                    listView.startAnimation(pushRightIn);
                    currentPage--;
                    selectedPosition = -1;
                    dayAdapter.notifyDataSetChanged();
                    updateIndicators();
                }
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                Log.d("wb", "swipeLeft");
                if (currentPage < pageCount) {
                    listView.startAnimation(pushLeftIn);
                    currentPage++;
                    selectedPosition = -1;
                    dayAdapter.notifyDataSetChanged();
                    updateIndicators();
                }
                return true;
            }
        });

        // getView reads the days field on every call, so a later reassignment of days is picked up
        // on the next redraw.
        days = WordDatabase.getInstance(context).getDays();

        dayAdapter = new DayAdapter(context);
        listView.setDivider(null);
        listView.setAdapter(dayAdapter);

        updateIndicators();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the expanded row again collapses it
        int i = (currentPage - 1) * 6 + position;
        // On page 2, tapping position 1 stores index 7; tapping it again stores -1.
        selectedPosition = selectedPosition == i ? -1 : i;
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old list is emptied and then replaced by a fresh database read, so status and counts
        // reflect any study or test done since the last visit.
        days.removeAll(days);
        days = WordDatabase.getInstance(context).getDays();
        dayAdapter.notifyDataSetChanged();
    }
}
