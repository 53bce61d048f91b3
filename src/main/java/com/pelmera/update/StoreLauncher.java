/*
 * Sends the user to an app-store page for a given package, choosing the store from the "storekind"
 * meta-data entry in the app's manifest. openStore reads that entry and maps it to a StoreKind
 * value. launch then builds the matching Intent: a market URI for Google, an explicit
 * collaboration Intent for T store, or an appstore URI for Naver. When the T store or Naver app
 * cannot be started, a toast is shown instead. When the manifest lookup or launch throws, the
 * Google market page is tried and a toast asks the user to check the manifest.
 */
package com.pelmera.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 스토어 런처
 *
 */
public class StoreLauncher {
    private enum StoreKind {DOWNLOAD_GOOGLE, DOWNLOAD_T_STORE, DOWNLOAD_NAVER}

    private String packageName = null;
    private Context context = null;

    public StoreLauncher(Context ctx, String packageName){
        this.context = ctx;
        this.packageName = packageName;
    }

    /**
     * isFinish changes only the Google case: true starts the activity plainly, and false uses
     * startActivityForResult with request code 0, which casts the context to Activity and so needs
     * an Activity context.
     */
    private void launch(StoreKind kind, boolean isFinish) {

        switch (kind) {
            case DOWNLOAD_GOOGLE:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri
                        .parse("market://details?id="
                                + packageName));
                if (isFinish)
                    this.context.startActivity(marketIntent);
                else
                    ((Activity) this.context).startActivityForResult(marketIntent,
                            0);
                break;

            case DOWNLOAD_T_STORE:
                try {
                    final String TSTORE_PAK = "com.skt.skaf.A000Z00040";
                    final String TSTORE_ACT = "com.skt.skaf.A000Z00040.A000Z00040";
                    final String COLLABPATH = "PRODUCT_VIEW/";
                    PackageManager pm = this.context.getPackageManager();

                    if (pm != null) {
                        Intent tIntent = pm
                                .getLaunchIntentForPackage(TSTORE_PAK);
                        if (tIntent != null) {
                            tIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The launcher Intent is retargeted to a fixed activity and action,
                            // and the product path is passed as bytes; for package com.a.b the
                            // path is PRODUCT_VIEW/com.a.b/0.
                            tIntent.setClassName(TSTORE_PAK, TSTORE_ACT);
                            tIntent.setAction("COLLAB_ACTION");
                            String uriPath = COLLABPATH + packageName
                                    + "/" + "0";
                            tIntent.putExtra("com.skt.skaf.COL.URI",
                                    uriPath.getBytes());
                            tIntent.putExtra("com.skt.skaf.COL.REQUESTER",
                                    "A000Z00040");
                            this.context.startActivity(tIntent);
                        } else {
                            Toast.makeText(this.context, "티스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable means any failure while building or starting this Intent,
                    // such as ActivityNotFoundException, shows the same not-installed toast.
                    Toast.makeText(this.context, "티스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                break;

            case DOWNLOAD_NAVER:
                try {
                    Intent naverStoreIntent = new Intent(Intent.ACTION_VIEW);
                    naverStoreIntent.setData(Uri.parse("appstore://store?" +
                            "packageName=" + packageName));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    naverStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no installed app handles the appstore scheme, startActivity throws
                    // ActivityNotFoundException, which the catch below reports as the store not
                    // being installed.
                    this.context.startActivity(naverStoreIntent);
                } catch (Exception e) {
                    Toast.makeText(this.context, "네이버 앱스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    public void openStore(boolean isFinish) {
        String storeKind = null;
        try {
            // GET_META_DATA is needed for info.metaData to be filled; with no meta-data bundle or
            // no storekind key, a null reaches equals and the NullPointerException lands in the
            // catch below.
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            storeKind = metaData.getString("storekind"); // AndroidManifest 문서의 메타 정보를 얻어옴.
            if (storeKind.equals("google_store")) { // 타겟이 구글 스토어일 경우
                launch(StoreKind.DOWNLOAD_GOOGLE, isFinish); // 구글 스토어로 연결함.
            } else if (storeKind.equals("t_store")) { // t 스토어일 경우
                launch(StoreKind.DOWNLOAD_T_STORE, isFinish); // t 스토어로 연결함.
            } else if (storeKind.equals("naver_store")) { // 네이버 스토어일 경우
                launch(StoreKind.DOWNLOAD_NAVER, isFinish); // 네이버스토어로 연결함.
            } else {
                // Any other storekind value returns without launching anything or showing a toast.
                return;
            }
        } catch (Exception e) {
            // Any exception in this block, including one thrown from launch, falls back to the
            // Google market page before the warning toast.
            launch(StoreKind.DOWNLOAD_GOOGLE, isFinish);
            Toast.makeText(this.context, "Manifest를 확인해보세요.",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
