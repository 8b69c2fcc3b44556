/*
 * Combines a remote and a local NewsDataSource behind one interface. Network reads such as
 * notices, versions, alarms and config go to remote, while shared preferences and curation storage
 * go to local. getCurations is the only read that uses both: it serves the local copy and falls
 * back to remote, with the refreshing flag choosing whether a remote result is merged into the
 * cache. CurationSyncCallback handles the remote result, writing it to local and resetting
 * refreshing.
 */
package app.main.cache;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.model.Version;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import java.util.List;

public class CombinedNewsDataSource implements NewsDataSource {

    public static CombinedNewsDataSource instance;

    public final NewsDataSource remote;
    public final NewsDataSource local;

    /**
     * When true, a successful local curation read triggers a remote refresh instead of returning
     * straight away; CurationSyncCallback sets it back to false after either outcome.
     */
    public boolean refreshing = false;

    public CombinedNewsDataSource(NewsDataSource remote, NewsDataSource local) {
        this.remote = remote;
        this.local = local;
    }

    /**
     * Starts a remote curation load whose result CurationSyncCallback applies to local; old is the
     * cached list used for reconciling when merge is true.
     */
    public static void fetchCurations(CombinedNewsDataSource owner, String url, List<Curation> old, LoadDataCallback<List<Curation>> callback, boolean merge) {
        owner.remote.getCurations(url, new CurationSyncCallback(owner, merge, old, url, callback));
    }

    @Override
    public void deleteAllCurations() {
        local.deleteAllCurations();
    }

    @Override
    public void deleteCuration(String title) {
        local.deleteCuration(title);
    }

    @Override
    public void getAlarms(String url, @NonNull LoadDataCallback<Alarm.AlarmInfo> callback) {

        // Wraps the caller's callback and forwards both outcomes unchanged.
        remote.getAlarms(url, new LoadDataCallback<Alarm.AlarmInfo>() {

            @Override
            public void onDataLoaded(Alarm.AlarmInfo data) {
                callback.onDataLoaded(data);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }

        });

    }

    @Override
    public void getAppConfig(@NonNull LoadDataCallback<String> callback) {
        remote.getAppConfig(callback);
    }

    @Override
    public void getCurationByTitle(String title, @NonNull LoadDataCallback<Curation> callback) {
        local.getCurationByTitle(title, callback);
    }

    @Override
    public void getCurations(String url, @NonNull LoadDataCallback<List<Curation>> callback) {

        local.getCurations(url, new LoadDataCallback<List<Curation>>() {

            @Override
            public void onDataLoaded(List<Curation> data) {

                // With refreshing false, the cached list goes straight to the caller. With it
                // true, the cached list is handed on as old and the remote copy is merged into it.
                if (!refreshing) {
                    callback.onDataLoaded(data);
                    refreshing = false;
                } else
                    fetchCurations(CombinedNewsDataSource.this, url, data, callback, true);
            }

            @Override
            public void onDataNotAvailable() {
                // With no cached curations, the load goes to remote with merge off, so the result
                // is saved as a fresh set.
                fetchCurations(CombinedNewsDataSource.this, url, null, callback, false);
            }

        });

    }

    @Override
    public void getDetailUrlValue(String url, @NonNull LoadDataCallback<DetailUrl> callback) {
        remote.getDetailUrlValue(url, callback);
    }

    @Override
    public void getFlashNews(String url, @NonNull LoadDataCallback<FlashNews> callback) {
        remote.getFlashNews(url, callback);
    }

    @Override
    public void getFrontNotice(String url, @NonNull LoadDataCallback<Notice> callback) {
        remote.getFrontNotice(url, callback);
    }

    @Override
    public void getOnAirStatus(String url, @NonNull LoadDataCallback<Onair> callback) {
        remote.getOnAirStatus(url, callback);
    }

    @Override
    public String getSharedData(@NonNull String key) {
        // Preference reads and writes touch only local storage.
        return local.getSharedData(key);
    }

    @Override
    public void getTextNotice(String url, @NonNull LoadDataCallback<Notice.NoticeInfo> callback) {
        remote.getTextNotice(url, callback);
    }

    @Override
    public void getVersion(String url, @NonNull LoadDataCallback<Version.VersionInfo> callback) {
        remote.getVersion(url, callback);
    }

    @Override
    public void putSharedData(@NonNull String key, String value) {
        local.putSharedData(key, value);
    }

    @Override
    public void saveCurations(@NonNull List<Curation> curations) {
        local.saveCurations(curations);
    }

    @Override
    public void updateCuration(@NonNull Curation curation) {
        local.updateCuration(curation);
    }

}
