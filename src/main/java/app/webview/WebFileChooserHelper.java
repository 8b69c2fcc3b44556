/*
 * Shared helper behind WebView file uploads: it holds the page's file callbacks, starts a chooser
 * offering gallery pick, photo capture and video capture, and turns a picked result into a URI.
 * FullscreenWebChromeClient stores a new callback in fileCallback and then calls
 * launchFileChooser, which moves it to pendingFileCallback for the activity result with request
 * code 3000. parseResultUri prefers a file: URI built from the picked item's storage path and
 * falls back to the item's own URI.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import com.zalraren.imnews.mbcnews.R;

import app.util.AppHelper;

import java.io.File;

public class WebFileChooserHelper {
  /**
   * Created on the first getInstance call and then reused for every later one.
   */
  public static WebFileChooserHelper instance;
  public ValueCallback<Uri> singleFileCallback;
  public ValueCallback<Uri[]> pendingFileCallback;
  /**
   * The latest callback handed in by onShowFileChooser; launchFileChooser copies it into
   * pendingFileCallback.
   */
  public ValueCallback<Uri[]> fileCallback;

  public String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };

  /**
   * Returned as the result URI when the chooser result carries no data.
   */
  public String lastFilePath;
  public Uri cameraImageUri = null;
  public Uri videoCaptureUri = null;

  public WebFileChooserHelper() {
    try {
      Log.d(this.getClass().getSimpleName(), "WebviewFileUploadUtil");
    } catch (Exception e) {
      Log.d(WebFileChooserHelper.class.getSimpleName(), "WebviewFileUploadUtil Exception e = " + e);
    }
  }

  public static WebFileChooserHelper getInstance() {
    if (instance == null) {
      instance = new WebFileChooserHelper();
    }
    return instance;
  }

  public void launchFileChooser(Context context) {
    // An earlier request still waiting is answered with null first, so that request is closed
    // before the new one takes its place.
    if (pendingFileCallback != null) {
      pendingFileCallback.onReceiveValue(null);
      pendingFileCallback = null;
    }
    pendingFileCallback = fileCallback;
    final Activity activity = (Activity) context;
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The photo goes to a file named by the current time in milliseconds under the app files
    // directory, shared through the <package>.fileprovider authority; cameraImageUri keeps its
    // URI.
    File photoFile = new File(activity.getFilesDir(), System.currentTimeMillis() + ".png");

    cameraImageUri = FileProvider.getUriForFile(context,
        context.getApplicationContext().getPackageName() + ".fileprovider", photoFile);
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

    // our place to set up the captured video location.
    Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureUri);
    Intent i = new Intent(Intent.ACTION_PICK);
    i.setType(MediaStore.Images.Media.CONTENT_TYPE);
    i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 다중선택 가능 옵션 추가
    Intent chooserIntent = Intent.createChooser(i, context.getResources().getString(R.string.report_pick_title));
    // Add the camera options.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { takePictureIntent, videoCaptureIntent });
    // Request code 3000 marks this chooser's result for the activity.
    activity.startActivityForResult(chooserIntent, 3000);
  }

  /**
   * With no result intent or an empty data string, the URI parsed from lastFilePath is returned,
   * or null if that is unset.
   */
  public final Uri parseResultUri(Context context, Intent intent) {
    Uri resultUri = null;
    if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
      if (lastFilePath != null) {
        resultUri = Uri.parse(lastFilePath);
      }
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("file:");
      Uri mediaContentUri = null;
      Uri pickedUri = intent.getData();
      String path = null;

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        // Below KitKat: read the data column through a CursorLoader
        final String[] proj = { MediaStore.Images.Media.DATA };
        final CursorLoader loader = new CursorLoader(context, pickedUri, proj, null, null, null);
        final Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
          final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          cursor.moveToFirst();
          path = cursor.getString(column_index);
          cursor.close();
        }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // For API >= 19 Check if we are about to handle external files,
        // handle external files, else ignore.
        if (DocumentsContract.isDocumentUri(context, pickedUri)) {

          if ("com.android.externalstorage.documents".equals(pickedUri.getAuthority())) {
            String docId = DocumentsContract.getDocumentId(pickedUri);
            // A primary-volume document id such as primary:DCIM/a.jpg becomes <external
            // storage>/DCIM/a.jpg. Ids on other volumes leave path null.
            String[] split = docId.split(":");
            String type = split[0];
            if (type.equals("primary")) {
              path = Environment.getExternalStorageDirectory() +
                  "/" +
                  DocumentsContract.getDocumentId(pickedUri).split(":")[1];
            }

          } else if ("com.android.providers.downloads.documents".equals(pickedUri.getAuthority())) {

            String id = DocumentsContract.getDocumentId(pickedUri);
            // Only a numeric id names a public download; other ids keep the content uri below
            if (TextUtils.isDigitsOnly(id)) {
              Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                  Long.valueOf(id));
              path = AppHelper.getDataColumn(context, contentUri, null, null);
            }

          } else if ("com.android.providers.media.documents".equals(pickedUri.getAuthority())) {
            String docId = DocumentsContract.getDocumentId(pickedUri);
            String[] split = docId.split(":");
            String type = split[0];

            // An id such as image:17 selects the image table and queries _id=17. A type other than
            // image, video or audio leaves mediaContentUri null for the query.
            if ("image".equals(type)) {
              mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
              mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
              mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            String selector = "_id=?";
            String[] selectionArgs = new String[] { split[1] };

            path = AppHelper.getDataColumn(context, mediaContentUri, selector, selectionArgs);
          }

        } else if ("content".equalsIgnoreCase(pickedUri.getScheme())) {
          // Return the remote address
          if ("com.google.android.apps.photos.content".equals(pickedUri.getAuthority())) {
            // A URI from this provider is answered with its last path segment parsed as a URI,
            // skipping the file: prefix step.
            return Uri.parse(pickedUri.getLastPathSegment());
          } else {
            path = AppHelper.getDataColumn(context, pickedUri, null, null);
          }
        } else if ("file".equalsIgnoreCase(pickedUri.getScheme())) {
          path = pickedUri.getPath();
        }
      }
      // For path /sdcard/a.png the result is file:/sdcard/a.png; the appended text is only used
      // when path is non-null.
      sb.append(path);
      // Without a file path the picked content uri itself is returned
      resultUri = path == null ? pickedUri : Uri.parse(sb.toString());
    }
    return resultUri;
  }
}
