package io.braneren.safetyapp.safety;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Base of the screens that take a picture from the system's image picker. A tap on the view
 * RimageLocation opens the picker; the picked image is copied to a .jpg file of the app (img) and
 * shown in that view, and uploaded as the user's photo when tryToUpload is set. Every other
 * result goes to SelectorAdapter.
 */
public abstract class ImageSelector extends BaseActivity {

    /**
     * Request code of the picker; results with any other code belong to SelectorAdapter.
     */
    private static final int PICK_IMAGE = 100;

    protected int RimageLocation;
    protected boolean tryToUpload = false;
    protected PickedImage img;

    public static class PickedImage {
        private final String filePathOriginal;

        PickedImage(String filePathOriginal) {
            this.filePathOriginal = filePathOriginal;
        }

        public String getFilePathOriginal() {
            return filePathOriginal;
        }
    }

    /**
     * Runs after the subclass's onCreate, which sets RimageLocation.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // RimageLocation must already hold a view id here, since the click listener is attached to
        // that view.
        findViewById(RimageLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE) {
            SelectorAdapter.onActivityResultForSelector(requestCode, resultCode, data, this);
            return;
        }
        // A cancelled pick, or one without a URI, leaves img and the shown image as they were.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // The time in the name gives each pick its own file in the cache directory.
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            NetworkAPI.copy(getContentResolver().openInputStream(data.getData()), out);
            out.close();

            // img is set only after the copy succeeded, so a failed copy keeps the earlier pick.
            img = new PickedImage(file.getPath());
            ((ImageView) findViewById(RimageLocation)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy also skips the upload below.
            return;
        }

        // On success the stored session is refreshed with the stored token; next is null, so this
        // screen stays open.
        if (tryToUpload) {
            new NetworkAPI().uploadPhoto(new Storage(this).getToken(), img.getFilePathOriginal(),
                    new ProgressNetworkCallback(this, "Subiendo foto...") {
                        @Override
                        public void onSuccess(JSONObject data) {
                            LoginActivity.updateLocalFiles(null, null, ImageSelector.this);
                        }
                    });
        }
    }
}
