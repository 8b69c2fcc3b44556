/*
 * Contract for every read and write the screens make. Fetches named by URL report through a
 * LoadDataCallback, while preference reads and writes and curation cache changes are plain calls
 * with no callback. Each fetch has its own result type: a model or one of its nested info classes,
 * a curation list, or a raw String.
 */
package com.zalraren.imnews.mbcnews.data.source;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.model.Version;

import java.util.List;

/**
 * What the app reads and stores: server documents, shared preferences and cached curations.
 */
public interface NewsDataSource {

    /**
     * A fetch reports its outcome through one of these two methods: the result, or no data.
     */
    interface LoadDataCallback<T> {
        void onDataLoaded(T data);

        void onDataNotAvailable();
    }

    /**
     * The config fetch alone takes no address and yields the body as a String.
     */
    void getAppConfig(@NonNull LoadDataCallback<String> callback);

    void getAlarms(String url, @NonNull LoadDataCallback<Alarm.AlarmInfo> callback);

    void getCurations(String url, @NonNull LoadDataCallback<List<Curation>> callback);

    /**
     * Keyed by the curation's title, not by an address.
     */
    void getCurationByTitle(String title, @NonNull LoadDataCallback<Curation> callback);

    void getDetailUrlValue(String url, @NonNull LoadDataCallback<DetailUrl> callback);

    void getFlashNews(String url, @NonNull LoadDataCallback<FlashNews> callback);

    void getFrontNotice(String url, @NonNull LoadDataCallback<Notice> callback);

    void getOnAirStatus(String url, @NonNull LoadDataCallback<Onair> callback);

    void getTextNotice(String url, @NonNull LoadDataCallback<Notice.NoticeInfo> callback);

    void getVersion(String url, @NonNull LoadDataCallback<Version.VersionInfo> callback);

    /**
     * Returns the string stored under key; putSharedData writes one.
     */
    String getSharedData(@NonNull String key);

    void putSharedData(@NonNull String key, String value);

    void saveCurations(@NonNull List<Curation> curations);

    void updateCuration(@NonNull Curation curation);

    void deleteCuration(String title);

    void deleteAllCurations();
}
