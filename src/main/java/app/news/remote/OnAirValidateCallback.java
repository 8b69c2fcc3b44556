/*
 * Receives the on-air validation verdict and forwards it to the original caller. Failure becomes
 * onDataNotAvailable, and success passes along the Onair object stored when this callback was
 * built.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.BaseModel;
import com.zalraren.imnews.mbcnews.data.model.Onair;

public class OnAirValidateCallback implements BaseModel.ValidateDataCallback {
    public final OnAirCallback outer;
    public final Onair onair;

    public OnAirValidateCallback(OnAirCallback outer, Onair onair) {
        this.outer = outer;
        this.onair = onair;
    }

    @Override
    public void isInvalidate() {
        outer.callback.onDataNotAvailable();
    }

    @Override
    public void isValidate() {
        outer.callback.onDataLoaded(onair);
    }
}
