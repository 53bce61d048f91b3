/*
 * Requests runtime permissions through TedPermission and reports the outcome to a
 * PermissionCallback. On Android M and later, a check starts with either the constructor's
 * permission set, when fromUser is true, or the set passed in. Below M, success is reported at
 * once. The fromUser flag is kept in a field so the asynchronous listener can pass it back.
 */
package com.pelmera.etsvoca2;

import android.content.Context;
import android.os.Build;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class PermissionHelper {
    Context context;
    PermissionCallback callback;
    public String[] requiredPermissions;
    public boolean fromUserAction = false;
    
    public PermissionHelper(Context context, String[] permissions, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;

        if (requiredPermissions == null) {
            requiredPermissions = permissions;
        }
    }

    public void requestPermissions(String[] otherPermissions, boolean fromUser) {
        fromUserAction = fromUser;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.with(context).setPermissionListener(permissionListener)
                    .setDeniedMessage("이 앱의 권한을 거부시 서비스를 사용할 수 없습니다.\n[설정] > [어플레케이션] 권한 설정을 부탁드립니다.")
                    .setPermissions(fromUser ? requiredPermissions : otherPermissions).check();

        } else {
            callback.onPermissionResult(true, fromUser);
        }
    }

    /**
     * Reads the shared fromUserAction field, so when requests overlap, each result carries the
     * flag from the latest requestPermissions call.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            callback.onPermissionResult(true, fromUserAction);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            callback.onPermissionResult(false, fromUserAction);
        }
    };
}
