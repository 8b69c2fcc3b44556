/*
 * Runs the startup sequence against the combined data source. loadAppConfig saves each config
 * entry into shared data and then calls loadCurations; if curations load, the text notice and
 * detail URL requests start. When no notice is available, compareVersion runs; a failed version
 * check clears the stored version, and goToNext then picks the first intro step that is not yet
 * done. Each request reads its URL from shared data under keys such as Curation, NoticeText and
 * NewsView, which the config's key/value pairs can fill.
 */
package app.intro;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Version;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;
import com.zalraren.imnews.mbcnews.ui.intro.IntroContract;

import app.main.cache.CombinedNewsDataSource;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 인트로 화면 및 기동 처리에 대한 Presenter Class
 */
public class IntroPresenter implements IntroContract.Presenter {

    public final CombinedNewsDataSource repository;
    public final IntroContract.View view;

    public IntroPresenter(@NonNull CombinedNewsDataSource repository, @NonNull IntroContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void compareVersion() {

        final String versionUrl = repository.local.getSharedData("Update");

        // On success, only the version dialog is shown; only a failure goes straight on to
        // goToNext.
        repository.remote.getVersion(versionUrl, new NewsDataSource.LoadDataCallback<Version.VersionInfo>() {
            @Override
            public void onDataLoaded(Version.VersionInfo version) {
                view.showVersionDialog(version);
            }

            @Override
            public void onDataNotAvailable() {
                repository.local.putSharedData("pref_version", "");
                goToNext();
            }
        });
    }

    @Override
    public void goToNext() {

        // The order of the keys matters, because the first one with an empty stored value is the
        // step shown. For example, with the tutorial done but permission empty, pref_permission is
        // shown. When all three are set, an empty key is passed.
        final String[] keys = {"pref_tutorial", "pref_permission", "pref_ui_mode"};

        for (String key : keys) {
            if (repository.getSharedData(key).equals("")) {
                view.showIntro(key);
                return;
            }
        }

        view.showIntro("");
    }

    @Override
    public void loadAppConfig() {

        repository.remote.getAppConfig(new AppConfigCallback());
    }

    @Override
    public void loadCurations() {

        repository.refreshing = true;
        final String url = repository.local.getSharedData("Curation");
        // The loaded list is not used here; success only starts the notice load and then the
        // detail URL load, without waiting for either.
        repository.getCurations(url, new NewsDataSource.LoadDataCallback<List<CurationMenu.Curation>>() {

            @Override
            public void onDataLoaded(List<CurationMenu.Curation> curations) {
                loadTextNotice();
                loadDetailUrl();
            }

            @Override
            public void onDataNotAvailable() {
                view.showFail();
            }
        });
    }

    @Override
    public void loadDetailUrl() {
        final String url = repository.local.getSharedData("NewsView");
        repository.remote.getDetailUrlValue(url, new DetailUrlCallback());
    }

    @Override
    public void loadTextNotice() {
        final String noticeUrl = repository.local.getSharedData("NoticeText");
        repository.remote.getTextNotice(noticeUrl, new NoticeCallback());

    }

    @Override
    public void save(String key, String value) {

        repository.local.putSharedData(key, value);
    }

    /**
     * Stores each key/value pair of the app config, then derives the https domain from the home URL.
     */
    public class AppConfigCallback implements NewsDataSource.LoadDataCallback<String> {

        @Override
        public void onDataLoaded(String jsonString) {

            try {

                JSONObject object = new JSONObject(jsonString);
                JSONArray dataArray = object.getJSONArray("Data");
                // An empty Data array still goes on to curations, but pref_domain is not updated.
                if (dataArray.length() == 0) {

                    loadCurations();
                } else {

                    for (int i = 0; i < dataArray.length(); ++i) {

                        JSONObject obj = dataArray.getJSONObject(i);

                        // Only the first key of each entry is read, and any further keys in the
                        // same object are ignored.
                        Iterator<String> keys = obj.keys();
                        String key = keys.next();
                        String value = obj.getString(key);

                        repository.local.putSharedData(key, value);

                        // Curations start on the last entry, after all earlier pairs are stored
                        // but before pref_domain below is saved.
                        if (i == (dataArray.length() - 1)) {

                            loadCurations();
                        }
                    }

                    final String url = repository.local.getSharedData("Home");
                    if (!url.isEmpty()) {

                        final URI server = new URI(url);
                        final String domain = "https://" + server.getHost();
                        repository.local.putSharedData("pref_domain", domain);
                    }
                }
            } catch (Exception e) {
                // A config that cannot be read shows the failure, as an unavailable one does.
                Log.d(AppConfigCallback.class.getSimpleName(), "loadAppConfig e : " + e.getMessage());
                view.showFail();
            }
        }

        @Override
        public void onDataNotAvailable() {
            view.showFail();
        }
    }

    /**
     * Only a missing notice goes on to the version check; a notice that loads is handed to the
     * view, and nothing further is called here.
     */
    public class NoticeCallback implements NewsDataSource.LoadDataCallback<Notice.NoticeInfo> {

        @Override
        public void onDataLoaded(Notice.NoticeInfo textNotice) {

            view.showTextNotice(textNotice);
        }

        @Override
        public void onDataNotAvailable() {

            compareVersion();
        }
    }

    public class DetailUrlCallback implements NewsDataSource.LoadDataCallback<DetailUrl> {

        @Override
        public void onDataLoaded(DetailUrl detailUrl) {

            // Saves the whole detail URL model as one JSON string under pref_detail_url, because
            // shared data holds strings.
            final String data = new Gson().toJson(detailUrl);
            repository.local.putSharedData("pref_detail_url", data);
        }

        @Override
        public void onDataNotAvailable() {

            // A failure is only logged, and nothing else is called.
            Log.d(DetailUrlCallback.class.getSimpleName(), "[loadDetailUrl]");
        }
    }
}
