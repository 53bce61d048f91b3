package kr.co.lorrelin.helper;

import java.io.File;

/**
 * Makes a directory and any missing parents.
 */
public class DirectoryCreator {
	public boolean ensureDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
