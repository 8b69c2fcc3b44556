/*
 * Completes a version load after the first VersionInfo has been validated. It reports no data when
 * that entry is invalid, and otherwise reads the entry again from the stored Version and delivers
 * it to the caller.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.BaseModel;
import com.zalraren.imnews.mbcnews.data.model.Version;

public class VersionValidateCallback implements BaseModel.ValidateDataCallback {
    public final VersionCallback outer;
    public final Version version;

    public VersionValidateCallback(VersionCallback outer, Version version) {
        this.outer = outer;
        this.version = version;
    }

    @Override
    public void isInvalidate() {
        outer.callback.onDataNotAvailable();
    }

    @Override
    public void isValidate() {
        outer.callback.onDataLoaded(version.getData().get(0));
    }
}
