/*
 * Draws a RelativeLayout with separately rounded corners and an optional border, keeping all
 * geometry and paint state in a RoundCornerHelper. onSizeChanged passes each new size to the
 * helper, the setters change radii or stroke settings and invalidate, and draw reads everything
 * back on each frame. Content goes into an offscreen layer, shrunk to leave room for the border,
 * and is then painted over outside the rounded shape with the helper's xfermode. After that the
 * layer is composited and the border is stroked on top.
 */
package com.elvirio.mediationtestsuite.views;

import app.detail.view.RoundCornerHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    /**
     * Holds every corner, stroke and size value; init binds it to this view, and the setters'
     * checks on helper.context and helper.view depend on that.
     */
    public RoundCornerHelper clipHelper;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which creates and
        // initialises the helper.
        this(context, attrs, -1);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipHelper = new RoundCornerHelper();
        clipHelper.init(context, attrs, this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the helper's width and height in step with the view; draw divides by them and uses
        // helper.rect as the layer bounds.
        clipHelper.setSize(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        RoundCornerHelper helper = clipHelper;
        // The offscreen layer bounded by helper.rect confines the mask below to this view's own
        // pixels; canvas.restore later composites it.
        canvas.saveLayer(helper.rect, null, Canvas.ALL_SAVE_FLAG);
        float strokeWidth = helper.strokeWidth;
        if (strokeWidth > 0.0F) {
            // Shrink the content by the stroke width on each side
            float width = helper.width;
            // Scales about the centre so the stroke width is left free on each side: for width 200
            // and stroke 4 the x factor is 192/200 = 0.96, which puts the content between 4 and
            // 196.
            float inset = strokeWidth * 2.0F;
            float height = helper.height;
            canvas.scale((width - inset) / width, (height - inset) / height, width / 2.0F, height / 2.0F);
        }
        super.draw(canvas);
        helper = clipHelper;
        // Radii are recomputed on every draw, which is why the corner setters only store values
        // and invalidate.
        helper.computeRadii();
        helper.paint.reset();
        helper.clipPath.reset();
        helper.paint.setAntiAlias(true);
        helper.paint.setStyle(Paint.Style.FILL);
        helper.paint.setXfermode(helper.xfermode);
        helper.clipPath.addRoundRect(helper.rect, helper.outerRadii, Path.Direction.CCW);
        // Mask the content with the rounded rectangle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the painted region is the full rect minus the rounded path, so only
            // the corners outside the curve are covered. Earlier versions paint the rounded path
            // itself with the same xfermode.
            helper.borderPath.reset();
            helper.borderPath.addRect(helper.rect, Path.Direction.CCW);
            helper.borderPath.op(helper.clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(helper.borderPath, helper.paint);
        } else {
            canvas.drawPath(helper.clipPath, helper.paint);
        }
        // Clearing the xfermode keeps it off the stroke pass below, which reuses the same Paint.
        helper.paint.setXfermode(null);
        canvas.restore();
        // The stroke is drawn after restore(), so it is neither masked nor scaled. clipPath is
        // reused here with borderRect and innerRadii.
        if (helper.strokeWidth > 0.0F) {
            helper.paint.setStyle(Paint.Style.STROKE);
            helper.paint.setStrokeWidth(helper.strokeWidth);
            helper.paint.setColor(helper.strokeColor);
            helper.clipPath.reset();
            helper.clipPath.addRoundRect(helper.borderRect, helper.innerRadii, Path.Direction.CCW);
            canvas.drawPath(helper.clipPath, helper.paint);
        }
    }

    /**
     * Like the other corner setters, this does nothing until init has given the helper a context,
     * and it takes effect on the next draw.
     */
    public void setRadius(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topLeftRadius = radius;
            helper.topRightRadius = radius;
            helper.bottomLeftRadius = radius;
            helper.bottomRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusLeft(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topLeftRadius = radius;
            helper.bottomLeftRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusRight(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topRightRadius = radius;
            helper.bottomRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusTop(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topLeftRadius = radius;
            helper.topRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottom(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.bottomLeftRadius = radius;
            helper.bottomRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusTopLeft(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topLeftRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusTopRight(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.topRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottomLeft(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.bottomLeftRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottomRight(float radius) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.bottomRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * A new stroke width changes the scale and border geometry, so this setter recomputes radii
     * and calls setSize again with the stored size before invalidating.
     */
    public void setStrokeWidth(float width) {
        RoundCornerHelper helper = clipHelper;
        if (helper.context != null) {
            helper.strokeWidth = width;
            if (helper.view != null) {
                helper.computeRadii();
                helper.setSize(helper.width, helper.height);
                helper.view.invalidate();
            }
        }
    }

    /**
     * Unlike the other setters, this stores the color even when the helper has no context; the
     * color is read only in the stroke pass of draw.
     */
    public void setStrokeColor(int color) {
        RoundCornerHelper helper = clipHelper;
        helper.strokeColor = color;
        View view = helper.view;
        if (view != null) {
            view.invalidate();
        }
    }

}
