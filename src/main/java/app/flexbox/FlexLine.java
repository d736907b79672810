/*
 * Records the layout state of one flex line: index range, flex totals, sizes and the bounding box
 * of its children. The bounds start inverted, with left and top at MAX_VALUE and right and bottom
 * at MIN_VALUE. The first updateBounds call therefore takes the child's edges outright, and each
 * later call only widens the box.
 */
package app.flexbox;

import android.view.View;

import com.elvirio.mediationtestsuite.flexbox.FlexItem;

import java.util.ArrayList;
import java.util.List;

public class FlexLine {
    public int firstIndex;
    public int lastIndex;
    public float totalFlexGrow;
    public float totalFlexShrink;
    public int maxMainSize;
    public int crossSize;
    public int sumCrossSize;
    public int dividerLength;
    public int left  = Integer.MAX_VALUE;
    public int top   = Integer.MAX_VALUE;
    public int right = Integer.MIN_VALUE;
    public int bottom = Integer.MIN_VALUE;
    public int mainStart;
    public int mainEnd;
    public int itemCount;
    public List<Integer> itemIndices = new ArrayList<>();
    public boolean isFirstLine;
    public boolean isLastLine;

    // Grows the line's bounds to include the child, its margins and the given extra space on each side.
    public void updateBounds(View child, int lp, int tp, int rp, int bp) {
        FlexItem flexItem = (FlexItem) child.getLayoutParams();
        left = Math.min(left, child.getLeft() -
                flexItem.getMarginLeft() - lp);
        top = Math.min(top, child.getTop() -
                flexItem.getMarginTop() - tp);
        right = Math.max(right, child.getRight() +
                flexItem.getMarginRight() + rp);
        bottom = Math.max(bottom, child.getBottom() +
                flexItem.getMarginBottom() + bp);
    }

    /**
     * Derived from mainStart and mainEnd, so those two must be set before calling it.
     */
    public int getMainSize() {
        return mainEnd - mainStart;
    }
}
