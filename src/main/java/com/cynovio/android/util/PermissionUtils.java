package com.cynovio.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PermissionUtils {
    /**
     * 해당 권한을 가지고 있는지 여부를 확인합니다.
     *
     * @param context    Context입니다.
     * @param permission 확인할 권한 이름입니다.
     * @return 권한이 있으면 true, 그렇지 않으면 false입니다.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Checks against this process's own pid and uid, so it reports the permissions granted to
        // the app itself.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
