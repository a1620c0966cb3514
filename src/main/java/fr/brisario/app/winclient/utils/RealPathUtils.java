package fr.brisario.app.winclient.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a file path for an image Uri, so the file can be uploaded.
 */
public class RealPathUtils {

    private final Context context;

    public RealPathUtils(Context context) {
        this.context = context;
    }

    /**
     * The path of a file: Uri; for another Uri, its bytes are copied to a cache file whose path
     * is returned (null when they cannot be read).
     */
    public String getUriRealPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "photo_profil.jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
