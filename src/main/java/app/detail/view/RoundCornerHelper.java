/*
 * Holds the geometry for drawing a view with separately rounded corners and a border. init reads
 * radius attributes from XML, and computeRadii turns the four corner radii into eight-value outer
 * and inner arrays; setSize fits the fill and border rectangles to the view. The arrays and paths
 * are created in init, so init must run before computeRadii.
 */
package app.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvirio.mediationtestsuite.R;

public class RoundCornerHelper {

    public int layerId;
    public float strokeWidth;
    public int strokeColor;
    public Paint paint;
    public RectF rect;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomRightRadius;
    public float bottomLeftRadius;
    public Context context;
    public View view;
    public RectF borderRect;
    public int width;
    public int height;
    public float[] innerRadii;
    public float[] outerRadii;
    public Path clipPath;
    public Path borderPath;
    public Xfermode xfermode;

    public void init(Context context, AttributeSet attrs, View v) {
        final float radius;
        final float topRadius;
        final float bottomRadius;
        final float leftRadius;
        final float rightRadius;

        // A ViewGroup with no background skips its own drawing by default; a fully transparent
        // color turns drawing on without changing how it looks.
        if (v instanceof ViewGroup) {
            if (v.getBackground() == null)
                v.setBackgroundColor(Color.parseColor("#00000000"));
        }

        this.context = context;
        this.view = v;
        this.innerRadii = new float[8];
        this.outerRadii = new float[8];

        this.paint = new Paint();
        this.rect = new RectF();
        this.borderRect = new RectF();
        this.clipPath = new Path();
        this.borderPath = new Path();
        this.xfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
        this.layerId = -1;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.adts_RoundCorner);
        if (ta == null)
            return;

        // Each side radius falls back to the general rRadius; below, each corner falls back to its
        // top or bottom side radius when that is above zero, else to its left or right one.
        radius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rRadius, 0);
        topRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopRadius, radius);
        leftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rLeftRadius, radius);
        rightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rRightRadius, radius);
        bottomRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomRadius, radius);

        // Example: rRadius 8dp and rLeftRadius 4dp with nothing else set give a top-left radius of
        // 8dp, since topRadius inherits 8dp; setting rTopRadius to 0 makes it fall to 4dp.
        this.topLeftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopLeftRadius, topRadius > 0 ? topRadius : leftRadius);
        this.topRightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopRightRadius, topRadius > 0 ? topRadius : rightRadius);
        this.bottomLeftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomLeftRadius, bottomRadius > 0 ? bottomRadius : leftRadius);
        this.bottomRightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomRightRadius, bottomRadius > 0 ? bottomRadius : rightRadius);

        ta.recycle();

        computeRadii();
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;

        if (this.rect != null)
            this.rect.set(0, 0, w, h);

        // The border rectangle is inset by half the stroke width because a stroke is drawn centred
        // on its path; with w 100, h 50 and stroke 4 it spans 2,2 to 98,48, keeping the whole
        // stroke inside the view.
        if (this.borderRect != null)
            this.borderRect.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
    }

    public final void computeRadii() {
        // Each corner fills two slots, x then y, in the top-left, top-right, bottom-right,
        // bottom-left order used by Path.addRoundRect. Inner radii shrink by the stroke width, so
        // 12 with a stroke of 2 gives 10; while strokeWidth is still 0 both arrays hold the same
        // values.
        innerRadii[1] = innerRadii[0] = topLeftRadius - strokeWidth;
        innerRadii[3] = innerRadii[2] = topRightRadius - strokeWidth;
        innerRadii[5] = innerRadii[4] = bottomRightRadius - strokeWidth;
        innerRadii[7] = innerRadii[6] = bottomLeftRadius - strokeWidth;

        outerRadii[1] = outerRadii[0] = topLeftRadius;
        outerRadii[3] = outerRadii[2] = topRightRadius;
        outerRadii[5] = outerRadii[4] = bottomRightRadius;
        outerRadii[7] = outerRadii[6] = bottomLeftRadius;
    }

}
