/*
 * Unzips a file off the caller's thread, telling a listener how far it got. Entries are walked in
 * the zip's own order: directories are made, and files have their parent folders made before being
 * copied in 8 KB chunks. Each entry counts as one step, whatever its size. Listener calls arrive
 * on this worker thread, so a listener that touches views has to post back to the main thread.
 */
package kr.co.lorrelin.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of a zip file under a target directory on its own thread, reporting the
 * percentage of entries done, then onFinished, or onFailure with the zip's size on any error.
 */
public class UnzipThread extends Thread {

	public interface UnzipListener {
		void onFinished();

		void onProgress(int percent);

		void onFailure(long size);
	}

	private String zipPath;
	private String targetDir;
	private UnzipListener listener;

	public UnzipThread(String zipPath, String targetDir, UnzipListener listener) {
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		this.listener = listener;
	}

	@Override
	public void run() {
		File zip = new File(zipPath);
		try (ZipFile zipFile = new ZipFile(zip)) {
			File target = new File(targetDir);
			int total = zipFile.size();
			int done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							os.write(buffer, 0, count);
						}
					}
				}
				done++;
				// Percent counts entries, not bytes: with 8 entries the third one done reports 3 *
				// 100 / 8 = 37. An empty zip skips the loop and goes straight to onFinished.
				listener.onProgress(done * 100 / total);
			}
			listener.onFinished();
		} catch (Exception e) {
			e.printStackTrace();
			// File.length gives 0 when the zip does not exist.
			listener.onFailure(zip.length());
		}
	}
}
