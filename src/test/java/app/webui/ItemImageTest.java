/*
 * Drives the item-image flow end to end against a local MockWebServer, and also checks the crop
 * and scale helper on its own. The first test calls the JavaScript bridge's changeItemImage and
 * clicks the camera or gallery button of the dialog it shows. It then builds ImagePickerActivity
 * from the intent MainActivity started, feeds it a generated image and reads the multipart upload
 * the server receives. runPicker checks the picker intent's extras before building the activity;
 * assertUpload decodes the image out of the request body and waits for the picker to finish with
 * RESULT_OK.
 */
package app.webui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.ImagePickerActivity;
import com.garlevel.lojista.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.support.PrefsHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemImageTest {

    @Test
    public void cameraAndGalleryUploadASquareImageNoLargerThanAsked() throws Exception {
        MockWebServer server = new MockWebServer();
        // One empty JSON reply per upload; MockWebServer answers in queue order, and takeRequest
        // later reads the requests in the same order.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        // Both domains point at the mock server, so the upload reaches it.
        Hosts.licensed(server.url("/").toString(), server.url("/").toString());
        // The token stored here must appear in the upload body, as assertUpload checks.
        PrefsHelper.putString2("auth_token", "tok-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Called from a separate thread, as page JavaScript would call it; waitFor keeps idling
        // the main looper until the dialog is up.
        new Thread(() -> activity.jsBridge.changeItemImage("42")).start();
        Hosts.waitFor(() -> WebAppInterface.imageDialog != null && WebAppInterface.imageDialog.isShowing());
        WebAppInterface.imageDialog.findViewById(R.id.cameraButton).performClick();
        // The camera button asks for the camera permission with request code 100; granting it and
        // delivering the result lets the picker start.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Option 0 is the camera, so the picker is expected to fire an image-capture intent.
        ImagePickerActivity camera = runPicker(shadowOf(activity).getNextStartedActivityForResult(), 0);
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        // The picker has created the target file in its external Pictures folder. A 1600x1200 PNG
        // written there plays the photo, and the expected 1000-pixel side means its 1200x1200
        // centre square was scaled down.
        File taken = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        writeImage(taken, 1600, 1200);
        // The capture result carries no data; the picker reads the file it created.
        camera.onActivityResult(0, Activity.RESULT_OK, null);
        assertUpload(server.takeRequest(), camera, 1000);

        activity.jsBridge.changeItemImage("42");
        WebAppInterface.imageDialog.findViewById(R.id.galleryButton).performClick();
        // Option 1 is the gallery, answered by an ACTION_GET_CONTENT pick.
        ImagePickerActivity gallery = runPicker(shadowOf(activity).getNextStartedActivityForResult(), 1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 300x500 picture gives a 300x300 centre square, and the expected side of 300 shows that
        // a picture below the limit is not enlarged.
        writeImage(picked, 300, 500);
        gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertUpload(server.takeRequest(), gallery, 300);
        server.shutdown();
    }

    @Test
    public void cropKeepsTheCentreAtTheRatioAndScaleFitsTheLimit() {
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // With the crop flag on and a 1:1 ratio, the 300x100 input gives its 100x100 centre.
        Bitmap square = ImagePickerActivity.cropAndScale(wide, true, 1, 1, false, 0, 0);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        // Without crop and with a 60x60 limit, both sides shrink by 60/300, giving 60x20 and
        // keeping the 3:1 ratio.
        Bitmap limited = ImagePickerActivity.cropAndScale(wide, false, 1, 1, true, 60, 60);
        assertEquals(60, limited.getWidth());
        assertEquals(20, limited.getHeight());
        // A limit equal to the bitmap's own size leaves the width at 300.
        assertEquals(300, ImagePickerActivity.cropAndScale(wide, false, 1, 1, true, 300, 100).getWidth());
    }

    /**
     * Checks the intent MainActivity started for result: request code 200, the picker option and
     * item id "42". It then builds the picker from that same intent.
     */
    private static ImagePickerActivity runPicker(ShadowActivity.IntentForResult started, int option) {
        assertEquals(200, started.requestCode);
        assertEquals(option, started.intent.getIntExtra("image_picker_option", -1));
        assertEquals("42", started.intent.getStringExtra("item_id"));
        return Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
    }

    private static void assertUpload(RecordedRequest upload, ImagePickerActivity picker, int side) throws Exception {
        assertEquals("/api/store-owner/update-item-image", upload.getPath());
        byte[] body = upload.getBody().readByteArray();
        // ISO-8859-1 maps every byte to one char, so indices in text equal byte offsets in body.
        String text = new String(body, "ISO-8859-1");
        // The blank line before 42 marks the item id as the content of a multipart part.
        assertTrue(text.contains("tok-1") && text.contains("\r\n\r\n42\r\n"));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded image is decoded from that
        // offset.
        int start = text.indexOf("\u00ff\u00d8");
        Bitmap sent = BitmapFactory.decodeByteArray(body, start, body.length - start);
        assertEquals(side, sent.getWidth());
        assertEquals(side, sent.getHeight());
        // The upload finishes off the main thread, so the test waits until the picker is finishing
        // and then expects RESULT_OK.
        Hosts.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    /**
     * Writes a blank ARGB PNG of the given size to file; try-with-resources closes the stream.
     */
    private static void writeImage(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
