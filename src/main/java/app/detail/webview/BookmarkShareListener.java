/*
 * Takes the bookmark or share URL that the web page reports through the JavaScript bridge, keeps
 * it on the detail fragment and passes it to the fragment's presenter.
 */
package app.detail.webview;

import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;

/**
 * 북마크/공유하기에 대한 이벤트 리스너 클래스
 */
public class BookmarkShareListener implements CustomWebViewInterface.bookMarkListener {

    public final DetailWebFragment fragment;

    public BookmarkShareListener(DetailWebFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSaveShareBookMark(String url) {

        fragment.bookmarkUrl = url;
        // The fragment's presenter must already be set here; a null presenter throws.
        fragment.presenter.setCurrentUrl(url);
    }
}
