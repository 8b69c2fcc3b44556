/*
 * Fetches app data from the remote API through Retrofit. Each getter appends a timestamp query to
 * the given address, enqueues the call, and turns the reply into a success or not-available call
 * on the caller's LoadDataCallback. Config, alarms, curations and front notices are checked
 * inline. Flash news, on-air status, version, detail URL and text notice go to their own callback
 * classes, which also run the model's validation. Both API clients come from the shared
 * RetrofitFactory. The storage and curation-editing methods of the NewsDataSource contract do no
 * remote work here.
 */
package app.news.remote;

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
import com.zalraren.imnews.mbcnews.data.source.remote.NewsAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Concrete implementation of a remote data source.
 */

public class RemoteNewsDataSource implements NewsDataSource {
    public static RemoteNewsDataSource INSTANCE;
    /**
     * Client for every request except on-air status.
     */
    public NewsAPI mNewsApi;
    /**
     * Client used only by getOnAirStatus; it is built from the same base address as mNewsApi.
     */
    public NewsAPI mOnairApi;

    public RemoteNewsDataSource() {
        // Creates the shared factory on first use. The factory holds no state, so each
        // createRetrofit call builds a new Retrofit and OkHttpClient.
        if (RetrofitFactory.instance == null) RetrofitFactory.instance = new RetrofitFactory();
        mNewsApi = RetrofitFactory.instance.createRetrofit("https://api.broadcast-portal.example/").create(NewsAPI.class);

        if (RetrofitFactory.instance == null) RetrofitFactory.instance = new RetrofitFactory();
        // Because createRetrofit never reuses a client, this second API gets its own OkHttpClient,
        // separate from mNewsApi.
        mOnairApi = RetrofitFactory.instance.createRetrofit("https://api.broadcast-portal.example/").create(NewsAPI.class);
    }

    /**
     * Produces 14 digits, year first down to the second. Request URLs carry this value, so they
     * change from one second to the next.
     */
    public final String currentTimestamp()
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    @Override
    public void getAppConfig(@NonNull LoadDataCallback<String> callback) {
        // The config address is the news.config.url system property if it is set, else the
        // built-in default, followed by the timestamp query.
        mNewsApi.requestAppConfig(new StringBuilder(System.getProperty("news.config.url",
                "https://broadcast-portal.example/hybrid/config_android.js") + "?date = ")
                .append(currentTimestamp()).toString())
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reading the body with string() can throw IOException, which is caught below and
                // reported as no data.
                try {
                    if (response.body() == null) {
                        callback.onDataNotAvailable();
                        return;
                    }

                    // string() consumes the response stream, so the text is read once and kept in
                    // config.
                    String config = response.body().string();

                    if (config == null) {
                        callback.onDataNotAvailable();
                        return;
                    }

                    // An empty config counts as unavailable; any non-empty text is passed on as
                    // is, without parsing.
                    if (config.isEmpty()) {
                        callback.onDataNotAvailable();
                        return;
                    }

                    callback.onDataLoaded(config);
                } catch (IOException e) {
                    callback.onDataNotAvailable();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection errors and request failures are reported the same way as an empty
                // reply.
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void getAlarms(String url, @NonNull LoadDataCallback<Alarm.AlarmInfo> callback) {
        // The caller receives only the AlarmInfo payload, not the Alarm wrapper.
        mNewsApi.requestAlarms(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new Callback<Alarm>() {
                    @Override
                    public void onResponse(Call<Alarm> call, Response<Alarm> response) {
                        Alarm alarm = response.body();

                        if (alarm == null) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        // A reply that parsed but has no data field is treated like a missing
                        // reply.
                        if (alarm.getData() == null) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        callback.onDataLoaded(alarm.getData());
                    }

                    @Override
                    public void onFailure(Call<Alarm> call, Throwable t) {
                        callback.onDataNotAvailable();
                    }
                });
    }

    @Override
    public void getCurations(String url, @NonNull final LoadDataCallback<List<CurationMenu.Curation>> callback) {
        mNewsApi.requestCurations(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new Callback<CurationMenu>() {
                    @Override
                    public void onResponse(Call<CurationMenu> call, Response<CurationMenu> response) {
                        CurationMenu curationMenu = response.body();

                        if (curationMenu == null) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        // An empty list is reported as no data, so callers of this method only
                        // ever receive a non-empty list.
                        if (curationMenu.getDatas().size() == 0) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        callback.onDataLoaded(curationMenu.getDatas());
                    }

                    @Override
                    public void onFailure(Call<CurationMenu> call, Throwable t) {
                        callback.onDataNotAvailable();
                    }
                });
    }

    @Override
    public void getCurationByTitle(String title, @NonNull LoadDataCallback<CurationMenu.Curation> callback) {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[getCurationByTitle]");
    }

    @Override
    public void getFlashNews(String url, @NonNull final LoadDataCallback<FlashNews> callback) {
        // Checking and delivery happen in FlashNewsCallback and FlashNewsValidateCallback.
        mNewsApi.requestFlashNews(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new FlashNewsCallback(callback));
    }

    @Override
    public void getFrontNotice(String url, @NonNull LoadDataCallback<Notice> callback) {
        // Unlike getTextNotice, this delivers the whole Notice and runs no model validation. A
        // null or empty data list counts as unavailable.
        mNewsApi.requestFrontBanner(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        Notice frontBanner = response.body();

                        if (frontBanner == null) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        // The null check must come before size() below.
                        if (frontBanner.getDatas() == null) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        if (frontBanner.getDatas().size() == 0) {
                            callback.onDataNotAvailable();
                            return;
                        }

                        callback.onDataLoaded(frontBanner);
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        callback.onDataNotAvailable();
                    }
                });
    }

    @Override
    public void getOnAirStatus(String url, @NonNull final LoadDataCallback<Onair> callback) {
        // The only request sent through mOnairApi.
        mOnairApi.requestOnairStatus(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new OnAirCallback(callback));
    }

    @Override
    public void getVersion(String url, @NonNull final LoadDataCallback<Version.VersionInfo> callback) {
        // VersionCallback passes on just the first VersionInfo, and only after it validates.
        mNewsApi.requestVersion(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new VersionCallback(callback));
    }

    @Override
    public void putSharedData(@NonNull String key, String data) {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[putSharedData]");
    }

    @Override
    public String getSharedData(@NonNull String key) {
        return "";
    }

    @Override
    public void getDetailUrlValue(String url, @NonNull final LoadDataCallback<DetailUrl> callback) {
        // DetailUrlCallback and DetailUrlValidateCallback decide between onDataLoaded and
        // onDataNotAvailable.
        mNewsApi.requestDetailUrl(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new DetailUrlCallback(callback));
    }

    @Override
    public void getTextNotice(String url, @NonNull LoadDataCallback<Notice.NoticeInfo> callback) {
        // TextNoticeCallback delivers only the first NoticeInfo in the list, after it validates.
        mNewsApi.requestTextNotice(new StringBuilder(url).append("?date = ").append(currentTimestamp()).toString())
                .enqueue(new TextNoticeCallback(callback));
    }

    @Override
    public void deleteAllCurations() {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[deleteAllCurations]");
    }

    @Override
    public void deleteCuration(String title) {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[deleteCuration]");
    }

    @Override
    public void saveCurations(@NonNull List<CurationMenu.Curation> curations) {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[saveCurations]");
    }

    @Override
    public void updateCuration(@NonNull CurationMenu.Curation curation) {
        Log.d(RemoteNewsDataSource.class.getSimpleName(), "[updateCuration]");
    }

}
