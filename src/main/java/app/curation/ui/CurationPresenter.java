/*
 * Drives the curation screen. Each request reads its endpoint URL from the repository's local
 * shared data under a fixed key, then asks the repository or its remote source for curations,
 * flash news or on-air status. Results go to the view through CurationLoadCallback,
 * OnairLoadCallback or inline callbacks. startTimer() and stopTimer() work as a pair: the timer
 * fires on its own thread once a minute, and each tick posts a shared runnable to the main looper,
 * so every on-air request starts on the main thread.
 */
package app.curation.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;
import com.zalraren.imnews.mbcnews.ui.curation.CurationContract;

import app.main.cache.CombinedNewsDataSource;

import java.util.Timer;
import java.util.TimerTask;

public class CurationPresenter implements CurationContract.Presenter {

    @NonNull
    public final CombinedNewsDataSource repository;

    @NonNull
    public final CurationContract.View view;

    /**
     * Built by startTimer() and cancelled by stopTimer(). A cancelled Timer cannot be scheduled
     * again, so each startTimer() call creates a fresh timer and task.
     */
    public Timer pollTimer = null;
    public TimerTask pollTask = null;

    public CurationPresenter(@NonNull CombinedNewsDataSource repository, @NonNull CurationContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    /**
     * Both are created lazily on the first timer tick and then reused, so stopTimer() removes the
     * same runnable instance that the ticks posted.
     */
    public Handler handler = null;
    public Runnable onAirRunnable = null;


    @Override
    public String getSharedData(String key) {
        return repository.local.getSharedData(key);
    }

    @Override
    public void goToNextPage(String url) {
        if(view != null)
            view.goToDetailPage(url);
    }

    @Override
    public void goToTop() {
        if(view != null)
            view.scrollToTop();
    }

    @Override
    public void loadCurations() {
        repository.getCurations(getSharedData("Curation"), new CurationLoadCallback(this));
    }

    @Override
    public void loadCurationsWithUpdate() {
        // Sets the repository's refreshing flag before the request. Both outcomes then open the
        // edit screen, so it appears even when no curations arrive.
        repository.refreshing = true;
        repository.getCurations(getSharedData("Curation"), new NewsDataSource.LoadDataCallback() {
            @Override
            public void onDataLoaded(@NonNull Object data) {
                if(view != null)
                    view.goToEdit();
            }

            @Override
            public void onDataNotAvailable() {
                if(view != null)
                    view.goToEdit();
            }
        });
    }

    @Override
    public void loadFlashNews(FlashNews flashNews) {
        // A null argument fetches from the flash-news URL and shows the result with the flag
        // false, or shows null if nothing is available. A non-null argument is shown directly with
        // the flag true.
        if(flashNews == null) {
            String url = getSharedData("FlashNews");
            repository.remote.getFlashNews(url, new NewsDataSource.LoadDataCallback() {
                @Override
                public void onDataLoaded(@NonNull Object data) {
                    FlashNews loadedFlashNews = (FlashNews) data;
                    view.showFlashNews(loadedFlashNews, false);
                }

                @Override
                public void onDataNotAvailable() {
                    view.showFlashNews(null , false);
                }
            });
        } else {
            view.showFlashNews(flashNews, true);
        }
    }

    @Override
    public void loadOnairStatus() {
        String url = getSharedData("ONAir");
        repository.remote.getOnAirStatus(url, new OnairLoadCallback(this));
    }

    @Override
    public void onWebViewOverScrolled(boolean status) {
        if(view != null)
            view.onWebViewOverScrolled(status);
    }

    @Override
    public void refreshView() {
        view.reload();
    }

    @Override
    public void selectTabBy(Notice.NoticeInfo notice) {
        if(view != null)
            view.selectTab(notice);
    }

    @Override
    public void start() {
        // Issues the same request as loadCurations(), then passes null so that flash news is
        // fetched remotely.
        repository.getCurations(getSharedData("Curation"), new CurationLoadCallback(this));
        loadFlashNews(null);
    }

    @Override
    public void startBlinking() {
        view.showBlinking();
    }

    @Override
    public void startTimer() {
        try {
            // Polls the on-air status every minute on the main thread.
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    if (onAirRunnable == null) {
                        onAirRunnable = () -> {
                            String url = getSharedData("ONAir");
                            repository.remote.getOnAirStatus(url, new OnairLoadCallback(CurationPresenter.this));
                        };
                    }
                    handler.post(onAirRunnable);
                }
            };
            pollTimer = new Timer();
            // First run after 0 ms, then every 60,000 ms (1000 * 60), so the status is requested
            // at once and then once a minute.
            pollTimer.schedule(pollTask, 0, 1000 * 60);
        } catch(Exception e) {
        }
    }

    @Override
    public void stopTimer() {
        try {
            // Removing the posted runnable drops a tick that is already queued on the main looper.
            // Cancelling only the task and timer would still let that tick run.
            if(handler != null && onAirRunnable != null)
                handler.removeCallbacks(onAirRunnable);
            if(pollTask != null)
                pollTask.cancel();
            if (pollTimer != null)
                pollTimer.cancel();
        } catch(Exception e) {
        }
    }
}
