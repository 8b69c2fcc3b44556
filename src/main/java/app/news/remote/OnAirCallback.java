/*
 * Turns the on-air status reply into a load result. A missing body or a failed call yields no
 * data. Otherwise the Onair model runs its own validation, and OnAirValidateCallback delivers the
 * outcome. Requests made by getOnAirStatus end here.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnAirCallback implements Callback<Onair> {
    public final NewsDataSource.LoadDataCallback callback;

    public OnAirCallback(NewsDataSource.LoadDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Onair> call, Response<Onair> response) {
        Onair onair = response.body();

        // A null body covers both an unsuccessful HTTP status and a reply Gson could not turn into
        // an object.
        if (onair == null) {
            callback.onDataNotAvailable();
            return;
        }

        onair.checkValidate(new OnAirValidateCallback(this, onair));
    }

    @Override
    public void onFailure(Call<Onair> call, Throwable t) {
        callback.onDataNotAvailable();
    }
}
