/*
 * Receives whether permissions were granted and whether a user action triggered the request.
 */
package com.pelmera.etsvoca2;

public interface PermissionCallback {
    public void onPermissionResult(boolean success, boolean fromUser);
}
