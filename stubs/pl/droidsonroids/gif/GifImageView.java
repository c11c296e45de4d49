// Stand-in for android-gif-drawable's GifImageView, whose real package decodes in native code that
// can't load here: it shows the image as an ImageView does (the first frame of a GIF).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
