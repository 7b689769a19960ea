package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 권한 요청과 관련된 Util class
 *
 */
public class PermissionsUtil {
	/**
	 * Anything other than SUCCESS, including DESTROY, reaches the callback as a failure.
	 */
	public enum PermissionsResult {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public interface PermissionsCallback {
        void onSuccess();
        void onFailure(GamebaseException error);
    }

    public static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * Guards pendingCallback, which is written from the requesting thread and read when the
     * permission activity reports back.
     */
    private final static Object callbackLock = new Object();

    /**
     * Only one request can be pending at a time; a new request overwrites the old callback, which
     * then never fires.
     */
    private static PermissionsCallback pendingCallback;

    /**
     * 단말 권한을 요청한다.
     *
     * @param context 현재 context
     * @param permissions 필요한 권한
     * @param callback 권한 요청 결과 callback, null 이 들어와도 된다.
     */
  public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsCallback callback) {
        Logger.d("PermissionsUtil", "requestPermission permissions : " + permissions);

        // Checked despite @NonNull, so a null list fails through the callback instead of crashing.
        if (permissions == null || permissions.size() == 0) {
            Logger.w("PermissionsUtil", "Please put permissions in array.");

            if (callback != null) {
                GamebaseException error = GamebaseError.newErrorWithAppendMessage(PermissionsUtil.class.getName(), GamebaseError.INVALID_PARAMETER, "Please put permissions in array.");
                callback.onFailure(error);
            }

            return;
        }

        synchronized (callbackLock) {
            // Stored before the activity starts so the result cannot arrive before the callback is
            // registered.
            pendingCallback = callback;
        }

        // Copied into an ArrayList because the Intent extra requires that type.
        final ArrayList<String> internalPermissions = new ArrayList<String>(permissions);
        final Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, internalPermissions);
        // A non-Activity context may need FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(intent);
    }

    /**
     * 권한 요청 결과를 공유한다.
     *
     * @param resultType 권한 요청 결과 값
     */
    public static void onRequestPermissionResult(PermissionsResult resultType) {
        Logger.d("PermissionsUtil", "onRequestPermission(" + resultType.toString() + ")");

        synchronized (callbackLock) {
            // A result with no pending callback, such as a duplicate report, is ignored.
            if (pendingCallback == null) {
                return;
            }

            // Cleared before delivery so each callback fires at most once and a request started
            // from within the callback keeps its own callback.
            final PermissionsCallback callback = pendingCallback;
            pendingCallback = null;

            if (resultType == PermissionsResult.SUCCESS) {
                callback.onSuccess();
            } else {
                // Code 5 is the single failure code for both denied and destroyed requests.
                callback.onFailure(GamebaseError.newError(PermissionsUtil.class.getName(), GamebaseError.USER_PERMISSION));
            }
        }
    }

    /**
     * 단말 권한이 있는지 체크한다.
     * 만약 권한이 하나라도 없을경우, 권한 요청이 필요하다는 의미인 false 를 반환한다.
     *
     * @param context 현재 context
     * @param permissions 필요한 권한
     * @return 권한이 모두 부여 되어 잇을 경우 true, 하나라도 부여 받지 못했을 경우 false 반환
     */
  public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d("PermissionsUtil", "checkPermissions ");

        // An empty list counts as not granted, so callers will go on to request.
        if (permissions.size() == 0) {
            Logger.w("PermissionsUtil", "permissions are empty");
            return false;
        }

        // Below API 23 permissions are granted at install time, so every permission is reported as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int permissionResult = ContextCompat.checkSelfPermission(context, permission);
                // Stops at the first missing permission; later entries are not checked.
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    Logger.w("PermissionsUtil", "requestPermissions : " + permission);
                    return false;
                }
            }
        } else {
            Logger.d("PermissionsUtil", "Can't check permissions under OS 6.0.");
        }

        return true;
    }
}
