/*
 * Builds absolute directory paths under the app's internal files directory and creates the missing
 * ones on disk. The static path fields stay null until initPaths runs, so it must be called before
 * any of them is read; WordDatabase calls it itself when filesDir is still empty.
 */
package kr.co.lorrelin.database;

import android.content.Context;

import java.io.File;

import kr.co.lorrelin.helper.DirectoryCreator;

public class AppPaths {

	public static boolean enabled = true;

	// dir paths
	public static String filesDir;
	/**
	 * Each numbered mp3 path is mp3Dir plus a folder name with a trailing slash, so a file name
	 * can be appended directly.
	 */
	public static String dbDir, mp3Dir, mp3Dir1, mp3Dir3, mp3Dir2, mp3Dir4, mp3Dir5;
	public static String rootDir;

	public static void initPaths(Context context) {

		AppPaths.filesDir = context.getFilesDir().toString();

		DirectoryCreator dc = new DirectoryCreator();
		dc.ensureDirectory(AppPaths.filesDir);

		// filesDir has no trailing slash, so the separator is added here; for example, a files
		// directory of /x/files gives /x/files/db_1.0.2/.
		dbDir = AppPaths.filesDir + "/db_1.0.2/";
		mp3Dir = AppPaths.filesDir + "/mp3_1.0.2/";

		mp3Dir1 = AppPaths.mp3Dir + "mp3_1/";
		mp3Dir2 = AppPaths.mp3Dir + "mp3_2/";
		mp3Dir3 = AppPaths.mp3Dir + "mp3_3/";
		mp3Dir4 = AppPaths.mp3Dir + "mp3_4/";
		mp3Dir5 = AppPaths.mp3Dir + "mp3_5/";

		rootDir = AppPaths.filesDir + "/";
		// directory init
		File rootDirFile = new File(rootDir);
		// mkdirs also creates any missing parents, so each check works whether or not an earlier
		// directory already exists.
		if (!rootDirFile.exists()) {
			rootDirFile.mkdirs();
		}

		File dbDirFile = new File(dbDir);
		if (!dbDirFile.exists()) {
			dbDirFile.mkdirs();
		}

		File mp3DirFile_0 = new File(mp3Dir);
		if (!mp3DirFile_0.exists()) {
			mp3DirFile_0.mkdirs();
		}

		File mp3DirFile_1 = new File(mp3Dir1);
		if (!mp3DirFile_1.exists()) {
			mp3DirFile_1.mkdirs();
		}

		File mp3DirFile_2 = new File(mp3Dir2);
		if (!mp3DirFile_2.exists()) {
			mp3DirFile_2.mkdirs();
		}

		File mp3DirFile_3 = new File(mp3Dir3);
		if (!mp3DirFile_3.exists()) {
			mp3DirFile_3.mkdirs();
		}

		File mp3DirFile_4 = new File(mp3Dir4);
		if (!mp3DirFile_4.exists()) {
			mp3DirFile_4.mkdirs();
		}

	}
}
