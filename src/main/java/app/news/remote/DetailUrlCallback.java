/*
 * Passes a detail-URL reply from Retrofit to the caller's load callback only after the DetailUrl
 * model validates itself. A missing body or a failed call reports no data at once. Otherwise
 * DetailUrlValidateCallback gives the final outcome.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailUrlCallback implements Callback<DetailUrl> {
    /**
     * The caller's load callback. Failures reach it directly from here; validation results reach
     * it through DetailUrlValidateCallback.
     */
    public final NewsDataSource.LoadDataCallback callback;

    public DetailUrlCallback(NewsDataSource.LoadDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<DetailUrl> call, Response<DetailUrl> response) {
        DetailUrl url = response.body();

        // Retrofit leaves body() null for unsuccessful HTTP statuses, so such a reply counts the
        // same as a network failure.
        if (url == null) {
            callback.onDataNotAvailable();
            return;
        }

        // The validation callback keeps both this object and the parsed model, so the model can be
        // delivered once it is judged valid.
        url.checkValidate(new DetailUrlValidateCallback(this, url));
    }

    @Override
    public void onFailure(Call<DetailUrl> call, Throwable t) {
        callback.onDataNotAvailable();
    }
}
