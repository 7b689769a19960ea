package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.base.PermissionsUtil;

import java.util.ArrayList;

/**
 * Asks the user for the permissions in its intent (PermissionsUtil.EXTRA_PERMISSIONS), tells
 * PermissionsUtil the answer and finishes. Gone before an answer, it tells DESTROY.
 */
public class GetPermissionsActivity extends Activity {
    private static final int REQUEST_CODE = 0x9597;
    /**
     * Guards report so PermissionsUtil hears once per activity, since finish() after an answer
     * still leads to onDestroy.
     */
    private boolean reported;

    private void report(PermissionsUtil.PermissionsResult result) {
        if (!reported) {
            reported = true;
            PermissionsUtil.onRequestPermissionResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.EXTRA_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as FAIL; SUCCESS needs every entry granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        report(granted ? PermissionsUtil.PermissionsResult.SUCCESS : PermissionsUtil.PermissionsResult.FAIL);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only reaches PermissionsUtil if no answer came first, e.g. when the activity is
        // destroyed while the request is still open.
        report(PermissionsUtil.PermissionsResult.DESTROY);
        super.onDestroy();
    }
}
