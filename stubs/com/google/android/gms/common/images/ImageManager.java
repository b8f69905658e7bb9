// Stand-in for Play services' ImageManager: shows images from uris the device can open itself.
package com.google.android.gms.common.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;

public class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    /** Sets the image from a file, content or android.resource uri; leaves the view alone for others or unreadable ones. */
    public void loadImage(ImageView imageView, Uri uri) {
        // This stub sets the image at once on the calling thread, while the library loads
        // asynchronously and also fetches remote images.
        String scheme = uri == null ? null : uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            imageView.setImageURI(uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (InputStream in = imageView.getContext().getContentResolver().openInputStream(uri)) {
                imageView.setImageDrawable(Drawable.createFromStream(in, null));
            } catch (IOException e) {
                // Unreadable: the view keeps its image.
            }
        }
    }
}
