/*
 * Runs one pick-and-upload round per launch. onCreate sends the camera or content-picker request,
 * and onActivityResult turns the returned image into a Bitmap. That Bitmap goes through
 * cropAndScale with limits read from the launching intent, then to upload, whose Retrofit callback
 * ends the activity through finishWith. captureUri is the only state carried from onCreate to
 * onActivityResult, and only the camera path sets it.
 */
package com.garlevel.lojista.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import api.ApiService;
import app.support.PrefsHelper;
import network.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes (option 0) or picks (option 1) an item's image, crops it to the asked aspect ratio,
 * scales it down to the asked maximum and uploads it for item_id with the stored auth_token.
 * Finishes with RESULT_OK once the upload succeeded, else RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * These values serve both as the image_picker_option extra and as the request codes passed to
     * startActivityForResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    public Uri captureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PrefsHelper(this);
        // A recreated activity returns here so that the request already launched is not sent a
        // second time.
        if (savedInstanceState != null) {
            return;
        }
        // A missing image_picker_option extra falls back to the gallery path.
        if (getIntent().getIntExtra("image_picker_option", REQUEST_GALLERY_IMAGE) == REQUEST_IMAGE_CAPTURE) {
            try {
                // The camera writes its photo into this empty temp file, reached through a content
                // URI whose authority must match a FileProvider declared as packageName.provider.
                File file = File.createTempFile("item_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                captureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } catch (IOException e) {
                Log.e("ImagePickerActivity", "Image file creation failed", e);
                finishWith(RESULT_CANCELED);
                return;
            }
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_IMAGE_CAPTURE);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera path reads the file it asked for at captureUri, as its result data may be
        // empty; the gallery path takes the URI from the returned data.
        Uri source = requestCode == REQUEST_IMAGE_CAPTURE ? captureUri : data == null ? null : data.getData();
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && source != null) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("ImagePickerActivity", "Image read failed", e);
            }
        }
        // A cancelled pick, a missing URI, a read error or an undecodable stream all leave bitmap
        // null and end with RESULT_CANCELED.
        if (bitmap == null) {
            finishWith(RESULT_CANCELED);
            return;
        }
        Intent intent = getIntent();
        // The max_width and max_height defaults are the decoded size, so a limit switched on
        // without sizes never shrinks the image.
        bitmap = cropAndScale(bitmap, intent.getBooleanExtra("lock_aspect_ratio", false),
                intent.getIntExtra("aspect_ratio_x", 1), intent.getIntExtra("aspect_ratio_Y", 1),
                intent.getBooleanExtra("set_bitmap_max_width_height", false),
                intent.getIntExtra("max_width", bitmap.getWidth()), intent.getIntExtra("max_height", bitmap.getHeight()));
        upload(bitmap, intent.getStringExtra("item_id"));
    }

    /**
     * Crops the centre to ratioX:ratioY when locked, then scales down, keeping the ratio, until
     * it fits maxWidth x maxHeight when limited.
     */
    public static Bitmap cropAndScale(Bitmap bitmap, boolean lockRatio, int ratioX, int ratioY,
                                      boolean limit, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (lockRatio) {
            // Compares the ratios by cross-multiplying in long; for a 400x300 image at 1:1, 400 >
            // 300, so width becomes 300 and the crop starts at x = (400 - 300) / 2 = 50.
            if ((long) width * ratioY > (long) height * ratioX) {
                width = height * ratioX / ratioY;
            } else {
                height = width * ratioY / ratioX;
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        // Continuing that example with limits 150x200, scale = min(0.5, 0.67) = 0.5, giving
        // 150x150; Math.max keeps each side at least one pixel.
        if (limit && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return bitmap;
    }

    public void upload(Bitmap bitmap, String itemId) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 90 into memory, and those bytes become the
        // image part named item_<itemId>.jpg.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        MediaType text = MediaType.parse("text/plain");
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "item_" + itemId + ".jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), bytes.toByteArray()));
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The token and item id go as text/plain parts beside the image; the callback runs on the
        // main thread because ApiClient posts callbacks through the main looper.
        apiService.updateItemImage(RequestBody.create(text, PrefsHelper.getString("auth_token")),
                RequestBody.create(text, itemId), image).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                finishWith(response.isSuccessful() ? RESULT_OK : RESULT_CANCELED);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("ImagePickerActivity", "Upload failed", t);
                finishWith(RESULT_CANCELED);
            }
        });
    }

    public void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
