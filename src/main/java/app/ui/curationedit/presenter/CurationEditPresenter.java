/*
 * Backs the curation edit screen. loadCurations() fetches the list from the URL stored under the
 * Curation key and shows it, or an empty list when none is available. saveCurations() replaces the
 * locally stored curations, and the all-selected state is only passed on to the view's toggle
 * button.
 */
package app.ui.curationedit.presenter;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;
import com.zalraren.imnews.mbcnews.ui.curation_edit.CurationEditContract;

import app.main.cache.CombinedNewsDataSource;

import java.util.ArrayList;
import java.util.List;

public class CurationEditPresenter implements CurationEditContract.Presenter {

    @NonNull
    public final CombinedNewsDataSource repository;

    @NonNull
    public final CurationEditContract.View view;

    public CurationEditPresenter(@NonNull CombinedNewsDataSource repository, @NonNull CurationEditContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void isAllSelected(boolean allSelected) {
        view.switchAllButton(allSelected);
    }

    @Override
    public void loadCurations() {
        String url = repository.local.getSharedData("Curation");
        repository.getCurations(url, new NewsDataSource.LoadDataCallback<List<CurationMenu.Curation>>() {
            @Override
            public void onDataLoaded(@NonNull List<CurationMenu.Curation> curationList) {
                view.showCuration(curationList);
            }

            @Override
            public void onDataNotAvailable() {
                view.showCuration(new ArrayList<>());
            }
        });
    }

    @Override
    public void saveCurations(List<CurationMenu.Curation> curations) {
        // Deleting first makes the passed list replace the stored one instead of adding to it; an
        // empty list leaves nothing stored.
        repository.local.deleteAllCurations();
        repository.local.saveCurations(curations);
    }

}
