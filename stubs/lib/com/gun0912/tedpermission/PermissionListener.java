/*
 * Stand-in for the TedPermission library's PermissionListener (the library is not served): the
 * answer of TedPermission.check().
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

	void onPermissionGranted();

	void onPermissionDenied(List<String> deniedPermissions);
}
