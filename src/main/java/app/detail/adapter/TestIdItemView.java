/*
 * Shows one test ad unit as a card with its status, unit id, format name, format icon and a
 * load/show button. The constructor inflates the layout, and bind then fills the views and sets
 * the click action. A click fetches the entry at the bound position from the AdEntryAdapter and
 * calls AdManager with the mediationId given to bind. It calls initAd when the result is not
 * loaded and showAd when it is. The loaded flag on the bound result decides the button label and
 * which branch a click takes.
 */
package app.detail.adapter;

import adtest.model.AdFormatNames;
import adtest.model.BasicAdResult;
import adtest.model.LoadState;
import app.adapter.AdManager;
import app.ui.list.AdEntryAdapter;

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

public class TestIdItemView extends FrameLayout {
    public Context context;
    //布局根
    public View rootView;
    //Ad的状态
    public ImageView statusIcon;
    public TextView statusText;
    public BasicAdResult adResult;
    public AdEntryAdapter adapter;
    public TextView adsUnitId;
    public TextView adsType;
    public ImageView adTypeIcon;
    public TextView loadAdButton;
    public ProgressBar progressBar;
    //状态动画items
    public View statusLayout;
    public TextView loadResultText;

    public TestIdItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Only a null result returns early; a null adapter is stored and fails only when the button is
     * clicked.
     */
    public void bind(final AdEntryAdapter adapter, BasicAdResult sdkResult, int mediationId, final int position) {
        if (sdkResult == null) {
            return;
        }
        this.adResult = sdkResult;
        this.adapter = adapter;
        //状态
        updateStatus();
        adsUnitId.setText(adsUnitId.getContext().getString(R.string.adts_ad_unit_id) + sdkResult.adUnitId);
        adsType.setText(AdFormatNames.formatName(sdkResult.adFormat));
        // Format codes 0, 1, 2 and 4 pick banner, native, rewarded and interstitial icons. Any
        // other code, for example 3, falls back to the rewarded icon.
        switch (sdkResult.adFormat) {
            case 0:
                // banner
                adTypeIcon.setImageResource(R.drawable.adts_ad_type_banner);
                break;
            case 1:
                //native
                adTypeIcon.setImageResource(R.drawable.adts_ad_type_native);
                break;
            case 2:
                //Rewarded
                adTypeIcon.setImageResource(R.drawable.adts_ad_type_rewarded);
                break;
            case 4:
                //Interstitial
                adTypeIcon.setImageResource(R.drawable.adts_ad_type_interstitial);
                break;
            default:
                adTypeIcon.setImageResource(R.drawable.adts_ad_type_rewarded);
                break;
        }
        updateLoadState(adResult.loaded);

        loadAdButton.setOnClickListener(
                view -> {
                    // A null entry at this position makes the click do nothing, and the button
                    // stays visible.
                    BasicAdResult item = this.adapter.getEntry(position);
                    if(item == null) {
                        return;
                    }
                    // The branch is chosen from the bound result's flag, while both AdManager
                    // calls receive the fetched item. These can differ if the adapter's entry at
                    // this position has changed.
                    boolean enabled = adResult.loaded;
                    if (enabled) {
                        updateLoadState(false);
                        AdManager.showAd(position, context, mediationId, item, this.adapter);
                    } else {
                        // The button is hidden in favour of the progress bar until updateLoadState
                        // restores it.
                        progressBar.setVisibility(View.VISIBLE);
                        loadAdButton.setVisibility(View.GONE);
                        // Both branches use the mediationId given to bind, not one read from the
                        // entry.
                        AdManager.initAd(position, context, mediationId, item, this.adapter);
                    }
                });
    }

    /**
     * Slides the status block in from the left and the result text in from the right; null checks
     * skip views the layout lacks.
     */
    public void startAnimations() {
        if (statusLayout != null) {
            Animation animIn = AnimationUtils.loadAnimation(statusLayout.getContext(), R.anim.adts_load_left_in);
            statusLayout.startAnimation(animIn);
        }
        if (loadResultText != null) {
            Animation animIn = AnimationUtils.loadAnimation(loadResultText.getContext(), R.anim.adts_load_right_in);
            loadResultText.startAnimation(animIn);
        }
    }

    public final void initViews(Context context) {
        // Because this view is the root, inflate attaches the layout here and returns this, so
        // rootView is the card whose background updateStatus sets.
        rootView = LayoutInflater.from(context).inflate(R.layout.adts_detail_item_test_id, this);
        context = rootView.getContext();
        // The stored context is the inflated view's, not necessarily the one passed in.
        this.context = context;
        //status
        statusIcon = rootView.findViewById(R.id.adts_test_id_status);
        statusText = rootView.findViewById(R.id.adts_test_id_tv_status);
        //actions
        adsType = rootView.findViewById(R.id.adts_ads_type);
        adsUnitId = rootView.findViewById(R.id.adts_ads_unit_id);
        adTypeIcon = rootView.findViewById(R.id.adts_iv_ad_type);
        loadAdButton = rootView.findViewById(R.id.adts_load_ad_status);
        progressBar = rootView.findViewById(R.id.adts_item_progress);
        statusLayout = rootView.findViewById(R.id.adts_layout_status);
        loadResultText = rootView.findViewById(R.id.adts_load_result);
    }

    /**
     * @param enabled loaded字段
     */
    public final void updateLoadState(boolean enabled) {
        // Stores the flag on the result so a later rebind or click sees it. The progress bar is
        // always hidden, which ends the loading display started in the click handler.
        adResult.loaded = enabled;
        progressBar.setVisibility(View.GONE);
        loadAdButton.setVisibility(View.VISIBLE);
        if(enabled) {
            loadAdButton.setText(R.string.adts_show_ad);
        } else {
            loadAdButton.setText(R.string.adts_load_ad);
        }
    }

    /**
     * 获得状态LoadState枚举元素，更新界面。
     */
    public final void updateStatus() {
        // A null loadState throws here, so every bound result needs one set. Its resources drive
        // the background, icon and status text.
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
            // Any state other than SUCCESS or FAILED hides the result text.
            default:
                loadResultText.setVisibility(View.GONE);
                break;

        }
    }
}
