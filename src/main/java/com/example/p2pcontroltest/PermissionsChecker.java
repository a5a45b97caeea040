/*
 * Reports whether the app lacks any permission in a set, asking the PackageManager about each one
 * for the app's own package.
 */
package com.example.p2pcontroltest;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检测类
 */
public class PermissionsChecker {
	PackageManager pm =null;
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
        pm= mContext.getPackageManager();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first denied permission, and an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
    	return PackageManager.PERMISSION_DENIED == pm.checkPermission(permission, mContext.getPackageName());
    }
}
