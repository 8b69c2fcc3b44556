/*
 * Chrome client for a news WebView that shows HTML5 fullscreen video over the activity's decor
 * view, routes pop-up windows to a detail screen or to other apps, asks the user before granting
 * page permission requests, and starts file uploads. onShowCustomView and onHideCustomView work as
 * a pair around the custom view fields, and a non-null customView means fullscreen is on. Uploads
 * go through the shared WebFileChooserHelper once its permissions are granted.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;

import app.dialog.CustomDialog;
import app.util.AppHelper;

public class FullscreenWebChromeClient extends WebChromeClient {

    public View customView;
    public FrameLayout customViewContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    public Activity activity;
    public Context context;
    public FrameLayout decorView;
    /**
     * The requested orientation is saved when fullscreen starts and restored when it ends.
     */
    public int originalOrientation;

    public FullscreenWebChromeClient(Context context, WebView webView) {
        this.context = context;
        // A context that is not an Activity makes this cast throw, so the client cannot be built
        // from an application context.
        activity = (Activity) context;
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                Log.d(getClass().getSimpleName(), "onChildViewAdded : " + child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Any removal from the decor view, such as the fullscreen container in
                // onHideCustomView, hands focus back to the WebView given here.
                webView.requestFocus();
            }
        });
    }

    /**
     * A page's request for a new window gets a fresh WebView, handed back through the
     * WebViewTransport in resultMsg, and that WebView's client sends the URL it navigates to
     * through openUrl. Returning true reports that a window was created.
     */
    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openUrl(request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // From Android N the WebResourceRequest overload handles navigation, so this
                // string form returns false there without routing anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return false;

                openUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    // 재생 팝업 URL은 상세 화면으로, 그 외 URL은 외부 앱으로 연다
    private void openUrl(String url) {
        // Any failure, such as no app handling the URL, is only logged, so a bad pop-up URL does
        // not reach the caller as an exception.
        try {
            if (url.contains("imnews.zalraren.com/page/play_popup")) {
                AppHelper.startActivityForResult(context, DetailActivity.class, "extra_detail_url", url, 101);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(FullscreenWebChromeClient.class.getSimpleName(), "checkExceptionForPlayPopup e : " + e.getMessage());
        }
    }

    /**
     * A blank 10x10 bitmap is used as the poster shown for video elements instead of the WebView
     * default.
     */
    @Override public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override public void onHideCustomView() {
        if (customView == null) return;

        // setFullscreen runs before customView is cleared, so it can still reset that view's
        // system UI flags. Removing the container then triggers the decor listener that refocuses
        // the WebView.
        setFullscreen(false);
        decorView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(originalOrientation);
    }

    // 페이지의 카메라, 마이크 등 요청은 사용자가 허용한 경우에만 승인하고, 취소하면 거부한다
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CustomDialog news_dialog = new CustomDialog();
            news_dialog.content = context.getResources().getString(R.string.webview_permission_dialog_msg, request.getOrigin().getHost());
            news_dialog.positiveText = context.getResources().getString(R.string.string_confirm);
            news_dialog.positiveListener = (dialog, which) -> {
                request.grant(request.getResources());
                dialog.dismiss();
            };
            news_dialog.negativeText = context.getResources().getString(R.string.string_cancel);
            news_dialog.negativeListener = (dialog, which) -> {
                FullscreenWebChromeClient.super.onPermissionRequest(request);
                dialog.dismiss();
            };
            // A non-cancelable dialog cannot be dismissed with back or an outside tap, so the
            // request is answered by one of the two buttons.
            news_dialog.cancelable = false;
            news_dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "news_dialog");
        }
    }

    @Override
    public void onShowCustomView(View view, final CustomViewCallback callback) {
        // Only one fullscreen view is kept. A second one arriving while the first is shown is
        // dismissed through its own callback right away.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        originalOrientation = activity.getRequestedOrientation();
        customViewContainer = new FullscreenFrameLayout(context);
        customViewContainer.addView(view, FULLSCREEN_PARAMS);
        decorView.addView(customViewContainer, FULLSCREEN_PARAMS);

        customView = view;
        setFullscreen(true);
        customViewCallback = callback;
        super.onShowCustomView(view, callback);
    }

    /**
     * 파일 업로드
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is parked on the shared helper before any permission check, so the helper
        // holds it whether the chooser starts now or the permissions are requested first.
        WebFileChooserHelper helper = WebFileChooserHelper.getInstance();
        try {
            helper.fileCallback = filePathCallback;

            boolean permissionReady = true;
            for (final String permission : helper.permissions) {
                final boolean permissionGranted =
                        ContextCompat.checkSelfPermission(context, permission) ==
                                PackageManager.PERMISSION_GRANTED;
                // permissionReady stays true only if every listed permission is granted. One
                // missing permission sends all of them to requestPermissions with request code 1.
                permissionReady = permissionReady && permissionGranted;
            }

            if (permissionReady) {
                helper.launchFileChooser(context);
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        helper.permissions, 1);
            }

        } catch (Exception e) {
            Log.d(WebFileChooserHelper.class.getSimpleName(),
                    "onShowFileChooser LOLLIPOP Exception e = " + e);
        }

        // True is returned even when an exception was logged, telling WebView this client has
        // taken the callback.
        return true;
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit, leaving the other window flags as they were,
     * then applies the attributes. On clear, the fullscreen view's system UI visibility is reset
     * to visible.
     */
    public final void setFullscreen(boolean enabled) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * Black backdrop for fullscreen video. onTouchEvent returns true, so touches that no child
     * consumes stop here instead of reaching views under it in the decor view.
     */
    public static class FullscreenFrameLayout extends FrameLayout {
        public FullscreenFrameLayout(Context context) {
            super(context);
            int black = ContextCompat.getColor(context, android.R.color.black);
            setBackgroundColor(black);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
