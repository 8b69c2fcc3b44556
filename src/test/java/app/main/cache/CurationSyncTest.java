/*
 * Runs CombinedNewsDataSource.getCurations, from AppHelper.getDataSource, against curation.json on
 * a TestServer and checks both the callback result and the Room table read through
 * CurationFragmentTest.onDisk. load() sets the source's refreshing flag, calls getCurations with a
 * callback that records the data and a done mark, then waits for that mark and asserts the flag
 * was cleared. The tests cover the first fetch, a refresh that merges a changed server list with
 * local edits, a load without the flag that serves the stored list, and a failed fetch that yields
 * null and leaves the table alone.
 */
package app.main.cache;

import static app.curation.ui.CurationFragmentTest.onDisk;
import static app.curation.ui.CurationFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.curation.local.LocalNewsDataSource;
import app.util.AppHelper;

/** The curation sync: CombinedNewsDataSource.getCurations over the Room database and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CurationSyncTest {
    private TestServer server;
    private CombinedNewsDataSource source;

    @Before
    public void startServer() {
        server = new TestServer();
        source = AppHelper.getDataSource(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        AppState.reset();
    }

    /** Reads the curations as the screens do, with the refreshing flag given; null means no data. */
    private List<Curation> load(boolean refreshing) {
        // The flag lives on the shared source and must be set before the call; the assertion after
        // the wait shows getCurations clears it after both a loaded and a failed fetch.
        source.refreshing = refreshing;
        // Slot 0 holds the list and slot 1 the done mark; an array is used because the anonymous
        // callback can only change a final holder. onDataNotAvailable leaves slot 0 null, which is
        // how load() reports no data.
        Object[] answer = {null, false};
        source.getCurations(server.server.baseUrl() + "/curation.json", new NewsDataSource.LoadDataCallback<List<Curation>>() {
            public void onDataLoaded(List<Curation> data) { answer[0] = data; answer[1] = true; }
            public void onDataNotAvailable() { answer[1] = true; }
        });
        AppState.until(() -> (boolean) answer[1]);
        assertFalse(source.refreshing);
        @SuppressWarnings("unchecked") List<Curation> list = (List<Curation>) answer[0];
        return list;
    }

    private static List<Curation> stored() throws Exception {
        // Reads the table straight from the DAO, bypassing getCurations, so the stored state is
        // checked on its own.
        return onDisk(() -> LocalNewsDataSource.instance.curationsDao.getCurations());
    }

    @Test
    public void firstFetchStoresTheServerListAllActive() throws Exception {
        List<Curation> loaded = load(false);
        // The first fetch returns the server's four titles in the same order it stores them.
        assertEquals("img,정치,경제,스포츠", titles(loaded));
        List<Curation> stored = stored();
        assertEquals("img,정치,경제,스포츠", titles(stored));
        for (Curation curation : stored) assertTrue(curation.isActive);
        for (Curation curation : loaded) assertTrue(curation.isActive);
    }

    @Test
    public void refreshUpdatesKnownTitlesAddsNewOnesLastAndDeletesDroppedOnes() throws Exception {
        load(false);
        // Index 1 is the second stored title after the first fetch; making it inactive with
        // priority 9 mimics a local edit that a refresh must keep.
        Curation politics = stored().get(1);
        politics.isActive = false;
        politics.priority = 9;
        onDisk(() -> { LocalNewsDataSource.instance.curationsDao.insert(politics); return null; });
        // The new list drops "img", adds a new title, and repeats two known titles with new links
        // and colours, all with priority 1.
        server.write("curation.json", "{\"Data\":["
                + "{\"Title\":\"문화\",\"Link\":\"/culture\",\"Default\":\"N\",\"priority\":1},"
                + "{\"Title\":\"스포츠\",\"Link\":\"/sports\",\"Bgcolor\":\"#000000\",\"Default\":\"N\",\"priority\":1},"
                + "{\"Title\":\"정치\",\"Link\":\"/politics\",\"Bgcolor\":\"#111111\",\"Default\":\"N\",\"priority\":1}]}");

        List<Curation> loaded = load(true);
        List<Curation> stored = stored();
        // The result is read back from the database after the sync's writes, in priority order.
        assertEquals("스포츠,정치,문화", titles(loaded));
        assertEquals(List.of("/sports", "/politics", "/culture"), List.of(loaded.get(0).link, loaded.get(1).link, loaded.get(2).link));

        assertEquals("스포츠,정치,문화", titles(stored));
        // Worked merge: a known title takes the server's link and colour but keeps its stored
        // priority (4) and active state; the edited one keeps priority 9 and inactive; the new
        // title gets Integer.MAX_VALUE and active, so it sorts last; "img" is deleted.
        assertEquals(List.of("/sports", "#000000", 4, true), List.of(stored.get(0).link, stored.get(0).bgcolor, stored.get(0).priority, stored.get(0).isActive));
        assertEquals(List.of("/politics", "#111111", 9, false), List.of(stored.get(1).link, stored.get(1).bgcolor, stored.get(1).priority, stored.get(1).isActive));
        assertEquals(List.of(Integer.MAX_VALUE, true), List.of(stored.get(2).priority, stored.get(2).isActive));
    }

    @Test
    public void withoutTheFlagTheStoredListIsServedAndAFailedFetchIsNoData() throws Exception {
        load(false);
        server.write("curation.json", "{\"Data\":[{\"Title\":\"문화\",\"Link\":\"/culture\"}]}");
        // Without the flag, the stored list is served and the changed server file is not applied.
        assertEquals("img,정치,경제,스포츠", titles(load(false)));
        assertEquals("img,정치,경제,스포츠", titles(stored()));

        server.stop();
        // With the server stopped, a refreshing load reports no data, and the table still holds
        // the last good list.
        assertNull(load(true));
        assertEquals("img,정치,경제,스포츠", titles(stored()));
    }
}
