/*
 * Shows the saved words from WordDatabase as a list where the user picks words by tapping rows,
 * then deletes them, selects or clears all, or passes the picked words to the study or test
 * screen. The words and selectedWords lists are shared state that the adapter reads on every draw,
 * so each change to either is followed by notifyDataSetChanged. Selection is checked by object
 * reference, so selectedWords must hold the same WordItem instances as words, and every reload of
 * words from the database also clears selectedWords.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;
import kr.co.lorrelin.helper.StatusBarHelper;

public class MywordActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Context context;

	/**
	 * Current saved words in display order; a reload replaces the whole list, which works because
	 * the adapter reads this field on each call.
	 */
	private ArrayList<WordItem> words;
	/**
	 * Subset of words picked by the user, matched by reference in onItemClick and getView.
	 */
	private ArrayList<WordItem> selectedWords;
	private ListView listView = null;
	private WordListAdapter adapter = null;

	public MywordActivity() {
		this.listView = null;
		this.adapter = null;
		this.words = new ArrayList<WordItem>();
		this.selectedWords = new ArrayList<WordItem>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete: {

			// Confirmation dialog; nothing is changed until the positive button is pressed.
			AlertDialog.Builder ad = new AlertDialog.Builder(context);

			ad.setMessage("나만의 단어장에서 선택하신 단어를 삭제하시겠습니까? ");

			ad.setCancelable(false);

			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					for (WordItem item : selectedWords) {
						// Sets the saved flag to 0 in the database for each picked word, found by
						// its day and word number.
						WordDatabase.getInstance(context).updateSaved(item.getDay(), item.getWordNo(), 0);
					}
					words.removeAll(words);
					selectedWords.removeAll(selectedWords);
					// Both lists are emptied before the reload, so no selection is left pointing
					// at WordItem objects from the old list.
					words = WordDatabase.getInstance(context).getSavedWords();
					adapter.notifyDataSetChanged();
				}
			});

			ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			ad.create().show();
		}
			break;
		case R.id.btnCancel: {
			selectedWords.removeAll(selectedWords);
			adapter.notifyDataSetChanged();
		}
			break;
		case R.id.btnAll: {
			selectedWords.removeAll(selectedWords);
			selectedWords.addAll(words);
			adapter.notifyDataSetChanged();
		}
			break;
		case R.id.btnStudy: {
			if (selectedWords.size() > 0) {
				// The picked words go to the next screen through the database's cache, not through
				// the intent, which only carries the "note" flag.
				WordDatabase.getInstance(context).setCachedWords(selectedWords);
				Intent intent = new Intent(this, StudyActivity.class);
				intent.putExtra("note", true);
				context.startActivity(intent);
			} else {
				// With nothing picked, only an information dialog is shown and no screen is
				// started.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("선택된 단어가 없습니다.");
				dialog.setCancelable(false);
				dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.create().show();
			}
		}
			break;
		case R.id.btnTest: {
			if (selectedWords.size() > 0) {
				WordDatabase.getInstance(context).setCachedWords(selectedWords);
				Intent intent = new Intent(this, TestActivity.class);
				intent.putExtra("note", true);
				context.startActivity(intent);
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("선택된 단어가 없습니다.");
				dialog.setCancelable(false);
				dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.create().show();
			}
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myword);

		// Kept for the dialogs, the database calls and the adapter's inflater.
		context = this;

		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));
		
		// Loaded before the adapter is created, since getCount reads this list.
		words = WordDatabase.getInstance(context).getSavedWords();

		ImageView btnDelete = (ImageView) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		ImageView btnAll = (ImageView) findViewById(R.id.btnAll);
		btnAll.setOnClickListener(this);
		ImageView btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		ImageView btnStudy = (ImageView) findViewById(R.id.btnStudy);
		btnStudy.setOnClickListener(this);
		ImageView btnTest = (ImageView) findViewById(R.id.btnTest);
		btnTest.setOnClickListener(this);

		this.listView = ((ListView) findViewById(R.id.listView));
		listView.setOnItemClickListener(this);
		// The ArrayAdapter's own item list stays empty; getCount and getView read words directly.
		this.adapter = new WordListAdapter(context);
		listView.setDivider(null);
		listView.setAdapter(this.adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes words directly because the adapter's rows match words one to one.
		WordItem word = words.get(position);

		boolean isSelected = false;
		// Reference comparison: a different WordItem with the same content does not count as
		// selected.
		for (WordItem item : selectedWords) {
			if (item == word) {
				isSelected = true;
			}
		}
		if (isSelected) {
			// Toggles the row: a picked word is unpicked and an unpicked word is picked.
			selectedWords.remove(word);
		} else {
			selectedWords.add(word);
		}
		adapter.notifyDataSetChanged();
	}

	private class WordListAdapter extends ArrayAdapter<String> {

		public WordListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getCount() {
			// The row count follows the outer words list, not the ArrayAdapter's internal list.
			return words.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;

			// Reuses a recycled row view and inflates a new one only when none is given.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.myword_row, null);
			}

			TextView txtWord = (TextView) v.findViewById(R.id.txtWord);
			TextView txtMeaning = (TextView) v.findViewById(R.id.txtMeaning);
			TextView txtDay = (TextView) v.findViewById(R.id.txtDay);
			ImageView imgSelect = (ImageView) v.findViewById(R.id.imgSelect);

			WordItem item = words.get(position);

			txtWord.setText(item.getWord());
			txtMeaning.setText(item.getMeaning1());
			txtDay.setText("Day " + item.getDay());

			boolean isSelected = false;
			for (WordItem w : selectedWords) {
				if (w == item) {
					isSelected = true;
				}
			}
			// The select image shows the picked state through the view's selected state.
			imgSelect.setSelected(isSelected);

			return v;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ArrayList<WordItem> savedWords = WordDatabase.getInstance(context).getSavedWords();

		// Reloads only when the saved count differs from the shown list, e.g. 5 shown and 4 saved;
		// equal counts keep the current list and selection.
		if (this.words.size() != savedWords.size()) {
			this.words = savedWords;
			this.selectedWords.removeAll(this.selectedWords);
			this.adapter.notifyDataSetChanged();
		}
	}
}
