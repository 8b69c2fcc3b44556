/*
 * Handles the flash-news reply. A null body or a network failure tells the caller no data is
 * available. Otherwise the FlashNews object validates itself, and FlashNewsValidateCallback
 * completes the load with that same object.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlashNewsCallback implements Callback<FlashNews> {
    /**
     * Raw-typed load callback shared with FlashNewsValidateCallback, which reads it through the
     * outer field.
     */
    public final NewsDataSource.LoadDataCallback callback;

    public FlashNewsCallback(NewsDataSource.LoadDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<FlashNews> call, Response<FlashNews> response) {
        FlashNews flashNews = response.body();

        if (flashNews == null) {
            callback.onDataNotAvailable();
            return;
        }

        // Nothing is delivered here; the caller hears back only when validation calls isValidate
        // or isInvalidate.
        flashNews.checkValidate(new FlashNewsValidateCallback(this, flashNews));
    }

    @Override
    public void onFailure(Call<FlashNews> call, Throwable t) {
        callback.onDataNotAvailable();
    }
}
