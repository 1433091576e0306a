/*
 * Handles a tap on the gallery choice of the item image dialog. It starts ImagePickerActivity for
 * a result, asks for a locked 1:1 crop and passes along the item id, then closes the static image
 * dialog.
 */
package app.webui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlevel.lojista.ui.ImagePickerActivity;

public final class GalleryClickListener implements View.OnClickListener {
    public final WebAppInterface host;
    public final String itemId;

    public GalleryClickListener(WebAppInterface host, String itemId) {
        this.host = host;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = (Activity) host.context;
        // Let the user pick a square image for the item
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("item_id", itemId);
        // The activity's onActivityResult receives the result under code 200, which keeps it apart
        // from the camera permission code 100.
        activity.startActivityForResult(intent, 200);
        WebAppInterface.imageDialog.dismiss();
    }
}
