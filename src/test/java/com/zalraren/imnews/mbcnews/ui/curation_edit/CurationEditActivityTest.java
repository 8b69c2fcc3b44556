/*
 * Tests the curation edit flow, reusing CurationFragmentTest's helpers to configure the app,
 * launch MainActivity, store curations and read them back through onDisk. open builds the edit
 * activity and waits until its list has a view for the last card. card waits for layout and
 * adapter updates to settle before returning a card's view. dragUp drives the drag handle with a
 * synthetic touch sequence. The first test goes from the home's edit button through toggling and
 * dragging to the saved order and the reloaded home. The second covers the default card that
 * cannot be switched off, the select-all control and saving on back.
 */
package com.zalraren.imnews.mbcnews.ui.curation_edit;

import static app.curation.ui.CurationFragmentTest.home;
import static app.curation.ui.CurationFragmentTest.onDisk;
import static app.curation.ui.CurationFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.curation.local.LocalNewsDataSource;
import app.curation.ui.CurationFragment;
import app.curation.ui.CurationFragmentTest;

/** The curation edit: from the home's edit button through CurationEditActivity and back to the home. */
@RunWith(RobolectricTestRunner.class)
public class CurationEditActivityTest {
    private TestServer server;
    private Application app;

    @Before
    public void startServer() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        CurationFragmentTest.configure(app, server);
    }

    @After
    public void stopServer() {
        server.stop();
        AppState.reset();
    }

    private static CurationEditActivity open(Intent intent) {
        CurationEditActivity edit = Robolectric.buildActivity(CurationEditActivity.class, intent).setup().get();
        // Both conditions are needed: items in the adapter and a bound holder at the last
        // position, so the list has been laid out down to its final card.
        AppState.until(() -> edit.mAdapter.getItemCount() > 0
                && edit.mRecyclerView.findViewHolderForAdapterPosition(edit.mAdapter.getItemCount() - 1) != null);
        return edit;
    }

    private static View card(CurationEditActivity edit, int position) {
        // While a layout or adapter update is pending, a holder found by position may not match
        // the adapter, so clicks and drags wait for both to clear.
        AppState.until(() -> !edit.mRecyclerView.isLayoutRequested() && !edit.mRecyclerView.hasPendingAdapterUpdates());
        return edit.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Curation> stored() throws Exception {
        return onDisk(() -> LocalNewsDataSource.instance.curationsDao.getCurations());
    }

    /** Presses the card's drag handle and moves the finger up the list by the given number of cards, then lifts it. */
    private static void dragUp(CurationEditActivity edit, int position, int cards) {
        View handle = card(edit, position).findViewById(R.id.iv_drag);
        int[] list = new int[2];
        int[] at = new int[2];
        edit.mRecyclerView.getLocationInWindow(list);
        handle.getLocationInWindow(at);
        // Touch coordinates must be relative to the RecyclerView, so the list's window origin is
        // subtracted from the handle's. The finger lands on the handle's centre.
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        float y = at[1] - list[1] + handle.getHeight() / 2f;
        // pitch is one card step: the distance between the tops of cards 0 and 1, height plus any
        // spacing.
        float pitch = card(edit, 1).getTop() - card(edit, 0).getTop();
        long time = SystemClock.uptimeMillis();
        edit.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up in steps of an eighth of a card, going half a card past the target. For
        // example, with pitch 200 and cards 3 the finger travels 0 to 700 in 29 moves of 25
        // pixels. Each move is followed by 50 ms of looper time so the list can react.
        for (float moved = 0; moved <= pitch * cards + pitch / 2; moved += pitch / 8) {
            edit.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y - moved, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Lifts exactly the requested number of cards above the start, then idles a second so the
        // drop settles.
        edit.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y - pitch * cards, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void editButtonRefreshesThenToggledAndDraggedCardsAreSavedOnCloseAndTheHomeReloads() throws Exception {
        MainActivity main = CurationFragmentTest.launchMain().get();
        String list = Files.readString(server.data.resolve("curation.json"));
        // Appends a fifth, non-default entry to the server's list after the home has loaded, so it
        // can only appear if the edit button refreshes the list.
        server.write("curation.json", list.replace("\n]}", ",\n{\"Title\":\"문화\",\"Link\":\"{base}/curation/main.html\",\"Default\":\"N\"}\n]}"));

        home(main).editButton.performClick();
        AppState.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The edit screen is started for a result with request code 100.
        assertEquals(100, started.requestCode);
        CurationEditActivity edit = open(started.intent);
        assertEquals("img,정치,경제,스포츠,문화", titles(edit.mAdapter.getEditCurations()));

        card(edit, 1).performClick();
        // Positions before the drag are img, 정치, 경제, 스포츠, 문화. Moving card 4 up three places puts
        // 문화 at index 1 and shifts the just-switched-off 정치 to index 2. That is why only index 2
        // is expected inactive below.
        dragUp(edit, 4, 3);
        edit.mClose.performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<Curation> stored = stored();
        assertEquals("img,문화,정치,경제,스포츠", titles(stored));
        for (int i = 0; i < stored.size(); i++) {
            // Stored priorities are rewritten 1-based in list order.
            assertEquals(i + 1, stored.get(i).priority);
            assertEquals(i != 2, stored.get(i).isActive);
        }

        // Hands the edit result to MainActivity. The reloaded home keeps only active curations, so
        // 정치 is gone and four tabs remain.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        CurationFragment home = home(main);
        AppState.until(() -> titles(home.curations).equals("img,문화,경제,스포츠"));
        assertEquals(4, home.tabLayout.getTabCount());
    }

    @Test
    public void defaultCardStaysOnSelectAllFollowsTheListAndBackSavesTheEditedList() throws Exception {
        // Three stored curations; only the first is marked Y.
        CurationFragmentTest.store("뉴스,Y,true", "정치,N,true", "경제,N,true");
        CurationEditActivity edit = open(new Intent());
        // Every stored card is active, so select-all starts on.
        assertTrue(edit.mSelectAllIcon.isSelected());

        // Clicking the Y card does not deselect it; a toast with edit_cannot_off is shown instead.
        card(edit, 0).performClick();
        assertTrue(card(edit, 0).isSelected());
        assertEquals(app.getString(R.string.edit_cannot_off), ShadowToast.getTextOfLatestToast());

        // Switching one card off clears select-all, and switching it back on restores it.
        card(edit, 1).performClick();
        assertFalse(card(edit, 1).isSelected());
        assertFalse(edit.mSelectAllIcon.isSelected());
        card(edit, 1).performClick();
        assertTrue(edit.mSelectAllIcon.isSelected());

        // Select-all while everything is on turns the cards off, except the Y card, which stays
        // selected.
        edit.mSelectAllContainer.performClick();
        assertTrue(card(edit, 0).isSelected());
        assertFalse(card(edit, 1).isSelected());
        assertFalse(edit.mSelectAllIcon.isSelected());
        edit.mSelectAllContainer.performClick();
        assertTrue(card(edit, 2).isSelected());
        assertTrue(edit.mSelectAllIcon.isSelected());

        card(edit, 2).performClick();
        // Back: the platform ends it in finishAfterTransition (Robolectric's onBackPressed shadow skips finish()).
        edit.finishAfterTransition();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<Curation> stored = stored();
        assertEquals("뉴스,정치,경제", titles(stored));
        // The back path saves too: 경제, switched off just before, is stored inactive.
        assertEquals(List.of(true, true, false), List.of(stored.get(0).isActive, stored.get(1).isActive, stored.get(2).isActive));
    }
}
