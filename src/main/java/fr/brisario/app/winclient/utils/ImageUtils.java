package fr.brisario.app.winclient.utils;

/**
 * Single shared instance for the photo screens.
 */
public class ImageUtils {

    private static ImageUtils instance;

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }
}
