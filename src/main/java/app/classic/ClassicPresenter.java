/*
 * Passes web view events to the fragment view: over-scroll, back press, next-page links and
 * go-to-top each become a single view call, and start only logs. Each forward checks view for null
 * first, so a missing view makes the call do nothing.
 */
package app.classic;

import android.util.Log;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.ui.classic.ClassicContract;

public class ClassicPresenter implements ClassicContract.Presenter {
    public final ClassicContract.View view;

    public ClassicPresenter(@NonNull ClassicContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        Log.d(ClassicPresenter.class.getSimpleName(), "[start]");
    }

    @Override
    public void onWebViewOverScrolled(boolean isOverScrolled) {
        if (view != null) {
            view.onWebViewOverScrolled(isOverScrolled);
        }
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.finish();
        }
    }

    @Override
    public void goToNextPage(String url) {
        if (view != null) {
            view.goToDetailPage(url);
        }
    }

    @Override
    public void goToTop() {
        if (view != null) {
            view.scrollToTop();
        }
    }
}
