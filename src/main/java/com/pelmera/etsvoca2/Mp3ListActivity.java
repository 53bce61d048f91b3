/*
 * Lists the files of one audio folder, picked by the "mp3_index" extra, lets the user mark files,
 * and passes the marked paths and names to PlayerDialog for playback. onCreate resolves the folder
 * from index 1 to 4 through AppPaths, or falls back to a folder under external storage. It sorts
 * the absolute paths case-insensitively and fills two parallel lists of names and paths. Row taps
 * and the all/cancel buttons edit a second pair of parallel lists holding the selection. The
 * adapter reads all four lists on every redraw, so each change ends with notifyDataSetChanged.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.study.ui.PlayerDialog;

public class Mp3ListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Context context;

	private ListView listView = null;
	private FileListAdapter adapter = null;

	/**
	 * fileNames and filePaths are parallel: entry i of each describes the same file, and a list
	 * position indexes both.
	 */
	private ArrayList<String> fileNames = new ArrayList<>();
	private ArrayList<String> filePaths = new ArrayList<>();
	/**
	 * These two are also kept parallel, but in the order rows were tapped, not list order; tapping
	 * row 3 then row 1 gives [path3, path1].
	 */
	private ArrayList<String> selectedNames = new ArrayList<>();
	private ArrayList<String> selectedPaths = new ArrayList<>();

	private PlayerDialog playerDialog = null;

	/**
	 * A value of 1 to 4 picks one AppPaths folder; -1 when the extra is absent, which takes the
	 * default branch.
	 */
	private int mp3Index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_list);

		context = this;

		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		mp3Index = getIntent().getIntExtra("mp3_index", -1);

		// The AppPaths fields are only initialised while filesDir is still empty, so the mp3Dir
		// fields read below are filled first.
		if (TextUtils.isEmpty(AppPaths.filesDir))
			AppPaths.initPaths(this);

		File d = null;
		String rootPath = null;
		switch (mp3Index) {
		case 1:
			d = new File(AppPaths.mp3Dir1);
			rootPath = AppPaths.mp3Dir1;
			((TextView) findViewById(R.id.txtTitle)).setText("미/영/호주 발음 + 우리말 뜻");
			break;

		case 2:
			d = new File(AppPaths.mp3Dir2);
			rootPath = AppPaths.mp3Dir2;
			((TextView) findViewById(R.id.txtTitle)).setText("영국 발음 + 우리말 뜻");
			break;

		case 3:
			d = new File(AppPaths.mp3Dir3);
			rootPath = AppPaths.mp3Dir3;
			((TextView) findViewById(R.id.txtTitle)).setText("호주 발음 + 우리말 뜻");
			break;

		case 4:
			d = new File(AppPaths.mp3Dir4);
			rootPath = AppPaths.mp3Dir4;
			((TextView) findViewById(R.id.txtTitle)).setText("어휘 + 예문");
			break;

		default:
			d = new File(Environment.getExternalStorageDirectory().getPath() + "/wbsoft/ETSVoca/sound/");
			break;
		}

		File[] files = d.listFiles();
		// A folder that no longer exists lists no files.
		if (files == null)
			files = new File[0];
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		// Every path shares the same folder prefix, so sorting full paths orders rows by file
		// name; "b.mp3" and "A.mp3" sort as A, then b.
		Arrays.sort(paths, String.CASE_INSENSITIVE_ORDER);

		for (int i = 0; i < paths.length; i++) {

			// The display name is the path with the folder prefix cut out; for example, prefix
			// "/x/v1/" and path "/x/v1/01.mp3" give "01.mp3".
			fileNames.add(paths[i].replace(rootPath, ""));
			filePaths.add(paths[i]);
		}

		((ImageView) findViewById(R.id.btnPlay)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btnAll)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btnCancel)).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		adapter = new FileListAdapter(context);
		listView.setDivider(null);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		
		// A dialog created by onClick is paused here, so its playback stops when the activity is
		// destroyed.
		if (playerDialog != null)
			playerDialog.pausePlayback();
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPlay:

			// PlayerDialog takes its data through static setters, so these calls must come before
			// it is constructed below.
			PlayerDialog.setTitleText("Version " + mp3Index);
			PlayerDialog.setFilePaths(selectedPaths);
			PlayerDialog.setDisplayNames(selectedNames);

			if (selectedPaths.size() > 0) {

				playerDialog = new PlayerDialog(context);
				playerDialog.setCanceledOnTouchOutside(false);
				playerDialog.show();

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("재생할 파일을 선택해주세요.");
				builder.setCancelable(false);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();

			}

			break;

		case R.id.btnAll:
			// removeAll on the list itself empties it; copying filePaths afterwards makes the
			// selection order match the list order.
			selectedPaths.removeAll(selectedPaths);
			selectedPaths.addAll(filePaths);

			selectedNames.removeAll(selectedNames);
			selectedNames.addAll(fileNames);

			adapter.notifyDataSetChanged();
			break;

		case R.id.btnCancel:
			selectedPaths.removeAll(selectedPaths);
			selectedNames.removeAll(selectedNames);
			adapter.notifyDataSetChanged();
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		boolean contains = false;

		// The == check compares references. Selected entries are the same String objects taken
		// from filePaths, so a match identifies this row.
		for (String path : selectedPaths) {
			if (path == filePaths.get(position))
				contains = true;
		}

		if (contains) {
			// remove(Object) drops the first equal entry from each list, which keeps the two
			// selection lists in step.
			selectedPaths.remove(filePaths.get(position));
			selectedNames.remove(fileNames.get(position));
		} else {
			selectedPaths.add(filePaths.get(position));
			selectedNames.add(fileNames.get(position));
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * The adapter holds no items of its own. getCount and getView read the activity's lists
	 * directly, so notifyDataSetChanged is enough to refresh it.
	 */
	private class FileListAdapter extends ArrayAdapter<String> {

		public FileListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getCount() {
			return fileNames.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A recycled row is reused as is; a new row is inflated only when none is passed in.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.mp3_list_row, null);
			}

			TextView txtFile = (TextView) view.findViewById(R.id.txtFile);
			ImageView imageView = (ImageView) view.findViewById(R.id.imgSelect);

			txtFile.setText(fileNames.get(position));

			boolean contains = false;
			for (String path : selectedPaths)
				if (path == filePaths.get(position))
					contains = true;

			// The selected state of the image marks whether this row's path is in the current
			// selection.
			imageView.setSelected(contains);

			return view;
		}

	}

}
