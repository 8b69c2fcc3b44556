/*
 * Passes an on-air status result to the presenter's view. Loaded data is cast to Onair and shown;
 * when nothing is available, the view receives null instead.
 */
package app.curation.ui;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

public class OnairLoadCallback implements NewsDataSource.LoadDataCallback {
    public final CurationPresenter presenter;

    public OnairLoadCallback(CurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataLoaded(@NonNull Object data) {
        Onair onairStatus = (Onair) data;
        presenter.view.showOnairStatus(onairStatus);
    }

    @Override
    public void onDataNotAvailable() {
        presenter.view.showOnairStatus(null);
    }
}
