/*
 * Lists the study days in a vertical RecyclerView through MenuAdapter, using the day list read
 * once from WordDatabase when the activity is created.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.Day;
import kr.co.lorrelin.database.WordDatabase;

public class StudyMenuActivity2 extends Activity {

    RecyclerView recyclerView;

    private ArrayList<Day> days = new ArrayList<Day>();

    Context context;

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given the list at construction, so days must be loaded first, as onCreate
        // does; a later reassignment of days would not reach it.
        recyclerView.setAdapter(new MenuAdapter(days, context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_menu2);
        context = this;

        StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

        days = WordDatabase.getInstance(context).getDays();

        setupRecyclerView();
    }

}
