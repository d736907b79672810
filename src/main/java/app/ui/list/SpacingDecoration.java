/*
 * Adds a fixed top gap above every row except the one at adapter position 0, so rows are spaced
 * apart without space above the list.
 */
package app.ui.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets NO_POSITION (-1) here and receives the gap too.
        if (position == 0) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
    }
}
