/*
 * Completes a flash-news load after validation. An invalid verdict becomes onDataNotAvailable, and
 * a valid one sends the FlashNews captured when the reply arrived to onDataLoaded.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.BaseModel;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;

public class FlashNewsValidateCallback implements BaseModel.ValidateDataCallback {
    public final FlashNewsCallback outer;
    public final FlashNews news;

    public FlashNewsValidateCallback(FlashNewsCallback outer, FlashNews news) {
        this.outer = outer;
        this.news = news;
    }

    @Override
    public void isInvalidate() {
        outer.callback.onDataNotAvailable();
    }

    @Override
    public void isValidate() {
        outer.callback.onDataLoaded(news);
    }
}
