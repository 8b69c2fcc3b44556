/*
 * Passes a curation load result to the presenter's view. Loaded data is cast to a raw List and
 * shown; an unavailable result shows an empty list instead.
 */
package app.curation.ui;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import java.util.ArrayList;
import java.util.List;

public class CurationLoadCallback implements NewsDataSource.LoadDataCallback {
    public final CurationPresenter presenter;

    public CurationLoadCallback(CurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataLoaded(@NonNull Object data) {
        List curationList = (List) data;
        presenter.view.showCuration(curationList);
    }

    @Override
    public void onDataNotAvailable() {
        presenter.view.showCuration(new ArrayList<>());
    }
}
