/*
 * Serves the WebView's file-chooser requests by opening a system chooser for picking documents,
 * plus camera photo or video capture where the page's accept types allow it. From API 29, capture
 * targets are MediaStore rows. Below API 29 they are temp files in the app's external pictures
 * directory, exposed through a FileProvider, and are used only when both storage permissions are
 * held. The page's callback and the capture locations are stored on MainActivity, which gets the
 * chooser result under request code 201. On older releases without storage access, the method
 * requests one missing permission and returns false.
 */
package app.prinetro;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.garlevel.lojista.ui.MainActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlevel.lojista.ui.CustomSwipeToRefresh;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PrineTroClient extends WebChromeClient {
    /**
     * This activity receives filePathCallback, photoUriString and videoUriString, which its result
     * handling reads later.
     */
    public MainActivity activity;
    public static final String TAG = PrineTroClient.class.getSimpleName();

    public PrineTroClient(MainActivity activity, WebView webView, CustomSwipeToRefresh swipeRefresh) {
        this.activity = activity;
    }

    /**
     * Type 1 checks CAMERA, 2 checks WRITE_EXTERNAL_STORAGE and 3 checks READ_EXTERNAL_STORAGE.
     * Any other type returns false.
     */
    public boolean hasPermission(int type) {
        boolean granted = true;
        if (type == 1) {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            return granted;
        } else if (type == 2) {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            return granted;
        } else if (type != 3) {
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            return granted;
        }
    }


    /**
     * createTempFile adds a unique sequence between prefix and suffix, so two calls in the same
     * second still get separate files. If getExternalFilesDir returns null, the file goes to the
     * default temp directory.
     */
    public final File createImageFile() throws IOException {
        File storageDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("file_" + new SimpleDateFormat("yyyy_mm_ss").format(new Date()) + "_", ".jpg", storageDir);
    }

    /**
     * Videos get a .3gp suffix but are created in the same pictures directory as photos.
     */
    public final File createVideoFile() throws IOException {
        File storageDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("file_" + new SimpleDateFormat("yyyy_mm_ss").format(new Date()) + "_", ".3gp", storageDir);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        Intent imageIntent;
        List<Intent> intentList;
        Uri insert;
        // Starts as null so that when no video is wanted, the list-building step sees videoIntent
        // as null; imageIntent is instead set to null in each branch.
        Intent videoIntent = null;
        // From API 29 (scoped storage), capture targets are MediaStore entries, so this path checks
        // no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.w(TAG, "init onShowFileChooser");
            Log.w(TAG, "get files onShowFileChooser");
            // Stored before the chooser opens, so the activity can hand the selected URIs back to
            // the page when the result arrives.
            this.activity.filePathCallback = valueCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            int length = acceptTypes.length;
            int index = 0;
            boolean wantImage = false;
            boolean wantVideo = false;
            acceptTypesLoop:
            while (index < length) {
                for (String acceptType : acceptTypes[index].split(", ?+")) {
                    Objects.requireNonNull(acceptType);
                    char match = '\uffff';
                    switch (acceptType.hashCode()) {
                        case 41861:
                            if (acceptType.equals("*/*")) {
                                match = 0;
                                break;
                            }
                            break;
                        case 452781974:
                            if (acceptType.equals("video/*")) {
                                match = 1;
                                break;
                            }
                            break;
                        case 1911932022:
                            if (acceptType.equals("image/*")) {
                                match = 2;
                                break;
                            }
                            break;
                    }
                    if (match == 0) {
                        // "*/*" accepts everything, so no further types need to be read
                        wantVideo = true;
                        wantImage = true;
                        // Leaves both the inner and the outer loop.
                        break acceptTypesLoop;
                    } else if (match == 1) {
                        wantVideo = true;
                    } else if (match == 2) {
                        wantImage = true;
                    }
                }
                index++;
            }

            // An empty accept list places no limit on types, so both capture options are offered.
            if (fileChooserParams.getAcceptTypes().length == 0) {
                wantVideo = true;
                wantImage = true;
            }
            if (wantImage) {
                imageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The MediaStore row is created only when some camera app can handle the intent.
                // Otherwise the intent stays in place with no output target.
                if (imageIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                    ContentValues photoValues = new ContentValues();
                    photoValues.put("_display_name", "new-photo_" + System.currentTimeMillis() + ".jpg");
                    photoValues.put("mime_type", "image/jpeg");
                    // Creates the row that the camera will write into. A null result removes photo
                    // capture from the chooser.
                    insert = this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoValues);
                    if (insert != null) {
                        // Kept on the activity because the capture is written to this URI rather
                        // than returned in the result.
                        this.activity.photoUriString = insert.toString();
                        imageIntent.putExtra("output", insert);
                    } else {
                        imageIntent = null;
                    }
                }
            } else {
                imageIntent = null;
            }
            if (wantVideo) {
                // Same pattern as the photo branch, with an .mp4 name and a row in the video
                // collection.
                videoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
                if (videoIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                    ContentValues videoValues = new ContentValues();
                    videoValues.put("_display_name", "new-video_" + System.currentTimeMillis() + ".mp4");
                    videoValues.put("mime_type", "video/mp4");
                    insert = this.activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
                    if (insert != null) {
                        this.activity.videoUriString = insert.toString();
                        videoIntent.putExtra("output", insert);
                    } else {
                        videoIntent = null;
                    }
                }
            }
            // Picking documents is the chooser's main target: any type, and several files at once.
            // The capture intents appear only as extra initial choices.
            Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
            contentIntent.addCategory("android.intent.category.OPENABLE");
            contentIntent.setType("*/*");
            contentIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            if (imageIntent == null || videoIntent == null) {
                if (imageIntent != null) {
                    videoIntent = imageIntent;
                }
                if (videoIntent != null) {
                    intentList = Arrays.asList(new Intent[]{videoIntent});
                } else {
                    intentList = Arrays.asList(new Intent[0]);
                }
            } else {
                intentList = Arrays.asList(new Intent[]{imageIntent, videoIntent});
            }
            Intent chooser = new Intent("android.intent.action.CHOOSER");
            chooser.putExtra("android.intent.extra.INTENT", contentIntent);
            chooser.putExtra("android.intent.extra.TITLE", "File Chooser");
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Intent[intentList.size()]));
            // Request code 201 is the code under which MainActivity receives the chooser result.
            this.activity.startActivityForResult(chooser, 201);
            // Returning true tells the WebView that this client takes over the request and its
            // callback.
            return true;
        }
        Log.w(TAG, "init onShowFileChooser");
        // Below API 29, capture files are written by path, which needs both storage permissions.
        // Without them this method only requests permissions.
        boolean storageGranted = ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (storageGranted) {
            Log.w(TAG, "get files onShowFileChooser");
            this.activity.filePathCallback = valueCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            int length = acceptTypes.length;
            boolean wantImage = false;
            boolean wantVideo = false;
            int index = 0;
            acceptTypesLoop:
            while (index < length) {
                // Accept types are parsed exactly as on the API 29 path.
                for (String acceptType : acceptTypes[index].split(", ?+")) {
                    Objects.requireNonNull(acceptType);
                    char match = '\uffff';
                    switch (acceptType.hashCode()) {
                        case 41861:
                            if (acceptType.equals("*/*")) {
                                match = 0;
                                break;
                            }
                            break;
                        case 452781974:
                            if (acceptType.equals("video/*")) {
                                match = 1;
                                break;
                            }
                            break;
                        case 1911932022:
                            if (acceptType.equals("image/*")) {
                                match = 2;
                                break;
                            }
                            break;
                    }
                    if (match == 0) {
                        // "*/*" accepts everything, so no further types need to be read
                        wantVideo = true;
                        wantImage = true;
                        break acceptTypesLoop;
                    } else if (match == 1) {
                        wantVideo = true;
                    } else if (match == 2) {
                        wantImage = true;
                    }
                }
                index++;
            }

            if (fileChooserParams.getAcceptTypes().length == 0) {
                wantVideo = true;
                wantImage = true;
            }
            if (wantImage) {
                imageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (imageIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                    // A photo is offered only if its temp file could be created; an IOException is
                    // logged and leaves file null, which drops photo capture.
                    File file = null;
                    try {
                        file = createImageFile();
                        imageIntent.putExtra("PhotoPath", this.activity.photoUriString);
                    } catch (IOException e) {
                        Log.e(TAG, "Image file creation failed", e);
                    }
                    if (file != null) {
                        // The activity records a "file:" path, while the camera receives a content
                        // URI from the FileProvider. Its authority is the package name plus
                        // ".provider", and getUriForFile throws IllegalArgumentException if the
                        // file lies outside the provider's configured paths.
                        this.activity.photoUriString = "file:" + file.getAbsolutePath();
                        imageIntent.putExtra("output", FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", file));
                    } else {
                        imageIntent = null;
                    }
                }
            } else {
                imageIntent = null;
            }
            if (wantVideo) {
                videoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
                if (videoIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                    File videoFile = null;
                    try {
                        videoFile = createVideoFile();
                    } catch (IOException e) {
                        Log.e(TAG, "Video file creation failed", e);
                    }
                    if (videoFile != null) {
                        this.activity.videoUriString = "file:" + videoFile.getAbsolutePath();
                        // Uses the same FileProvider authority as the photo branch, so both files
                        // must lie within the same provider's configured paths.
                        videoIntent.putExtra("output", FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", videoFile));
                    } else {
                        videoIntent = null;
                    }
                }
            }
            Intent legacyContentIntent = new Intent("android.intent.action.GET_CONTENT");
            legacyContentIntent.addCategory("android.intent.category.OPENABLE");
            legacyContentIntent.setType("*/*");
            legacyContentIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            // The intent list is built the same way as on the API 29 path.
            if (imageIntent == null || videoIntent == null) {
                if (imageIntent != null) {
                    videoIntent = imageIntent;
                }
                if (videoIntent != null) {
                    intentList = Arrays.asList(new Intent[]{videoIntent});
                } else {
                    intentList = Arrays.asList(new Intent[0]);
                }
            } else {
                intentList = Arrays.asList(new Intent[]{imageIntent, videoIntent});
            }
            Intent legacyChooser = new Intent("android.intent.action.CHOOSER");
            legacyChooser.putExtra("android.intent.extra.INTENT", legacyContentIntent);
            legacyChooser.putExtra("android.intent.extra.TITLE", "File Chooser");
            legacyChooser.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Intent[intentList.size()]));
            // Also uses request code 201, so the activity handles results from both paths in one
            // place.
            this.activity.startActivityForResult(legacyChooser, 201);
            return true;
        }

        // The log lines only report the current state of the three permissions; they do not affect
        // which request is made.
        Log.w(TAG, "request permissions archive");
        Log.w(TAG, "request permissions archive1: " + hasPermission(1));
        Log.w(TAG, "request permissions archive2: " + hasPermission(2));
        Log.w(TAG, "request permissions archive3: " + hasPermission(3));
        // Only the first missing permission is requested per call, in the order camera, write,
        // read, with request codes 3, 2 and 4. If the camera is missing, storage is not requested
        // until a later chooser attempt.
        if (!hasPermission(1)) {
            Log.w(TAG, "request permissions CAMERA");
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, 3);
        } else if (!hasPermission(2)) {
            Log.w(TAG, "request permissions WRITE");
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        } else if (!hasPermission(3)) {
            Log.w(TAG, "request permissions RED");
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 4);
        }
        // Returning false signals that this client will not invoke valueCallback for this request,
        // and no chooser is shown.
        return false;
    }

}
