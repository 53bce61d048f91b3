/*
 * Feeds a RecyclerView with a study menu made of a header, one row per Day, and a footer. The
 * constructor inserts a placeholder Day at each end of the caller's list. getItemViewType relies
 * on that layout: position 0 is the header, the last position is the footer, and everything
 * between is a row. The holder factory inflates one of three layouts by view type, and the holder
 * looks up widgets only for rows. Binding styles a row by its position and wires its two buttons
 * to open the study or test screen for that Day, or the authorization screen when the stored auth
 * flag is false.
 */
package com.pelmera.etsvoca2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.database.Day;
import kr.co.lorrelin.helper.PrefsHelper;

public class MenuAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and compared in the factory and the holder. Only
     * header, row and footer have a layout below, so viewTypeDefault, which is returned for a
     * position outside the list, would get a null holder.
     */
    protected static int viewTypeDefault = 1;
    protected static int viewTypeSecond = 2;
    protected static int viewTypeThird = 3;
    protected static int viewTypeHeader = 100;
    protected static int viewTypeRow = 200;
    protected static int viewTypeFooter = 300;

    /**
     * This is the same list object the caller passes in, and the constructor adds to it, so the
     * caller's list also grows by two.
     */
    private ArrayList<Day> items = new ArrayList<Day>();
    LayoutInflater inflater;
    Context context;

    public MenuAdapter(ArrayList<Day> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);

        //add header & footer
        items.add(0, new Day(0, "header", 0));
        // Together with the header inserted just above, this makes the size N+2 for N days. With
        // 30 days, position 0 is the header, 1–30 are rows and 31 is the footer.
        items.add(new Day(0, "footer", 0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    /**
     * Chooses the layout by view type; any other type yields a null holder.
     */
    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        MenuViewHolder viewHolder = null;

        if (viewType == viewTypeHeader) {
            View v = inflater.inflate(R.layout.study_menu_header, parent, false);
            viewHolder = new MenuViewHolder(v, viewType);
        } else if (viewType == viewTypeRow) {
            View v = inflater.inflate(R.layout.study_menu_row2, parent, false);
            viewHolder = new MenuViewHolder(v, viewType);
        } else if (viewType == viewTypeFooter) {
            View v = inflater.inflate(R.layout.study_menu_footer, parent, false);
            viewHolder = new MenuViewHolder(v, viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuViewHolder((MenuViewHolder) holder, position);
    }

    /**
     * Header and footer need no binding. Rows are styled by their adapter position, not by the Day
     * number they hold.
     */
    public void bindMenuViewHolder(MenuViewHolder holder, final int position) {
        if (holder.viewType == viewTypeHeader) {
            //header
        } else if (holder.viewType == viewTypeFooter) {
            //footer
        } else if (holder.viewType == viewTypeRow) {
            //row
            if (position <= 10) {
                // Positions 1–10 (the first ten rows after the header) get the first image and
                // colour, 11–26 the second, and 27 onward the third. For example, position 15 uses
                // the second style.
                holder.dateTypeImage.setImageResource(R.drawable.word_btn_lc_day);
                holder.dateText.setTextColor(Color.parseColor("#203b69"));
            } else if (position <= 26) {
                holder.dateTypeImage.setImageResource(R.drawable.word_btn_rc_1_day);
                holder.dateText.setTextColor(Color.parseColor("#b34f73"));
            } else {
                holder.dateTypeImage.setImageResource(R.drawable.word_btn_rc_2_day);
                holder.dateText.setTextColor(Color.parseColor("#573075"));
            }

            // The Day number is zero-padded to two digits, so day 7 shows as 07.
            holder.dateText.setText(String.format("%02d", items.get(position).getDay()));
            holder.dayTitleText.setText(items.get(position).getTitle());

            // The Day is read when the button is clicked. The stored auth flag counts as false
            // when it is unset, and only when it is true does the user reach StudyActivity, with
            // select_type 1 and the day as extras.
            holder.studyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int day = items.get(position).getDay();
                    //인증된 경우에만 이동, 아니면 인증 화면으로
                    boolean isAuthorized = PrefsHelper.getBoolean2(context, "auth_result_key", false);
                    if (isAuthorized) {
                        Intent intent = new Intent(context, StudyActivity.class);
                        intent.putExtra("select_type", 1);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AuthActivity2.class);
                        context.startActivity(intent);
                    }
                }
            });

            // Uses the same gate as the study button but opens TestActivity, which reads the day
            // extra to choose which words to load.
            holder.quizButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int day = items.get(position).getDay();
                    //인증된 경우에만 이동, 아니면 인증 화면으로
                    boolean isAuthorized = PrefsHelper.getBoolean2(context, "auth_result_key", false);
                    if (isAuthorized) {
                        Intent intent = new Intent(context, TestActivity.class);
                        intent.putExtra("select_type", 1);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AuthActivity2.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * With no days, only the two placeholders exist, so position 0 is the header, position 1 is
     * the footer, and there are no rows.
     */
    @Override
    public int getItemViewType(int position) {
        //check view type
        if (position == 0) {
            return viewTypeHeader;
        } else if (position < items.size() - 1) {
            return viewTypeRow;
        } else if (position == items.size() - 1) {
            return viewTypeFooter;
        }

        return viewTypeDefault;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row widgets stay null in header and footer holders, and bindMenuViewHolder never touches
     * them for those types.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        ImageView dateTypeImage;
        TextView dateText;
        TextView dayTitleText;
        Button studyButton;
        Button quizButton;


        public MenuViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType == viewTypeHeader) {

            } else if (viewType == viewTypeFooter) {

            } else if (viewType == viewTypeRow) {
                dateTypeImage = (ImageView) view.findViewById(R.id.img_date_type);
                dateText = (TextView) view.findViewById(R.id.txt_date);
                dayTitleText = (TextView) view.findViewById(R.id.txt_day_title);
                quizButton = (Button) view.findViewById(R.id.btn_quiz);
                studyButton = (Button) view.findViewById(R.id.btn_study);
            }
        }
    }
}
