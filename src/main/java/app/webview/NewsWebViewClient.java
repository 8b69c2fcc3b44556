/*
 * Routes navigation in the news WebViews. shouldOverrideUrlLoading takes the URL from whichever
 * overload the Android version calls and hands it to handleUrl. handleUrl blocks navigation while
 * offline, drops the broadcast service binding when leaving the on-air page, sends app, PDF,
 * social, mail and phone links to other apps, and passes whitelisted article URLs to the
 * presenter. onPageFinished adds bottom space to non-detail pages and clears history after an
 * OAuth callback. SSL errors are put to the user in a dialog that either proceeds or cancels.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.ui.detail.DetailContract;

import app.util.AppHelper;
import app.player.notification.PlaybackConnector;
import app.dialog.CustomDialog;

/**
 * WebViewClient override
 */
public class NewsWebViewClient extends WebViewClient {

    public final Context context;
    public final BasePresenter presenter;
    /**
     * Set when a navigation to an /Social/OAuthCallback URL is seen and cleared by the next
     * onPageFinished, so only the first page finished after the callback clears history.
     */
    public boolean oauthCallbackPending = false;

    public NewsWebViewClient(Context context, BasePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override public void onPageFinished(WebView view, String url) {
        // A null presenter or a detail presenter skips the 52px bottom margin; every other page
        // body gets it once loaded.
        if (presenter != null && (!(presenter instanceof DetailContract.Presenter))) {
            view.loadUrl("javascript:(function(){ document.body.style.marginBottom = '52px'})();");
        }
        if (oauthCallbackPending) {
            // OAuth 콜백 후 첫 페이지 로딩: WebView 히스토리 초기화
            view.clearHistory();
        }
        // Reset after every finished page, whether or not the history was cleared.
        oauthCallbackPending = false;
        super.onPageFinished(view, url);
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) return;

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.getMeasuredHeight() != 0) view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Posted to the view's thread before any dialog is built. Both dialogs are non-cancelable,
        // so the handler is answered with either proceed or cancel.
        view.post(() -> {
            if (!((Activity) context).isFinishing()) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                final CustomDialog news_dialog = new CustomDialog();
                news_dialog.content = context.getResources().getString(R.string.webview_sslError_dialog_msg);
                String continueText = context.getResources().getString(R.string.string_continue);
                DialogInterface.OnClickListener continueListener = (dialog, which) -> {
                    handler.proceed();
                    dialog.dismiss();
                };
                news_dialog.positiveText = continueText;
                news_dialog.positiveListener = continueListener;
                String cancelText = context.getResources().getString(R.string.string_cancel);
                DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
                    handler.cancel();
                    dialog.dismiss();
                };
                news_dialog.negativeText = cancelText;
                news_dialog.negativeListener = cancelListener;
                news_dialog.cancelable = false;
                news_dialog.show(fm, "news_dialog");
            } else {
                // While the activity is finishing, a framework AlertDialog on the same context is
                // used instead of the fragment-based dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.mipmap.ic_app)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.webview_sslError_dialog_msg)
                        .setPositiveButton(R.string.string_continue, (dialog, which) -> {
                            handler.proceed();
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.string_cancel, (dialog, which) -> {
                            handler.cancel();
                            dialog.dismiss();
                        })
                        .setCancelable(false).create();
                builder.show();
            }
        });
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // url stays null only below Lollipop, where the default decision is returned without any
        // app routing.
        String url = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            url = request.getUrl().toString();
            if (url.contains("/Social/OAuthCallback")) {
                oauthCallbackPending = true;
            }
        }
        if (url == null) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        // The base class result is passed in as the value handleUrl returns for URLs it does not
        // claim.
        return handleUrl(url, super.shouldOverrideUrlLoading(view, request));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // On Android N and above the WebResourceRequest overload does the routing, so this form
        // lets the WebView load the URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        } else {
            if (url.contains("/Social/OAuthCallback")) {
                oauthCallbackPending = true;
            }
            return handleUrl(url, super.shouldOverrideUrlLoading(view, url));
        }
    }

    /**
     * URL 처리 로직 (shouldOverrideUrlLoading 공통)
     */
    public final boolean handleUrl(String url, boolean defaultResult) {
        // 네트워크 끊김 대처
        if (context != null && !AppHelper.isNetworkConnected(context)) {
            // Checks run in order: connectivity, then the playback binding, then link type, then
            // the whitelist; true means the WebView must not load the URL. Offline, true is
            // returned at once. The confirm-only dialog needs a FragmentActivity context, and if
            // showing it throws, a toast gives the same message.
            try {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                final CustomDialog news_dialog = new CustomDialog();
                news_dialog.content = context.getResources().getString(R.string.error_network_not_connected);
                String confirmText = context.getResources().getString(R.string.string_confirm);
                DialogInterface.OnClickListener confirmListener = (dialog, which) -> {
                    dialog.dismiss();
                };
                news_dialog.positiveText = confirmText;
                news_dialog.positiveListener = confirmListener;
                news_dialog.show(fm, "news_dialog");
            } catch (Exception e) {
                Toast.makeText(context, R.string.error_network_not_connected, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // Every URL that passes the network check and does not contain more/onair unbinds the
        // PlaybackConnector connection. unbindService throws if the connection is not bound, and
        // that is ignored.
        if (!url.contains("more/onair")) {
            // 실시간 방송 서비스 연결 해제
            PlaybackConnector connector = PlaybackConnector.getInstance();
            try {
                context.unbindService(connector.connection);
            } catch (Exception e) {
            }
        }

        if (url.contains("play.google.com") || url.startsWith("intent:")) {
            // 카카오링크 kakaolink://send 실행 예외처리
            // Parse the URI into an intent object
            try {
                // The intent: URI is parsed into an Intent. Adding CATEGORY_BROWSABLE and clearing
                // the component and selector makes it resolve by its action, data and categories
                // rather than by a class named in the URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                String packageName = intent.getPackage();

                PackageManager pm = context.getPackageManager();

                // An installed package is launched with the intent; otherwise its Play Store page
                // is opened.
                if (pm.getLaunchIntentForPackage(packageName) != null) {
                    context.startActivity(intent);
                } else {
                    //Open google play and go to the download page of the desired application
                    openMarket(intent.getPackage());
                }
            } catch (Exception e) {
                if (url.contains("kakaolink://send")) {
                    openMarket("com.kakao.talk");
                }
            }
            return true;
        } else if (url.endsWith(".pdf")) {
            // PDFs are opened outside the WebView with ACTION_VIEW through AppHelper.openIntent.
            AppHelper.openIntent(context, Intent.ACTION_VIEW, url);
            return true;
        } else if (url.contains("facebook.com/sharer") || url.contains("twitter.com/intent")
                || url.contains("facebook.com/MBCnews") || url.contains("twitter.com/mbcnews")
                || url.contains("webhard")) {
            AppHelper.openIntent(context, Intent.ACTION_VIEW, url);
            return true;
        } else if (url.startsWith("mailto:")) {
            // ACTION_SENDTO opens a mail app, and the tel branch's ACTION_DIAL opens a dialer with
            // the number filled in without placing a call.
            Intent newIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            context.startActivity(newIntent);
            return true;
        } else if (url.startsWith("tel:")) {
            Intent newIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            context.startActivity(newIntent);
            return true;
        } else {
            // 저장된 상세 페이지 URL 화이트 리스트 처리
            SharedPreferences pref = context.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
            // The whitelist is a DetailUrl JSON stored under pref_detail_url in the mbc_news
            // preferences. With nothing stored, the base class result is returned.
            String detailUrlJson = pref.getString("pref_detail_url", null);
            if (detailUrlJson == null) return defaultResult;
            DetailUrl detailUrl = new Gson().fromJson(detailUrlJson, DetailUrl.class);

            // Each stored value is a substring test against the URL. The first value found in it,
            // with a non-null presenter, sends the URL to presenter.goToNextPage and returns true.
            // With a null presenter, matches are ignored and the default result stands.
            for (DetailUrl.MatchValue matchValue : detailUrl.getData()) {
                if (url.contains(matchValue.getValue())) {
                    if (presenter != null) {
                        presenter.goToNextPage(url);
                        return true;
                    }
                }
            }

            return defaultResult;
        }
    }

    public final void openMarket(String packageName) {
        Intent openMarket = new Intent(Intent.ACTION_VIEW);
        openMarket.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(openMarket);
    }
}
