/*
 * Gives singleton access to a SQLite word database. On first use the database is copied from the
 * app assets into the directory set up by AppPaths, and it is copied again when its stored version
 * is below 4. Read methods build WordItem and Day objects from tb_word, from tb_day, and from
 * joins of tb_word with tb_progress; write methods insert or update per-word progress rows keyed
 * by day and number. Every query goes through the one cursor field and only getInstance is
 * synchronized, so query calls must not overlap across threads.
 */
package kr.co.lorrelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class WordDatabase {
	private static WordDatabase instance = null;
	/**
	 * Static, so the note-mode words stay the same list for the life of the process, independent
	 * of any instance.
	 */
	private static ArrayList<WordItem> cachedWords = new ArrayList<WordItem>();

	private Context context;
	/**
	 * Set to true only once the database has opened without an exception.
	 */
	private boolean ready = false;
	private SQLiteDatabase database;
	private String dbPath;

	/**
	 * Shared by every query method; each method closes it before returning.
	 */
	private Cursor cursor;

	// singleton
	private WordDatabase(Context context) {
		this.context = context;

		// The paths are set up first, since the database file lives under them.
		if (TextUtils.isEmpty(AppPaths.filesDir)) {
			AppPaths.initPaths(context);
		}
		// AppPaths.dbDir is only set by initPaths, which is why the path check above must come
		// before this line.
		dbPath = AppPaths.dbDir + "db.sqlite";

		File dbDir = new File(AppPaths.dbDir);

		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}

		// On first run there is no file yet, so the bundled copy is written first. copyAsset only
		// prints its own errors, so a failed copy shows up as an exception from openDatabase
		// below.
		if (!new File(dbPath).exists()) {
			copyAsset("db.sqlite", dbPath);
		}
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			// an outdated bundled copy is replaced with the one from the assets
			if (database.getVersion() < 4) {
				// The open handle is closed before its file is overwritten, then the fresh copy is
				// reopened. A file reporting version 3 is replaced, and any progress it held is
				// lost; a file at version 4 or higher is kept as it is.
				database.close();
				copyAsset("db.sqlite", dbPath);
				database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			}
			ready = true;
		} catch (Exception e) {
			// On failure the exception is only printed, ready stays false, and the instance is
			// still returned by getInstance.
			e.printStackTrace();
		}
	}

	public static synchronized WordDatabase getInstance(Context context) {

		// The instance is created once, so only the context from the first call is kept; contexts
		// passed to later calls are ignored.
		if (instance == null) {
			instance = new WordDatabase(context);
		}

		return instance;
	}

	/**
	 * Streams the asset in 1 KB chunks into the target, and FileOutputStream truncates any
	 * existing file first.
	 */
	private void copyAsset(String source, String target) {
		InputStream sourceStream = null;
		OutputStream targetStream = null;
		try {
			sourceStream = context.getAssets().open(source);
			targetStream = new FileOutputStream(target);

			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at the end of the stream, and the > 0 test stops the loop on that
			// value.
			while ((length = sourceStream.read(buffer)) > 0) {
				targetStream.write(buffer, 0, length);
			}

			targetStream.flush();
			targetStream.close();
			sourceStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// The words cached for note mode
	public ArrayList<WordItem> getCachedWords() {
		return cachedWords;
	}

	// mode 1: all words of the day, otherwise only the words not yet completed
	public ArrayList<WordItem> getWords(int day, int mode) {

		ArrayList<WordItem> re = new ArrayList<WordItem>();
		WordItem word;
		if (mode == 1) {
			cursor = database.rawQuery("SELECT * FROM tb_word WHERE day = " + day + ";", null);
		} else {
			// This is an inner join, so a word with no tb_progress row for its day and number is
			// left out of this mode even though it is not completed.
			cursor = database.rawQuery("SELECT * FROM tb_word, tb_progress WHERE tb_word.day = " + day
					+ " AND tb_word.day = tb_progress.day AND tb_word.no = tb_progress.no AND tb_progress.complete = "
					+ 0 + ";", null);
		}
		// On an empty result moveToFirst returns false. The count check keeps the do-while from
		// reading a row that does not exist.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				// Columns are looked up by name. In the join, day and no exist in both tables, but
				// the join condition makes their values equal, so either match gives the same
				// number.
				word = new WordItem(cursor.getInt(cursor.getColumnIndex("day")),
						cursor.getInt(cursor.getColumnIndex("no")),
						cursor.getString(cursor.getColumnIndex("word")),
						cursor.getInt(cursor.getColumnIndex("level")),
						cursor.getString(cursor.getColumnIndex("type1")),
						cursor.getString(cursor.getColumnIndex("meaning1")),
						cursor.getString(cursor.getColumnIndex("type2")),
						cursor.getString(cursor.getColumnIndex("meaning2")),
						cursor.getString(cursor.getColumnIndex("type3")),
						cursor.getString(cursor.getColumnIndex("meaning3")),
						cursor.getString(cursor.getColumnIndex("ex_word1")),
						cursor.getString(cursor.getColumnIndex("ex_meaning1")),
						cursor.getString(cursor.getColumnIndex("ex_word2")),
						cursor.getString(cursor.getColumnIndex("ex_meaning2")),
						cursor.getString(cursor.getColumnIndex("ex_word3")),
						cursor.getString(cursor.getColumnIndex("ex_meaning3")),
						cursor.getString(cursor.getColumnIndex("ex_word4")),
						cursor.getString(cursor.getColumnIndex("ex_meaning4")),
						cursor.getString(cursor.getColumnIndex("sentence1")),
						cursor.getString(cursor.getColumnIndex("sentence_m1")),
						cursor.getString(cursor.getColumnIndex("sentence2")),
						cursor.getString(cursor.getColumnIndex("sentence_m2")),
						cursor.getString(cursor.getColumnIndex("sentence3")),
						cursor.getString(cursor.getColumnIndex("sentence_m3")),
						cursor.getString(cursor.getColumnIndex("pre1")),
						cursor.getString(cursor.getColumnIndex("pre_m1")),
						cursor.getString(cursor.getColumnIndex("pre2")),
						cursor.getString(cursor.getColumnIndex("pre_m2")),
						cursor.getString(cursor.getColumnIndex("pre3")),
						cursor.getString(cursor.getColumnIndex("pre_m3")),
						cursor.getString(cursor.getColumnIndex("pre4")),
						cursor.getString(cursor.getColumnIndex("pre_m4")),
						cursor.getString(cursor.getColumnIndex("reference1")),
						cursor.getString(cursor.getColumnIndex("reference2")),
						cursor.getString(cursor.getColumnIndex("reference3")));
				re.add(word);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return re;
	}

	public WordItem getWord(int id) {
		WordItem re = null;
		// Looks the word up by _id, not by day and number. The cursor is read without a count
		// check, so a row with this id must exist.
		cursor = database.rawQuery("SELECT * FROM tb_word WHERE _id = " + id + ";", null);
		cursor.moveToFirst();

		re = new WordItem(cursor.getInt(cursor.getColumnIndex("day")), cursor.getInt(cursor.getColumnIndex("no")),
				cursor.getString(cursor.getColumnIndex("word")), cursor.getInt(cursor.getColumnIndex("level")),
				cursor.getString(cursor.getColumnIndex("type1")), cursor.getString(cursor.getColumnIndex("meaning1")),
				cursor.getString(cursor.getColumnIndex("type2")), cursor.getString(cursor.getColumnIndex("meaning2")),
				cursor.getString(cursor.getColumnIndex("type3")), cursor.getString(cursor.getColumnIndex("meaning3")),
				cursor.getString(cursor.getColumnIndex("ex_word1")),
				cursor.getString(cursor.getColumnIndex("ex_meaning1")),
				cursor.getString(cursor.getColumnIndex("ex_word2")),
				cursor.getString(cursor.getColumnIndex("ex_meaning2")),
				cursor.getString(cursor.getColumnIndex("ex_word3")),
				cursor.getString(cursor.getColumnIndex("ex_meaning3")),
				cursor.getString(cursor.getColumnIndex("ex_word4")),
				cursor.getString(cursor.getColumnIndex("ex_meaning4")),
				cursor.getString(cursor.getColumnIndex("sentence1")),
				cursor.getString(cursor.getColumnIndex("sentence_m1")),
				cursor.getString(cursor.getColumnIndex("sentence2")),
				cursor.getString(cursor.getColumnIndex("sentence_m2")),
				cursor.getString(cursor.getColumnIndex("sentence3")),
				cursor.getString(cursor.getColumnIndex("sentence_m3")), cursor.getString(cursor.getColumnIndex("pre1")),
				cursor.getString(cursor.getColumnIndex("pre_m1")), cursor.getString(cursor.getColumnIndex("pre2")),
				cursor.getString(cursor.getColumnIndex("pre_m2")), cursor.getString(cursor.getColumnIndex("pre3")),
				cursor.getString(cursor.getColumnIndex("pre_m3")), cursor.getString(cursor.getColumnIndex("pre4")),
				cursor.getString(cursor.getColumnIndex("pre_m4")),
				cursor.getString(cursor.getColumnIndex("reference1")),
				cursor.getString(cursor.getColumnIndex("reference2")),
				cursor.getString(cursor.getColumnIndex("reference3")));

		cursor.close();
		return re;
	}

	public void insertProgress(int day, int no, int complete) {
		// A new row always starts with saved = 0. No existing-row check is made here; hasProgress
		// reports whether a row for this day and number is already there.
		database.execSQL("INSERT INTO tb_progress (day, no, complete, saved) VALUES (" + day + ", " + no + ", "
				+ complete + ", 0);");
	}

	public void setCachedWords(ArrayList<WordItem> items) {
		// Calling removeAll on the list itself empties it in place, so a reference obtained
		// earlier from getCachedWords sees the new items.
		cachedWords.removeAll(cachedWords);
		cachedWords.addAll(items);
	}

	public int getCompleteCount(int day) {
		// The count of matching rows is the result, so a day with no completed rows gives 0.
		cursor = database.rawQuery("SELECT * FROM tb_progress WHERE day = " + day + " AND complete = 1;", null);
		cursor.moveToFirst();

		int re = cursor.getCount();

		cursor.close();

		return re;
	}

	// Every tb_day row, in table order
	public ArrayList<Day> getDays() {

		ArrayList<Day> re = new ArrayList<Day>();
		Day day;
		cursor = database.rawQuery("SELECT * FROM tb_day;", null);
		cursor.moveToFirst();
		// There is no count check before this do-while, so tb_day must hold at least one row.
		do {
			day = new Day(cursor.getInt(cursor.getColumnIndex("day")), cursor.getString(cursor.getColumnIndex("title")),
					cursor.getInt(cursor.getColumnIndex("studied")));
			re.add(day);
		} while (cursor.moveToNext());

		cursor.close();

		return re;
	}

	public void updateSaved(int day, int no, int saved) {

		// Only existing progress rows change; if none matches this day and number, nothing is
		// written.
		database.execSQL("UPDATE tb_progress SET saved=" + saved + " WHERE day = " + day + " and no = " + no
				+ ";");

	}

	/**
	 * progress table에 해당 단어가 있는지 체크
	 */
	public boolean hasProgress(int day, int no) {

		cursor = database.rawQuery("SELECT * FROM tb_progress where day = " + day + " and no = " + no + ";", null);

		cursor.moveToFirst();

		// Any number of matching rows, one or more, counts as true.
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	public int getSaved(int day, int no) {

		cursor = database.rawQuery("SELECT * FROM tb_progress where day = " + day + " and no = " + no + ";",

		null);

		cursor.moveToFirst();

		// Returns 0 both when no row exists and when saved is 0. If several rows match, the first
		// row's value is used.
		if (cursor.getCount() > 0) {
			int returnInt = cursor.getInt(cursor.getColumnIndex("saved"));

			cursor.close();
			return returnInt;
		} else {
			cursor.close();
			return 0;
		}
	}

	/**
	 * 북마크한단어 목록만들기
	 */
	public ArrayList<WordItem> getSavedWords() {

		ArrayList<WordItem> re = new ArrayList<WordItem>();
		WordItem word;

		// Uses the same join as getWords, but across every day and filtered on saved = 1. There is
		// no ORDER BY, so rows come back in whatever order SQLite yields.
		cursor = database
				.rawQuery(

				"SELECT * FROM tb_word, tb_progress WHERE tb_word.day = tb_progress.day AND tb_word.no = tb_progress.no AND tb_progress.saved = 1;",

				null);

		cursor.moveToFirst();

		if (cursor.getCount() > 0) {

			do {

				word = new WordItem(cursor.getInt(cursor.getColumnIndex("day")),

				cursor.getInt(cursor.getColumnIndex("no")),

				cursor.getString(cursor.getColumnIndex("word")),

				cursor.getInt(cursor.getColumnIndex("level")),

				cursor.getString(cursor.getColumnIndex("type1")),

				cursor.getString(cursor.getColumnIndex("meaning1")),

				cursor.getString(cursor.getColumnIndex("type2")),

				cursor.getString(cursor.getColumnIndex("meaning2")),

				cursor.getString(cursor.getColumnIndex("type3")),

				cursor.getString(cursor.getColumnIndex("meaning3")),

				cursor.getString(cursor.getColumnIndex("ex_word1")),

				cursor.getString(cursor.getColumnIndex("ex_meaning1")),

				cursor.getString(cursor.getColumnIndex("ex_word2")),

				cursor.getString(cursor.getColumnIndex("ex_meaning2")),

				cursor.getString(cursor.getColumnIndex("ex_word3")),

				cursor.getString(cursor.getColumnIndex("ex_meaning3")),

				cursor.getString(cursor.getColumnIndex("ex_word4")),

				cursor.getString(cursor.getColumnIndex("ex_meaning4")),

				cursor.getString(cursor.getColumnIndex("sentence1")),

				cursor.getString(cursor.getColumnIndex("sentence_m1")),

				cursor.getString(cursor.getColumnIndex("sentence2")),

				cursor.getString(cursor.getColumnIndex("sentence_m2")),

				cursor.getString(cursor.getColumnIndex("sentence3")),

				cursor.getString(cursor.getColumnIndex("sentence_m3")),

				cursor.getString(cursor.getColumnIndex("pre1")),

				cursor.getString(cursor.getColumnIndex("pre_m1")),

				cursor.getString(cursor.getColumnIndex("pre2")),

				cursor.getString(cursor.getColumnIndex("pre_m2")),

				cursor.getString(cursor.getColumnIndex("pre3")),

				cursor.getString(cursor.getColumnIndex("pre_m3")),

				cursor.getString(cursor.getColumnIndex("pre4")),

				cursor.getString(cursor.getColumnIndex("pre_m4")),

				cursor.getString(cursor.getColumnIndex("reference1")),

				cursor.getString(cursor.getColumnIndex("reference2")),

				cursor.getString(cursor.getColumnIndex("reference3"))

				);

				re.add(word);

			}

			while (cursor.moveToNext());

		}

		cursor.close();

		return re;

	}

	/**
	 * 처음부터시작한다
	 */
	public void resetProgress() {
		// Deleting every progress row clears the completion and saved flags together; studied is
		// then set to 0 on every day.
		database.execSQL("DELETE FROM tb_progress;");

		database.execSQL("UPDATE tb_day SET studied=0;");
	}

}
