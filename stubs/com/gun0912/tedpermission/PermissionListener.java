/*
 * Stand-in for the TedPermission library's listener, which no registry here serves: only the
 * members this app calls.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
