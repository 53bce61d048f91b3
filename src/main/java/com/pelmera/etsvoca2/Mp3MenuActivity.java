/*
 * Shows four downloadable audio versions. Each version has a zip name, a target folder and a
 * downloaded flag, which is kept in preferences under mp3_verN_download. Tapping a downloaded row
 * opens Mp3ListActivity. Tapping a row that is not downloaded, or its download button, configures
 * DownloadActivity through static setters and starts it for a result, remembering the row in
 * selectedPosition. onActivityResult stores the returned "down" flag for that row and rebuilds the
 * version maps. The download button of a downloaded row instead offers to delete that version's
 * folder and clear its flag.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import java.util.HashMap;

import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.database.AppPaths;

public class Mp3MenuActivity extends Activity implements AdapterView.OnItemClickListener {

	Context context;
	private ListView listView = null;

	private VersionListAdapter adapter = null;

	/**
	 * Row whose download was started last; -1 until then. Every download uses request code 1, so
	 * onActivityResult relies on this field to know which version finished.
	 */
	private int selectedPosition = -1;

	/**
	 * Rebuilds versions from scratch in row order 0 to 3. Each map holds download_url,
	 * download_path and a downloaded flag read from preferences, so context must already be set.
	 */
	private void populateVersions() {

		// Clearing first stops repeated calls from appending duplicate rows.
		versions.removeAll(versions);

		HashMap<String, Object> v1 = new HashMap<String, Object>();
		v1.put("download_url", "Version1_v1.0.2.zip");
		v1.put("download_path", AppPaths.mp3Dir1);
		v1.put("downloaded", PrefsHelper.getBoolean(context, "mp3_ver1_download", false));
		versions.add(v1);

		HashMap<String, Object> v2 = new HashMap<String, Object>();
		v2.put("download_url", "Version2_v1.0.2.zip");
		v2.put("download_path", AppPaths.mp3Dir2);
		v2.put("downloaded", PrefsHelper.getBoolean(context, "mp3_ver2_download", false));
		versions.add(v2);

		HashMap<String, Object> v3 = new HashMap<String, Object>();
		v3.put("download_url", "Version3_v1.0.2.zip");
		v3.put("download_path", AppPaths.mp3Dir3);
		v3.put("downloaded", PrefsHelper.getBoolean(context, "mp3_ver3_download", false));
		versions.add(v3);

		HashMap<String, Object> v4 = new HashMap<String, Object>();
		v4.put("download_url", "Version4_v1.0.2.zip");
		v4.put("download_path", AppPaths.mp3Dir4);
		v4.put("downloaded", PrefsHelper.getBoolean(context, "mp3_ver4_download", false));
		versions.add(v4);

	}

	/**
	 * Only rows 0 to 3 are handled, so nothing happens while selectedPosition is still -1. On
	 * success the flag is set and the rows are rebuilt and redrawn; otherwise only the flag is
	 * written false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 파일 다운로드후.
		switch (selectedPosition) {
		case 0:
			if (data.getBooleanExtra("down", false)) {
				PrefsHelper.putBoolean(context, "mp3_ver1_download", true);
				populateVersions();
				adapter.notifyDataSetChanged();
			} else
				PrefsHelper.putBoolean(context, "mp3_ver1_download", false);
			break;

		case 1:
			if (data.getBooleanExtra("down", false)) {
				PrefsHelper.putBoolean(context, "mp3_ver2_download", true);
				populateVersions();
				adapter.notifyDataSetChanged();
			} else
				PrefsHelper.putBoolean(context, "mp3_ver2_download", false);
			break;

		case 2:
			if (data.getBooleanExtra("down", false)) {
				PrefsHelper.putBoolean(context, "mp3_ver3_download", true);
				populateVersions();
				adapter.notifyDataSetChanged();
			} else
				PrefsHelper.putBoolean(context, "mp3_ver3_download", false);
			break;

		case 3:
			if (data.getBooleanExtra("down", false)) {
				PrefsHelper.putBoolean(context, "mp3_ver4_download", true);
				populateVersions();
				adapter.notifyDataSetChanged();
			} else
				PrefsHelper.putBoolean(context, "mp3_ver4_download", false);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_menu);

		context = this;

		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// versions must be filled before the adapter is attached, because getCount and getView
		// read it.
		populateVersions();
		adapter = new VersionListAdapter(context);
		listView.setDivider(null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.d("wb", "click item : " + position);

		String fileName = null, targetDir = null;
		boolean downloaded = false;

		// These file names and folders match the ones populateVersions puts in each map, and the
		// flag is read straight from preferences rather than from versions.
		switch (position) {
		case 0:
			downloaded = PrefsHelper.getBoolean(context, "mp3_ver1_download", false);
			fileName = "Version1_v1.0.2.zip";
			targetDir = AppPaths.mp3Dir1;
			break;

		case 1:
			downloaded = PrefsHelper.getBoolean(context, "mp3_ver2_download", false);
			fileName = "Version2_v1.0.2.zip";
			targetDir = AppPaths.mp3Dir2;
			break;

		case 2:
			downloaded = PrefsHelper.getBoolean(context, "mp3_ver3_download", false);
			fileName = "Version3_v1.0.2.zip";
			targetDir = AppPaths.mp3Dir3;
			break;

		case 3:
			downloaded = PrefsHelper.getBoolean(context, "mp3_ver4_download", false);
			fileName = "Version4_v1.0.2.zip";
			targetDir = AppPaths.mp3Dir4;
			break;

		}

		// The row position converts to Mp3ListActivity's 1-based index; position 0 opens mp3_index
		// 1, which is mp3Dir1.
		if (downloaded) {
			Intent intent = new Intent(this, Mp3ListActivity.class);
			intent.putExtra("mp3_index", position + 1);
			startActivity(intent);
		} else {

			// 다운로드하지 않았다면, 다운로드 후 다시 Intent 에 접근해야 한다.
			selectedPosition = position;

			// 다운로드 액티비티를 시작한다.
			DownloadActivity.setFileName(fileName);
			// DownloadActivity takes its parameters through static setters, so all three must be
			// set before the activity starts.
			DownloadActivity.setTargetDir(targetDir);
			DownloadActivity.setDialogMessage(getString(R.string.download_mp3));
			Intent intent = new Intent(this, DownloadActivity.class);
			startActivityForResult(intent, 1);

		}

	}

	/**
	 * Index i describes row i; the field initialiser runs at construction, before onCreate calls
	 * populateVersions.
	 */
	private ArrayList<HashMap<String, Object>> versions = new ArrayList<HashMap<String, Object>>();

	/**
	 * Like the list adapter, this adapter keeps no items of its own; its row count and contents
	 * come from versions, and the row titles come from the position.
	 */
	private class VersionListAdapter extends ArrayAdapter<String> {

		public VersionListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getCount() {
			return versions.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.mp3_menu_row, null);
			}

			TextView txtTitle1 = (TextView) view.findViewById(R.id.txt_title1);
			TextView txtTitle2 = (TextView) view.findViewById(R.id.txt_title2);

			switch (position) {
			case 0:
				txtTitle1.setText("Version 1");
				txtTitle2.setText("미/영/호주 발음 + 우리말 뜻");
				break;

			case 1:
				txtTitle1.setText("Version 2");
				txtTitle2.setText("영국 발음 + 우리말 뜻");
				break;

			case 2:
				txtTitle1.setText("Version 3");
				txtTitle2.setText("호주 발음 + 우리말 뜻");
				break;

			case 3:
				txtTitle1.setText("Version 4");
				txtTitle2.setText("어휘 + 예문");
				break;
			}

			final ImageView downloadButton = (ImageView) view.findViewById(R.id.btnDownload);
			// The downloaded flag is unboxed from the map into the button's selected state, which
			// later decides what a click on it does.
			downloadButton.setSelected((Boolean) versions.get(position).get("downloaded"));
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Selected means the version is downloaded, so the click asks to delete it;
					// otherwise it starts a download.
					if (downloadButton.isSelected()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("선택하신 MP3 파일을 삭제하시겠습니까?");
						builder.setCancelable(false);

						builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								String path = String.valueOf(versions.get(position).get("download_path"));
								File d = new File(path);
								// The folder is deleted with its files, then recreated so the path
								// stays usable for a later download.
								DownloadActivity.deleteRecursive(d);
								// The folder is recreated only when deletion removed it.
								if (!d.exists()) {
									d.mkdirs();
								}

								// Only the preference flag for this row is cleared here;
								// populateVersions then reads it back into versions before the
								// redraw.
								switch (position) {
								case 0:
									PrefsHelper.putBoolean(context, "mp3_ver1_download", false);
									break;
								case 1:
									PrefsHelper.putBoolean(context, "mp3_ver2_download", false);
									break;
								case 2:
									PrefsHelper.putBoolean(context, "mp3_ver3_download", false);
									break;
								case 3:
									PrefsHelper.putBoolean(context, "mp3_ver4_download", false);
									break;
								}

								populateVersions();
								adapter.notifyDataSetChanged();

							}
						});

						builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

						builder.create().show();

					} else {

						// Recorded so that onActivityResult stores the result under this row's
						// preference key.
						selectedPosition = position;

						// 다운로드 액티비티를 시작한다.
						DownloadActivity.setFileName(String.valueOf(versions.get(position).get("download_url")));
						DownloadActivity.setTargetDir(String.valueOf(versions.get(position).get("download_path")));
						DownloadActivity.setDialogMessage(getString(R.string.download_mp3));
						Intent intent = new Intent(Mp3MenuActivity.this, DownloadActivity.class);
						startActivityForResult(intent, 1);

					}

				}
			});

			return view;
		}
	}

}
