package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Gamebase.Util: permissions, the toast and the alert. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseUtilTest {
    /**
     * This one-element list serves as both the request and the permissions array passed back in
     * the answer.
     */
    private static final List<String> CAMERA = Arrays.asList(Manifest.permission.CAMERA);
    /**
     * Callback outcomes are recorded in order, so the final assertion checks the sequence as well
     * as each result.
     */
    private final List<String> results = new ArrayList<>();

    private final PermissionsUtil.PermissionsCallback callback = new PermissionsUtil.PermissionsCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(GamebaseException error) {
            results.add("failure " + error.getCode());
        }
    };

    /** Asks for the camera; the permission activity the request starts, as Android would start it. */
    private ActivityController<GetPermissionsActivity> request(Activity game) {
        Gamebase.Util.requestPermissions(game, CAMERA, callback);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch the started activity, so the test builds it from the intent.
        // Its setup runs the permission request asserted next.
        ActivityController<GetPermissionsActivity> controller = Robolectric.buildActivity(GetPermissionsActivity.class, started).setup();
        assertEquals(CAMERA, Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));
        return controller;
    }

    /**
     * The activity is answered with the request code it used. It must finish after any answer.
     */
    private static void answer(ActivityController<GetPermissionsActivity> controller, int grant) {
        controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode,
                CAMERA.toArray(new String[0]), new int[]{grant});
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionsAreCheckedAndAskedForWithTheAnswerToTheCallback() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Gamebase.Util.checkPermissions(game, CAMERA));

        // In order, a denial gives "failure 5" and a grant gives "success". The grant is also
        // applied to the application, so the final checkPermissions holds.
        answer(request(game), PackageManager.PERMISSION_DENIED);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(request(game), PackageManager.PERMISSION_GRANTED);
        // This screen is torn down without an answer, and the callback still hears "failure 5".
        request(game).pause().stop().destroy();
        // An empty permission list gives "failure 3".
        Gamebase.Util.requestPermissions(game, new ArrayList<>(), callback);

        assertTrue(Gamebase.Util.checkPermissions(game, CAMERA));
        assertEquals(Arrays.asList("failure 5", "success", "failure 5", "failure 3"), results);
    }

    @Test
    public void theToastAndTheAlertShowTheirText() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.Util.showToast(game, "Saved.", Toast.LENGTH_SHORT);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());

        List<Integer> clicks = new ArrayList<>();
        Gamebase.Util.showAlert(game, "Title", "Message", (dialog, which) -> clicks.add(which));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle().toString());
        assertEquals("Message", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's dismissal is posted to the main looper, so the looper is idled before
        // isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(alert.isShowing());
    }
}
