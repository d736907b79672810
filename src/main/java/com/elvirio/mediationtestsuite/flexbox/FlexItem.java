package com.elvirio.mediationtestsuite.flexbox;

import android.os.Parcelable;

/**
 * Layout properties of an item placed in a flex container.
 */
public interface FlexItem extends Parcelable {

    /**
     * Return the width of the flex item.
     */
    int getWidth();

    /**
     * Return the height of the flex item.
     */
    int getHeight();

    /**
     * Returns the order in the flex direction.
     */
    int getOrder();

    /**
     * Set the order in the flex direction.
     */
    void setOrder(int order);

    /**
     * Return the flex grow value.
     */
    float getFlexGrow();

    /**
     * Return the flex shrink value of the flex item.
     */
    float getFlexShrink();

    /**
     * Return the margin left of this view.
     */
    int getMarginLeft();

    /**
     * Return the margin right of this view.
     */
    int getMarginRight();

    /**
     * Return the margin top.
     */
    int getMarginTop();

    /**
     * Return the margin bottom.
     */
    int getMarginBottom();

    /**
     * Return the align self value.
     */
    int getAlignSelf();

    /**
     * Set the align self value.
     */
    void setAlignSelf(int align);

    /**
     * Return the max width to which this view can grow.
     */
    int getMaxWidth();

    /**
     * Return the max height to which this view can grow.
     */
    int getMaxHeight();

    /**
     * Return the min width from which this view can shrink.
     */
    int getMinWidth();

    /**
     * Return the min height from which this view can shrink.
     */
    int getMinHeight();

    /**
     * Return the flex basis percent value.
     */
    float getFlexBasisPercent();

    /**
     * Return the wrapBefore property value.
     */
    boolean isWrapBefore();

}
