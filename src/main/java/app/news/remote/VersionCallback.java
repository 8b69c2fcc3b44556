/*
 * Handles the version reply by checking, in order, for a missing body, a null data list and an
 * empty list, reporting each as no data. The first VersionInfo then validates itself, and
 * VersionValidateCallback completes the load. Network failures also report no data.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.Version;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VersionCallback implements Callback<Version> {
    public final NewsDataSource.LoadDataCallback callback;

    public VersionCallback(NewsDataSource.LoadDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Version> call, Response<Version> response) {
        Version version = response.body();

        if (version == null) {
            callback.onDataNotAvailable();
            return;
        }

        // Order matters here: the null check protects size() below, and the size check protects
        // get(0).
        if (version.getData() == null) {
            callback.onDataNotAvailable();
            return;
        }

        if (version.getData().size() == 0) {
            callback.onDataNotAvailable();
            return;
        }

        // Only the first entry is validated; any later entries in the list are ignored.
        version.getData().get(0).checkValidate(new VersionValidateCallback(this, version));
    }

    @Override
    public void onFailure(Call<Version> call, Throwable t) {
        callback.onDataNotAvailable();
    }
}
