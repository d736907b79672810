/*
 * Binds one network row of a RecyclerView list from a NetworkItem: bind fills the title, ad-format
 * text, icon and three status captions, and shows a right-edge marker when the shared
 * TestSuiteHelper.testSuiteConfig holds adapter errors for that network. The constructor looks up
 * the child views once, so bind only sets state on them. Because a holder is reused for different
 * rows, bind sets each of these parts on every call instead of relying on what the last row left.
 * A click on the row opens TsDetailActivity for the network's mediationId.
 */
package app.detail.adapter;

import app.adapter.NetworkIcons;
import app.adapter.TestSuiteHelper;
import app.detail.view.CaptionView;
import app.ui.fragment.HomeFragment;
import app.ui.list.ItemListAdapter;

import adtest.model.NetworkItem;
import adtest.model.TrackedAdResult;
import adtest.model.TestStatusRow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.elvirio.mediationtestsuite.views.RoundRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdnItemViewHolder extends RecyclerView.ViewHolder {
    public final RoundRelativeLayout itemLayout;
    public final TextView titleView;
    public final TextView adsTypeView;
    public final FlexboxLayout captionsContainer;
    /**
     * Taken from the item view, and used both for dimension lookups and as the context for the
     * CaptionViews created in bind.
     */
    public Context context;
    public View itemLine;
    public ImageView adnImage;
    public View rightLine;
    public AdnItemViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.adts_adn_item_view);
        titleView = itemView.findViewById(R.id.adts_adn_title);
        adsTypeView = itemView.findViewById(R.id.adts_adn_ads_type);
        captionsContainer = itemView.findViewById(R.id.adts_captions_container);
        context = itemView.getContext();
        itemLine = itemView.findViewById(R.id.adts_item_line);
        adnImage = itemView.findViewById(R.id.adts_img_adn);
        rightLine = itemView.findViewById(R.id.adts_right_line);

    }
    /**
     * Returns without touching the views when the item is not a NetworkItem, so such a row keeps
     * whatever the previous bind left on it.
     */
    public void bind(int position, final DetailItem item, final ItemListAdapter.ItemListener listener, boolean lastItem) {
        if (!(item instanceof NetworkItem)) {
            return;
        }
            final NetworkItem network = (NetworkItem) item;
            // Hidden first so a recycled row doesn't keep the marker. It is shown only when
            // adapterErrors has a non-empty map for this network's mediationId.
            rightLine.setVisibility(View.GONE);
            if (TestSuiteHelper.testSuiteConfig != null) {
                int size = 0;
                // adapterErrors is keyed first by mediationId; a missing config, a missing outer
                // map or a missing inner map all leave size at 0 and the marker hidden.
                Map<Integer, Map<Integer, TrackedAdResult>> errors = TestSuiteHelper.testSuiteConfig.adapterErrors;
                if (errors != null) {
                    Map<Integer, TrackedAdResult> errorMap = errors.get(network.mediationId);
                    if (errorMap != null) {
                        size = errorMap.size();
                    }
                }
                if (size != 0){
                    rightLine.setVisibility(View.VISIBLE);
                }
            }
            // Only the row at adapter position 1 gets rounded top corners (16dp); every other row
            // is set back to 0, so a recycled first row does not keep its corners.
            if (position == 1) {

                itemLayout.setRadiusTop(context.getResources().getDimensionPixelSize(R.dimen.adts_16dp));
            } else {
                itemLayout.setRadiusTop(0);
            }
            // The divider line is hidden under the last row only.
            itemLine.setVisibility(lastItem ? View.GONE : View.VISIBLE);
            titleView.setText(network.displayName);
            String adTypes = network.getAdFormatsText();
            adsTypeView.setText(adTypes);
            // Any exception from the icon lookup or from setting it is swallowed, and the image
            // is cleared, so a recycled row shows no other network's icon.
            try{
                adnImage.setImageResource(NetworkIcons.icons.get(network.mediationId));
            }catch (Exception ignored){
                adnImage.setImageDrawable(null);
            }

            // Clears captions from a previous bind, so the three added below do not pile up on a
            // recycled row.
            captionsContainer.removeAllViewsInLayout();
            List<TestStatusRow> captions = new ArrayList<>();
            captions.add(new TestStatusRow(network.summary.sdkStatus, TestStatusRow.Stage.SDK, null));
            captions.add(new TestStatusRow(network.summary.adapterStatus, TestStatusRow.Stage.ADAPTER, null));
            captions.add(new TestStatusRow(network.summary.configStatus, TestStatusRow.Stage.CONFIGURE, null));
            if (captions.isEmpty()) {
                captionsContainer.setVisibility(View.GONE);
            } else {
                for (TestStatusRow caption : captions) {
                    CaptionView captionView = new CaptionView(context, caption);
                    captionsContainer.addView(captionView);
                }
                captionsContainer.setVisibility(View.VISIBLE);
            }

            // The listener must be a HomeFragment or the cast throws on click; a null listener
            // makes the click do nothing.
            itemLayout.setOnClickListener(v -> {
                if (listener != null) {
                    HomeFragment fragment = (HomeFragment) listener;
                    if (item instanceof NetworkItem) {
                        TsDetailActivity.start(fragment.getActivity(), network.mediationId);
                    }
                }
            });

    }
}
