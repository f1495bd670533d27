/*
 * Hands out image-loader listeners that fade a loaded picture in: 1000 ms for type 2, and 500 ms
 * for any other type. All listeners share one static set of URIs. Each URI therefore fades only on
 * its first load in the process and shows at once after that.
 */
package cn.calrinor.app.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Listeners that fade an image in the first time it is shown: 1 for list images, 2 for the launch ad.
 */
public class ImageAnimateDisplayFactory {

    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        private final int duration;

        AnimateFirstDisplayListener(int duration) {
            this.duration = duration;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URI already recorded. A null bitmap or a target that is not
            // an ImageView skips the animation and leaves the URI unrecorded.
            if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, duration);
            }
        }
    }

    public static ImageLoadingListener getInstance(int type) {
        return new AnimateFirstDisplayListener(type == 2 ? 1000 : 500);
    }
}
