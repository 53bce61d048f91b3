/*
 * Asks whether to download a zip archive, fetches it over HTTP into a target directory behind a
 * progress dialog, checks its size against the server's reported length, then unzips it on a
 * background thread and deletes the archive. The file name, target directory and prompt text come
 * from static fields the caller sets before starting the activity. DownloadTask does the network
 * copy off the main thread and hands over to unzipDownloaded on it, while a Handler carries
 * dialogs and unzip callbacks back to the main thread. Each finish goes through one of two helpers
 * that set RESULT_OK with a boolean "down" extra telling whether the resources are in place.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.helper.UnzipThread;

public class DownloadActivity extends Activity {

    /**
     * Static, so they are shared by every instance and keep their values after the activity
     * finishes; the caller must set them before launching it.
     */
    private static String dialogMessage;
    private static String fileName;
    private static String targetDir;

    private Context context;
    private Intent resultIntent;
    private AlertDialog.Builder dialogBuilder;
    private ProgressDialog unzipDialog;
    private ProgressDialog downloadDialog;
    /**
     * Created on the main thread with the field, so runnables posted from the download and unzip
     * threads run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Completion flags read by the 'No' branch of each cancel prompt to decide whether to re-show
     * the progress dialog.
     */
    private boolean downloadDone;
    private boolean unzipDone;
    /**
     * Snapshot of fileName taken when the user agrees; later used to rebuild the archive path for
     * the size check, unzip and deletion.
     */
    private String currentFile;

    public static String getFileName() {
        return fileName;
    }

    /**
     * Deletes depth-first: children are removed before their directory. Inside the loop the
     * directory's own delete is tried after every child, and it can only succeed once the last
     * child is gone.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // 디렉토리 또는 파일 삭제
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.listFiles().length != 0)
                for (File child : fileOrDirectory.listFiles()) // 디렉토리 내의 파일 루프
                {
                    deleteRecursive(child);
                    fileOrDirectory.delete();
                }
            else fileOrDirectory.delete();
        } else fileOrDirectory.delete();
    }

    public static void setFileName(String fileName) {
        DownloadActivity.fileName = fileName;
    }

    private void startDownload(String location, String targetDir) {
        new DownloadTask().execute(location, targetDir);
    }

    public static String getTargetDir() {
        return targetDir;
    }

    public static void setTargetDir(String targetDir) {
        DownloadActivity.targetDir = targetDir;
    }

    public static void cleanOldDirs() {
        // Delete old dirs
        File filesDir = new File(AppPaths.filesDir);
        // Only directory names are listed; plain files directly under filesDir are left alone.
        String dirs[] = filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File f = new File(dir, filename);
                return f.isDirectory();
            }
        });

        // The trailing slash is stripped first so lastIndexOf finds the separator before the last
        // name: "/data/files/mp3/" becomes "/data/files/mp3", leaving "mp3".
        String dbDir = stripTrailingSlash(AppPaths.dbDir);
        String mp3Dir = stripTrailingSlash(AppPaths.mp3Dir);
        String dirDb = dbDir.substring(dbDir.lastIndexOf('/') + 1);
        String dirMp3 = mp3Dir.substring(mp3Dir.lastIndexOf('/') + 1);

        // Every listed directory except the database and mp3 folders is removed, resolved under
        // AppPaths.rootDir.
        for (String dir : dirs) {
            if (!dir.equals(dirDb) && !dir.equals(dirMp3)) {
                String oldDir = AppPaths.rootDir + dir;
                System.out.println(oldDir);
                deleteRecursive(new File(oldDir));
            }
        }
    }

    public static void setDialogMessage(String dialogMessage) {
        DownloadActivity.dialogMessage = dialogMessage;
    }

    /**
     * Strips one trailing '/' only, so "a//" becomes "a/"; null and empty strings are returned as
     * they are.
     */
    public static String stripTrailingSlash(String path) {
        if (path != null && path.length() > 0) {
            return path.charAt(path.length() - 1) == '/' ?
                    path.substring(0, path.length() - 1) : path;
        }
        return path;
    }

    /**
     * Success and failure both report RESULT_OK, so the caller must read the "down" extra to tell
     * them apart.
     */
    private void finishWithSuccess() {
        resultIntent.putExtra("down", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void finishWithFailure() {
        resultIntent.putExtra("down", false);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * First dialog of the flow and not cancelable, so Back can't skip it: 'yes' starts the
     * download, 'no' finishes with failure.
     */
    private void showDownloadPrompt() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.notice);
        dialogBuilder.setMessage(DownloadActivity.dialogMessage);
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentFile = getFileName();
                // URL and save path end in the same file name, so the archive lands at targetDir +
                // currentFile, the path unzipDownloaded checks.
                startDownload("https://media.example/mobile/ets_voca/mp3/" + currentFile, getTargetDir() + currentFile);
            }
        });
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithFailure();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen doesn't time out during
        // a long download or unzip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Transparent full-screen window pinned to the top, so the dialogs of this flow sit over a
        // see-through backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.gravity = Gravity.TOP;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.activity_down);

        // resultIntent has to exist before the prompt is shown, since its 'no' button finishes
        // through it at once.
        resultIntent = new Intent();
        context = DownloadActivity.this;
        StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

        showDownloadPrompt();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // orientation requests are ignored on API level 26 (Android 8.0)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Params are the download URL and the save path; progress values are integer percentages as
     * strings for the horizontal dialog.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Stays -1 until the server reports a length; unzipDownloaded compares it with the saved
         * file's size.
         */
        private int contentLength = -1;
        private String savePath;

        /**
         * Runs on the background thread. An unknown length (-1) or any exception deletes the
         * partial file and posts an error dialog whose OK finishes with failure; the two cases
         * differ only in the message shown.
         */
        protected String downloadFile(String... param) {
            String retMessage = null;
            savePath = param[1];

            try {
                URL url = new URL(param[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.connect();
                contentLength = con.getContentLength();

                if (contentLength != -1) {
                    // The body is read through url.openStream(), a second connection, while con is
                    // only used for the length.
                    InputStream is = new BufferedInputStream(url.openStream());
                    OutputStream os = new FileOutputStream(savePath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = is.read(data)) != -1) {
                        // On cancellation the copy stops early but the streams below are still
                        // flushed and closed.
                        if (isCancelled()) break;
                        total += count;
                        // The percentage is computed on a long total, so total * 100 doesn't
                        // overflow for large files: 512000 of 2048000 bytes gives 25.
                        publishProgress(("" + (int) ((total * 100) / contentLength)));
                        os.write(data, 0, count);
                    }
                    os.flush();
                    os.close();
                    is.close();
                } else {
                    if (savePath != null) {
                        File f = new File(savePath);

                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    // Dialogs must be built on the main thread, so this one is posted through the
                    // handler rather than shown here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialogBuilder = new AlertDialog.Builder(context);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setTitle(R.string.notice);
                            dialogBuilder.setMessage(R.string.network_error);
                            dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialogBuilder = null;
                                    finishWithFailure();
                                }
                            });
                            dialogBuilder.show();
                        }
                    });
                }
            } catch (Exception e) {
                if (savePath != null) {
                    File f = new File(savePath);

                    if (f.exists()) {
                        f.delete();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle(R.string.notice);
                        dialogBuilder.setMessage(R.string.download_retry_plz);
                        dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogBuilder = null;
                                finishWithFailure();
                            }
                        });
                        dialogBuilder.show();
                    }
                });

                e.printStackTrace();
            }
            return retMessage;
        }

        /**
         * Runs on the main thread after doInBackground returns. It dismisses the download dialog,
         * rejects a file whose size differs from contentLength, and otherwise shows a spinner and
         * unzips in the target directory on a daemon thread.
         */
        protected void unzipDownloaded(String result) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
                // Set only when the dialog still existed, which tells a pending cancel prompt not
                // to re-show it.
                downloadDone = true;
            }

            // A mismatch, e.g. a header of 2048000 bytes but 1024000 on disk, marks a truncated
            // copy; the user is told to retry and the activity finishes with failure.
            if (contentLength != new File(getTargetDir() + currentFile).length()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle(R.string.notice);
                        dialogBuilder.setMessage(R.string.download_retry_plz);
                        dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogBuilder = null;
                                finishWithFailure();
                            }
                        });
                        dialogBuilder.show();
                    }
                });
                return;
            }

            unzipDialog = new ProgressDialog(context);
            unzipDialog.setMessage(getResources().getString(R.string.unzip_ing));
            unzipDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            unzipDialog.setCanceledOnTouchOutside(false);

            // Back press cancels the spinner: it is hidden and a confirm dialog appears. 'Yes'
            // finishes with failure; 'No' re-shows the spinner, or finishes with success if the
            // unzip completed while the prompt was up.
            unzipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    unzipDialog.hide();

                    // ask for cancel
                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle(R.string.notice);
                    dialogBuilder.setMessage(R.string.unzip_cancel_ask);
                    dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogBuilder = null;
                            cancel(true);
                            finishWithFailure();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!unzipDone) {
                                unzipDialog.show();
                            } else {
                                finishWithSuccess();
                            }
                        }
                    });
                    dialogBuilder.show();
                }
            });

            unzipDialog.show();
            // Reset before the unzip thread starts, so onFinished is the only place that sets it
            // true.
            unzipDone = false;

            // substring(0, 5) needs a file name of at least five characters, or this log line
            // throws.
            Log.d("wb","zip: " + currentFile.substring(0,5));

            // unzip in background
            UnzipThread unzipThread = new UnzipThread(getTargetDir() + currentFile, getTargetDir(), new UnzipThread.UnzipListener() {
                // Posted to the main thread: deletes the archive and finishes with success only if
                // the spinner is showing. If the cancel prompt has hidden it, setting unzipDone
                // leaves that prompt's 'No' to finish instead.
                @Override
                public void onFinished() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(getTargetDir() + currentFile);
                            if (f.exists()) {
                                f.delete();
                            }

                            if (unzipDialog.isShowing()) {
                                unzipDialog.dismiss();
                                finishWithSuccess();
                            }
                            unzipDone = true;
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message becomes the unzip text followed by the percent, e.g. "
                            // 40%" appended.
                            unzipDialog.setMessage(getResources().getString(R.string.unzip_ing) + " " + progress + "%");
                        }
                    });
                }

                @Override
                public void onFailure(long size) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(getTargetDir() + currentFile);
                            if (f.exists()) {
                                f.delete();
                            }

                            unzipDialog.dismiss();
                            finishWithFailure();
                        }
                    });
                }
            });
            // A daemon thread doesn't keep the VM alive on its own.
            unzipThread.setDaemon(true);
            unzipThread.start();
        }

        protected void updateProgress(String... progress) {
            // downloadDialog must not be null here; it is set in onPreExecute before the download
            // starts.
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected String doInBackground(String... param) {
            return downloadFile(param);
        }

        @Override
        protected void onCancelled() {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }

            if (savePath != null) {
                File f = new File(savePath);
                if (f.exists()) {
                    f.delete();
                }
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            unzipDownloaded(result);
        }

        /**
         * Runs on the main thread before the download. With neither mobile nor Wi-Fi connected or
         * connecting, it shows a network error whose OK finishes with failure and cancels the
         * task; otherwise it shows the horizontal progress dialog.
         */
        @Override
        protected void onPreExecute() {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean onMobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            boolean onWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

            if (!onMobile && !onWifi) {
                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(R.string.notice);
                dialogBuilder.setMessage(R.string.network_error);
                dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogBuilder = null;
                        finishWithFailure();
                    }
                });
                dialogBuilder.show();
                cancel(true);
                return;
            }

            // create and show downloading progressbar modal dialog
            downloadDialog = new ProgressDialog(context);
            downloadDialog.setMessage(getResources().getString(R.string.download_ing2));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCanceledOnTouchOutside(false);

            // Back press hides the progress dialog and asks to confirm. 'Yes' cancels the task,
            // which lands in onCancelled, and finishes with failure; 'No' re-shows the dialog
            // unless the download has already finished.
            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadDialog.hide();

                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle(R.string.notice);
                    dialogBuilder.setMessage(R.string.download_cancel_ask);
                    dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogBuilder = null;
                            cancel(true);
                            finishWithFailure();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!downloadDone) {
                                downloadDialog.show();
                            }
                        }
                    });
                    dialogBuilder.show();
                }
            });

            downloadDialog.show();
            // Cleared before the download runs, so only the dismissal in unzipDownloaded marks it
            // done.
            downloadDone = false;
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }
    }
}
