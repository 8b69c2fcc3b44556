/*
 * Finishes a detail-URL load once the model's validation reports back. An invalid verdict becomes
 * onDataNotAvailable, and a valid one hands the stored DetailUrl from the reply to the original
 * caller.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.BaseModel;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;

public class DetailUrlValidateCallback implements BaseModel.ValidateDataCallback {
    public final DetailUrlCallback outer;
    public final DetailUrl url;

    public DetailUrlValidateCallback(DetailUrlCallback outer, DetailUrl url) {
        this.outer = outer;
        this.url = url;
    }

    @Override
    public void isInvalidate() {
        outer.callback.onDataNotAvailable();
    }

    @Override
    public void isValidate() {
        outer.callback.onDataLoaded(url);
    }
}
