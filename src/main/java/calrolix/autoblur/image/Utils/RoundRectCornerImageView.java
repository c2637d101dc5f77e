/*
 * Shows an image clipped to a rectangle with rounded corners that always matches the view's
 * current size.
 */
package calrolix.autoblur.image.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class RoundRectCornerImageView extends ImageView {
    public Path clipPath;
    public RectF viewBounds;
    /**
     * Radius in canvas pixels, shared by all three constructors and not scaled for screen density.
     */
    public final float cornerRadius;

    public RoundRectCornerImageView(@NonNull Context context) {
        super(context);
        cornerRadius = 14f;
        initClipPath();
    }

    public RoundRectCornerImageView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 14f;
        initClipPath();
    }

    public RoundRectCornerImageView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = 14f;
        initClipPath();
    }

    /**
     * Every constructor calls this, so clipPath is never null when onDraw runs.
     */
    public final void initClipPath() {
        clipPath = new Path();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The bounds and the path are rebuilt on every draw, so the clip follows size changes;
        // reset clears the previous rounded rectangle before the new one is added.
        viewBounds = new RectF(0f, 0f, this.getWidth(), this.getHeight());
        clipPath.reset();
        clipPath.addRoundRect(viewBounds, cornerRadius, cornerRadius, Path.Direction.CW);

        // The clip must be set before super.onDraw, because it only affects drawing that happens
        // after it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
