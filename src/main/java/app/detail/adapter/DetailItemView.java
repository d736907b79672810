/*
 * Shows one tracked ad instance as a card and lets the user load it, then show it. The constructor
 * inflates the layout, and bind then fills the views and sets the button's click action. The
 * status area is painted from the result's LoadState, and the button label comes from its loaded
 * flag. A click looks the entry up again in the AdEventAdapter and passes it to AdManager, which
 * does the loading or showing. The loaded flag is kept on the bound result, which is shared with
 * the adapter's data.
 */
package app.detail.adapter;

import adtest.model.AdFormatNames;
import adtest.model.AdResult;
import adtest.model.LoadState;
import adtest.model.TrackedAdResult;
import app.adapter.AdManager;
import app.ui.list.AdEventAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvirio.mediationtestsuite.R;

public class DetailItemView extends FrameLayout {
    public Context context;
    //布局根
    public View rootView;
    //Ad的状态
    public ImageView statusIcon;
    public TextView statusText;
    /**
     * This is the last result passed to bind; updateLoadState and updateStatus read it, so calling
     * either before bind throws a NullPointerException.
     */
    public TrackedAdResult adResult;
    public AdEventAdapter adapter;
    public TextView adsUnitId;
    public TextView instanceName;
    public TextView loadAdButton;
    public TextView adsType;
    public TextView placementName;
    public ProgressBar progressBar;
    //动画items
    public View statusLayout;
    public TextView loadResultText;

    public DetailItemView(Context context) {
        super(context);
        initViews(context);
    }

    public void bind(final AdEventAdapter adapter, TrackedAdResult sdkResult, final int position) {
        // A null adapter or result leaves the card untouched, including any click listener set by
        // an earlier bind.
        if (adapter == null || sdkResult == null) {
            return;
        }
        this.adResult = sdkResult;
        this.adapter = adapter;
        //状态
        updateStatus();
        //load和show按钮
        updateLoadState(adResult.loaded);
        adsUnitId.setText(adsUnitId.getContext().getString(R.string.adts_ad_unit_id) + adResult.placementId);
        instanceName.setText(adResult.instanceName);
        placementName.setText(adResult.placementName);
        adsType.setText(AdFormatNames.formatName(adResult.adFormat));

        loadAdButton.setOnClickListener(
                view -> {
                    // The entry is fetched by position when the click happens, so it reflects
                    // whatever the adapter holds at that index at that moment.
                    AdResult item = this.adapter.getEntry(position);
                    if (item == null) {
                        return;
                    }
                    int mediationId = item.mediationId;
                    boolean enabled = item.loaded;
                    // For a loaded entry the flag is cleared before showing, so the button reads
                    // load again afterwards.
                    if (enabled) {
                        updateLoadState(false);
                        AdManager.showAd(position, context, mediationId, item, this.adapter);
                    } else {
                        // The button stays hidden behind the progress bar until updateLoadState
                        // runs again. initAd receives the bound adResult, while showAd above
                        // receives the fetched item.
                        progressBar.setVisibility(View.VISIBLE);
                        loadAdButton.setVisibility(View.GONE);
                        AdManager.initAd(position, context, mediationId, adResult, this.adapter);
                    }
                });
    }

    /**
     * Slides the status block in from the left and the result text in from the right; each view is
     * null-checked, so a layout lacking either id is skipped.
     */
    public void startAnimations() {
        if (statusLayout != null) {
            Animation animIn = AnimationUtils
                    .loadAnimation(statusLayout.getContext(), R.anim.adts_load_left_in);
            statusLayout.startAnimation(animIn);
        }
        if (loadResultText != null) {
            Animation animIn = AnimationUtils
                    .loadAnimation(loadResultText.getContext(), R.anim.adts_load_right_in);
            loadResultText.startAnimation(animIn);
        }
    }

    public final void initViews(Context context) {
        // With this view passed as the root, the layout is attached to this FrameLayout and
        // inflate returns this, so rootView is the card itself and updateStatus recolours its
        // background.
        rootView = LayoutInflater.from(context).inflate(R.layout.adts_detail_item_instance, this);
        // The parameter is replaced by the inflated view's context before it is stored in the
        // field.
        context = rootView.getContext();
        this.context = context;
        //status
        statusIcon = rootView.findViewById(R.id.adts_item_status);
        statusText = rootView.findViewById(R.id.adts_item_tv_status);
        //actions
        adsUnitId = rootView.findViewById(R.id.adts_ads_unit_id);
        instanceName = rootView.findViewById(R.id.adts_instance_name);
        loadAdButton = rootView.findViewById(R.id.adts_load_ad_status);
        adsType = rootView.findViewById(R.id.adts_ads_type);
        placementName = rootView.findViewById(R.id.adts_placement_name);
        progressBar = rootView.findViewById(R.id.adts_item_progress);
        statusLayout = rootView.findViewById(R.id.adts_layout_status);
        loadResultText = rootView.findViewById(R.id.adts_load_result);
    }

    public final void updateLoadState(boolean enabled) {
        // Writing the flag back into the result keeps the label the same after a rebind. The
        // progress bar is always hidden here, which ends the loading display started by a click.
        adResult.loaded = enabled;
        progressBar.setVisibility(View.GONE);
        loadAdButton.setVisibility(View.VISIBLE);
        if (enabled) {
            loadAdButton.setText(R.string.adts_show_ad);
        } else {
            loadAdButton.setText(R.string.adts_load_ad);
        }
    }

    public final void updateStatus() {
        // One LoadState value supplies the background, icon, colour and text resources. A null
        // loadState throws on the next line.
        LoadState loadState = adResult.loadState;
        rootView.setBackgroundResource(loadState.backgroundRes);
        statusIcon.setImageResource(loadState.iconRes);
        statusText.setTextColor(statusText.getResources().getColor(loadState.colorRes));
        statusText.setText(loadState.textRes);
        // SUCCESS shows the success text, FAILED the failure text; WAITING hides it.
        switch (loadState) {
            case SUCCESS:
                loadResultText.setTextColor(getResources().getColor(R.color.adts_0CA050));
                loadResultText.setText(R.string.adts_ad_load_success_text);
                loadResultText.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                loadResultText.setTextColor(getResources().getColor(R.color.adts_666666));
                loadResultText.setText(R.string.adts_ad_load_failed_text);
                loadResultText.setVisibility(View.VISIBLE);
                break;
            // Every state other than SUCCESS and FAILED hides the result text.
            default:
                loadResultText.setVisibility(View.GONE);
                break;
        }
    }
}
