/*
 * Applies a remote curation list to the local store for CombinedNewsDataSource, then answers the
 * original caller. In merge mode it reconciles with the previously cached list by title; otherwise
 * it saves the list as new, with every entry marked active.
 */
package app.main.cache;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import java.util.HashMap;
import java.util.List;

public class CurationSyncCallback implements NewsDataSource.LoadDataCallback<List<Curation>> {

    public final CombinedNewsDataSource owner;
    public final NewsDataSource.LoadDataCallback<List<Curation>> callback;
    public final List<Curation> previous;
    public final boolean merge;
    public final String url;

    public CurationSyncCallback(CombinedNewsDataSource owner, boolean merge, List<Curation> previous, String url, NewsDataSource.LoadDataCallback<List<Curation>> callback) {
        this.owner = owner;
        this.merge = merge;
        this.previous = previous;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onDataLoaded(List<Curation> data) {

        if (merge) {
            // Update cached curations and drop the ones no longer returned, then reload from the cache
            HashMap<String, String> links = new HashMap<>();
            // Example: cached titles A, B and C with remote titles A, C and D update A, C and D
            // and delete B, since only B is left in the map.
            for (Curation curation : previous) {
                links.put(curation.getTitle(), curation.getLink());
            }
            for (Curation curation : data) {
                owner.local.updateCuration(curation);
                links.remove(curation.getTitle());
            }
            for (String title : links.keySet()) {
                owner.local.deleteCuration(title);
            }
            // The caller receives the list re-read from local, not the remote one.
            owner.local.getCurations(url, callback);
        } else {
            for (Curation curation : data) {
                curation.setActive(true);
            }
            owner.local.saveCurations(data);
            callback.onDataLoaded(data);
        }

        // Reset on both outcomes, so the next getCurations read returns cached data unless
        // refreshing is set again.
        owner.refreshing = false;
    }

    @Override
    public void onDataNotAvailable() {
        callback.onDataNotAvailable();
        owner.refreshing = false;
    }

}
