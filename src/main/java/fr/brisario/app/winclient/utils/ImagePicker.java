package fr.brisario.app.winclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a photo from the gallery or take one with the camera.
 */
public class ImagePicker {

    private final Activity activity;
    private final String uid;
    private Uri uriFile;

    public ImagePicker(Activity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
    }

    /**
     * A chooser between the gallery and the camera.
     */
    public Intent getPickImageIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooser = Intent.createChooser(galleryIntent, "Choisir une photo");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        return chooser;
    }

    /**
     * The picked image, or null when nothing was picked. A camera photo (the picture the camera
     * returns in the "data" extra) is saved in the cache under the uid.
     */
    public Bitmap getImageFromResult(int resultCode, Intent data) {
        uriFile = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            if (data.getData() != null) {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                uriFile = data.getData();
                return bitmap;
            }
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                File file = new File(activity.getCacheDir(), uid + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                uriFile = Uri.fromFile(file);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The Uri of the last picked image.
     */
    public Uri getUriFile() {
        return uriFile;
    }
}
