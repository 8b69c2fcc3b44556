/*
 * Serves app data from the device: string settings from SharedPreferences and curation menu items
 * from the curations DAO. Each curation method wraps its DAO call in a Runnable posted to the
 * diskIO executor. The reading methods then post the outcome to the mainThread executor, so their
 * callbacks do not run on the disk thread. The methods for on-air status, notices, flash news,
 * config, detail URLs, versions and alarms only write a debug log and never invoke their callback.
 */
package app.curation.local;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.model.Version;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;
import com.zalraren.imnews.mbcnews.data.source.local.CurationsDao;

import app.executor.AppExecutors;

import java.util.List;

public class LocalNewsDataSource implements NewsDataSource {
    public AppExecutors appExecutors;
    public SharedPreferences preferences;
    public CurationsDao curationsDao;

    public static LocalNewsDataSource instance;

    public LocalNewsDataSource(@NonNull AppExecutors appExecutors,
                               @NonNull SharedPreferences preferences,
                               @NonNull CurationsDao curationsDao) {
        this.appExecutors = appExecutors;
        this.preferences = preferences;
        this.curationsDao = curationsDao;
    }

    @Override
    public void getOnAirStatus(String apiUrl, @NonNull LoadDataCallback<Onair> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getOnAirStatus]");
    }

    @Override
    public void getFrontNotice(String apiUrl, @NonNull LoadDataCallback<Notice> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getFrontNotice]");
    }

    @Override
    public void getFlashNews(String apiUrl, @NonNull LoadDataCallback<FlashNews> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getFlashNews]");
    }

    @Override
    public void getAppConfig(@NonNull LoadDataCallback<String> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getAppConfig]");
    }

    @Override
    public String getSharedData(@NonNull String key) {
        // A missing key yields the empty string rather than null; a value stored under the key
        // that is not a string makes getString throw ClassCastException.
        return preferences.getString(key, "");
    }

    @Override
    public void putSharedData(@NonNull String key, String data) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        // apply updates the in-memory values at once, so getSharedData sees the new value
        // immediately, and writes to disk in the background; passing null data removes the key.
        editor.apply();
    }

    @Override
    public void getCurations(String apiUrl, @NonNull LoadDataCallback<List<CurationMenu.Curation>> callback) {
        Runnable loadDataCurationsRunnable = () -> {
            // Runs on diskIO and ignores apiUrl; the list comes back ordered by priority.
            final List<CurationMenu.Curation> curations =  curationsDao.getCurations();
            appExecutors.mainThread.execute(() -> {
                // An empty table is reported as no data, not as an empty list.
                if (curations.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onDataLoaded(curations);
                }
            });
        };
        appExecutors.diskIO.execute(loadDataCurationsRunnable);
    }

    @Override
    public void getDetailUrlValue(String apiUrl, @NonNull LoadDataCallback<DetailUrl> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getDetailUrlValue]");
    }

    @Override
    public void getVersion(String apiUrl, @NonNull LoadDataCallback<Version.VersionInfo> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getVersion]");
    }

    @Override
    public void getTextNotice(String apiUrl, @NonNull LoadDataCallback<Notice.NoticeInfo> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getTextNotice]");
    }

    @Override
    public void getAlarms(String apiUrl, @NonNull LoadDataCallback<Alarm.AlarmInfo> callback) {
        Log.d(LocalNewsDataSource.class.getSimpleName(), "[getAlarms]");
    }

    @Override
    public void saveCurations(@NonNull List<CurationMenu.Curation> curations) {
        Runnable saveCurationsRunnable = () -> {
            // A batch whose ids clash with stored rows throws on the diskIO thread and none of it
            // is saved; no callback reports the outcome.
            curationsDao.insertAll(curations);
        };
        appExecutors.diskIO.execute(saveCurationsRunnable);
    }

    @Override
    public void deleteAllCurations() {
        Runnable deleteAllCurationsRunnable = () -> {
            curationsDao.deleteAll();
        };
        appExecutors.diskIO.execute(deleteAllCurationsRunnable);
    }

    @Override
    public void deleteCuration(String curationTitle) {
        Runnable deleteCurationRunnable = () -> {
             // The returned count is dropped, and a null title removes nothing.
             curationsDao.deleteCurationByTitle(curationTitle);
        };
        appExecutors.diskIO.execute(deleteCurationRunnable);
    }

    @Override
    public void getCurationByTitle(String title, LoadDataCallback<CurationMenu.Curation> callback) {
        Runnable getCurationRunnable = () -> {
            CurationMenu.Curation curation = curationsDao.getCurationByTitle(title);
            appExecutors.mainThread.execute(() -> {
                // A null result, from either no matching row or a null title, goes to
                // onDataNotAvailable.
                if (curation != null) {
                    callback.onDataLoaded(curation);
                } else {
                    callback.onDataNotAvailable();
                }
            });
        };
        appExecutors.diskIO.execute(getCurationRunnable);
    }

    /**
     * Upsert by title. The lookup and the write run in one task on diskIO, so a read queued after
     * this call sees the write.
     */
    @Override
    public void updateCuration(@NonNull CurationMenu.Curation curation) {
        Runnable upsertCurationRunnable = () -> {
            if (curationsDao.getCurationByTitle(curation.getTitle()) != null) {
                // Writes only the six columns of the DAO's UPDATE, so the stored row keeps its id,
                // priority and isActive.
                curationsDao.updateCuration(curation.getTitle(), curation.getDefaultBool(), curation.getTitleImage(), curation.getTitleImageOff(), curation.getLink(), curation.getBgcolor());
            } else {
                // New items sort last by priority and are marked active; these setters also change
                // the caller's object.
                curation.setPriority(Integer.MAX_VALUE);
                curation.setActive(true);
                curationsDao.insert(curation);
            }
        };
        appExecutors.diskIO.execute(upsertCurationRunnable);
    }

}
