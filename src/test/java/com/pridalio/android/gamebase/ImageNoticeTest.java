package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Image notices through ImageNoticeModule and ImageNoticeActivity against the stand-in gateway and its images. */
@RunWith(RobolectricTestRunner.class)
public class ImageNoticeTest extends StandInServerTest {
    /**
     * This is the preference key under which hidden notice ids are stored. start clears it so no
     * hides carry over between tests.
     */
    private static final String HIDE_LIST = "gamebase.imagenotice.disable.id.list";
    private final List<GamebaseException> closes = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;
    private ImageNoticeModule notices;

    private void start() throws Exception {
        game = StandInAuth.start(false);
        GamebaseSystemInfo.getInstance().setStoreCode("GG");
        PreferencesUtil.remove(HIDE_LIST);
        // A new module is made per test, on the shared WebSocketManager.
        notices = new ImageNoticeModule(WebSocketManager.getInstance());
    }

    /** Asks for the notices and starts the notice screen the game was asked to start, as Android would. */
    private ImageNoticeActivity show() throws InterruptedException {
        notices.requestImageNoticeInfo(game, null, closes::add, (scheme, e) -> events.add(scheme));
        StandInApp.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(142, started.requestCode);
        ImageNoticeActivity screen = Robolectric.buildActivity(ImageNoticeActivity.class, started.intent).setup().get();
        // The image loads asynchronously, and the view becomes visible only once it has arrived.
        StandInApp.await(() -> image(screen).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * The walk is depth-first with the parent before its children, so image() returns the first
     * ImageView in layout order.
     */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>(Collections.singletonList(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    private static ImageView image(Activity screen) {
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        throw new AssertionError("no image");
    }

    private static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a renamed or duplicated button fails loudly instead of
        // tapping the wrong view.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * Widths tell the pages apart: notice 501's image is 600 wide and 502's is 300.
     */
    private static int shownWidth(Activity screen) {
        return ((BitmapDrawable) image(screen).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Arguments come in triples of id, hide time in ms and hide type, so the count must be a
     * multiple of 3.
     */
    private static void storeHideList(Object... idTimeAndType) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < idTimeAndType.length; i += 3) {
            list.put(new JSONObject().put("id", idTimeAndType[i]).put("hideTimeMs", idTimeAndType[i + 1]).put("hideType", idTimeAndType[i + 2]));
        }
        PreferencesUtil.putEncryptedString(HIDE_LIST, new JSONObject().put("hideIdList", list).toString());
    }

    private static List<Long> storedHideIds() throws Exception {
        JSONArray list = new JSONObject(PreferencesUtil.getEncryptedString(HIDE_LIST, null)).getJSONArray("hideIdList");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    @Test
    public void theNoticesShowTheirImageAndATapHandsTheClickSchemeOnAndCloses() throws Exception {
        start();
        ImageNoticeActivity screen = show();

        // The two guidelines sum to 1, so the image's side margins are equal.
        assertEquals(600, shownWidth(screen));
        ConstraintLayout.LayoutParams left = (ConstraintLayout.LayoutParams) screen.findViewById(R.id.guideline_left).getLayoutParams();
        ConstraintLayout.LayoutParams right = (ConstraintLayout.LayoutParams) screen.findViewById(R.id.guideline_right).getLayoutParams();
        assertTrue(left.guidePercent > 0f);
        assertEquals(1f, left.guidePercent + right.guidePercent, 0.001f);

        image(screen).performClick();
        StandInApp.await(() -> !closes.isEmpty());
        // A tap on the image hands over its click scheme once and closes with a null error.
        assertEquals(Arrays.asList("mygame://event?id=501"), events);
        assertEquals(Collections.singletonList(null), closes);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageHiddenForADayIsNotShownAgainAndTheLastPageClosesTheNotices() throws Exception {
        start();
        ImageNoticeActivity screen = show();
        // Hiding 501 moves on to 502's page. Tapping 502's image reports no scheme.
        tap(screen, "Don't show for 24 hours");
        StandInApp.await(() -> shownWidth(screen) == 300);
        image(screen).performClick();
        assertTrue(events.isEmpty());
        tap(screen, "Close");
        StandInApp.await(() -> !closes.isEmpty());
        assertTrue(screen.isFinishing());

        // On the next request 501 is filtered out: only 502 shows, with no pages left after it,
        // and the store keeps just 501.
        ImageNoticeActivity again = show();
        assertEquals(300, shownWidth(again));
        assertEquals("[]", again.getIntent().getStringExtra("imageNoticeRestPageInfo"));
        assertEquals(Collections.singletonList(501L), storedHideIds());
    }

    @Test
    public void theHideListKeepsOnlyHidesInForceForShownNotices() throws Exception {
        start();
        long now = System.currentTimeMillis();
        long hour = 60L * 60 * 1000;
        // 501's hide is 25 hours old and has lapsed. 502's is 1 hour old and still in force. 999
        // is not a served notice and gets dropped.
        storeHideList(501L, now - 25 * hour, "HIDE_24_HOURS", 502L, now - hour, "HIDE_24_HOURS", 999L, 0L, "NEVER_SHOW");
        ImageNoticeActivity screen = show();
        assertEquals(600, shownWidth(screen));
        assertEquals("[]", screen.getIntent().getStringExtra("imageNoticeRestPageInfo"));
        assertEquals(Collections.singletonList(502L), storedHideIds());
        tap(screen, "Close");
        StandInApp.await(() -> !closes.isEmpty());

        closes.clear();
        // With every served notice hidden, the request closes at once with a null error and starts
        // no screen. A null event callback is accepted.
        storeHideList(501L, 0L, "NEVER_SHOW", 502L, now, "HIDE_TODAY");
        notices.requestImageNoticeInfo(game, null, closes::add, null);
        StandInApp.await(() -> !closes.isEmpty());
        assertEquals(Collections.singletonList(null), closes);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void closeImageNoticesClosesTheScreenAndNoticesTheConsoleHidesAreNotServed() throws Exception {
        start();
        server.hideImageNotice(501, true);
        try {
            ImageNoticeActivity screen = show();
            assertEquals(300, shownWidth(screen));

            // close finishes the open screen and reports a single null error.
            notices.close(game);
            assertTrue(screen.isFinishing());
            assertEquals(Collections.singletonList(null), closes);
        } finally {
            server.hideImageNotice(501, false);
        }
    }
}
