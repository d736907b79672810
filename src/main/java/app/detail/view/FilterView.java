/*
 * Filter panel over a list of tracked ad results: eight chips toggle load states and ad format
 * codes into two sets, and Apply rebuilds the fragment's adapter entries from fragment.items.
 * Within one set a result matches any chosen value; across the two sets both must match, and an
 * empty set matches everything. With both sets empty, Apply restores the full list and switches
 * the fab icon to its outline form. Apply and hideFilter cast the listener to
 * InstanceActionListener to reach the fragment, and hiding only happens when that fragment's
 * activity is a TsDetailActivity.
 */
package app.detail.view;

import adtest.model.AdResult;
import adtest.model.LoadState;
import adtest.model.TrackedAdResult;
import app.ui.fragment.InstanceActionListener;
import app.ui.fragment.MediationInstanceFragment;
import app.ui.list.AdEventAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public ImageView closeButton;
    public TextView clearButton;
    public TextView applyButton;
    public Chip waitingChip;
    public Chip loadFailedChip;
    public Chip loadSuccessChip;
    public Chip rewardedChip;
    public Chip nativeChip;
    public Chip bannerChip;
    public Chip interactiveChip;
    public Chip interstitialChip;
    /**
     * Holds all eight chips, so listener registration and Clear can loop over them together.
     */
    public List<Chip> chips;
    public ImageView filterIcon;
    /**
     * Load states of the checked status chips; written in onCheckedChanged and read when Apply
     * runs.
     */
    public Set<LoadState> selectedStatuses = new HashSet<>();
    // ad format codes of the checked format chips
    public Set<Integer> selectedFormats = new HashSet<>();
    public FilterActionListener listener;

    /**
     * Declares no methods; callers read it through a cast to InstanceActionListener, so another
     * implementation would throw on Apply or close.
     */
    public interface FilterActionListener { }

    public void setOnActionListener(FilterActionListener listener) {
        this.listener = listener;
    }

    public FilterView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Must run before any chip callback, since onCheckedChanged updates filterIcon found here.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.adts_detail_filter_view, this);
        filterIcon = findViewById(R.id.adts_filter_view);
        closeButton = findViewById(R.id.adts_filter_close);
        clearButton = findViewById(R.id.adts_filter_clear);
        applyButton = findViewById(R.id.adts_filter_apply);
        waitingChip = findViewById(R.id.adts_cp_status_waiting);
        loadFailedChip = findViewById(R.id.adts_cp_status_load_failed);
        loadSuccessChip = findViewById(R.id.adts_cp_status_load_success);
        rewardedChip = findViewById(R.id.adts_cp_format_rewarded);
        nativeChip = findViewById(R.id.adts_cp_format_native);
        bannerChip = findViewById(R.id.adts_cp_format_banner);
        interactiveChip = findViewById(R.id.adts_cp_format_interactive);
        interstitialChip = findViewById(R.id.adts_cp_format_interstitial);
        chips = new ArrayList<>();
        chips.add(waitingChip);
        chips.add(loadFailedChip);
        chips.add(loadSuccessChip);
        chips.add(rewardedChip);
        chips.add(nativeChip);
        chips.add(bannerChip);
        chips.add(interactiveChip);
        chips.add(interstitialChip);
        for (int i = 0; i < chips.size(); i++) {
            chips.get(i).setOnCheckedChangeListener(this);
        }
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.adts_cp_status_waiting) {
            if (isChecked) {
                selectedStatuses.add(LoadState.WAITING);
            } else {
                selectedStatuses.remove(LoadState.WAITING);
            }
        } else if (id == R.id.adts_cp_status_load_failed) {
            if (isChecked) {
                selectedStatuses.add(LoadState.FAILED);
            } else {
                selectedStatuses.remove(LoadState.FAILED);
            }
        } else if (id == R.id.adts_cp_status_load_success) {
            if (isChecked) {
                selectedStatuses.add(LoadState.SUCCESS);
            } else {
                selectedStatuses.remove(LoadState.SUCCESS);
            }


        } else if (id == R.id.adts_cp_format_rewarded) {
            if (isChecked) {
                selectedFormats.add(2);
            } else {
                selectedFormats.remove(2);
            }
        } else if (id == R.id.adts_cp_format_native) {
            if (isChecked) {
                selectedFormats.add(1);
            } else {
                selectedFormats.remove(1);
            }
        } else if (id == R.id.adts_cp_format_banner) {
            if (isChecked) {
                selectedFormats.add(0);
            } else {
                selectedFormats.remove(0);
            }
        } else if (id == R.id.adts_cp_format_interactive) {
            if (isChecked) {
                selectedFormats.add(3);
            } else {
                selectedFormats.remove(3);
            }
        } else if (id == R.id.adts_cp_format_interstitial) {
            if (isChecked) {
                selectedFormats.add(4);
            } else {
                selectedFormats.remove(4);
            }

        }
        // The filled icon shows while any chip is checked, the outline icon once none are.
        boolean anyChecked = !selectedStatuses.isEmpty() || !selectedFormats.isEmpty();
        filterIcon.setImageResource(anyChecked ? R.drawable.adts_icon_filter : R.drawable.adts_icon_filter_outline);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adts_filter_close) {
            hideFilter();
        } else if (id == R.id.adts_filter_clear) {
            // Unchecking each chip fires onCheckedChanged, which removes its value and resets the
            // icon; the sets are then cleared as well. Clear neither re-applies the list nor hides
            // the panel.
            for (int i = 0; i < chips.size(); i++) {
                chips.get(i).setChecked(false);
            }
            selectedStatuses.clear();
            selectedFormats.clear();
        } else if (id == R.id.adts_filter_apply) {
            if (listener != null) {
                MediationInstanceFragment fragment = ((InstanceActionListener) listener).fragment;
                if (fragment.getActivity() != null) {
                    // With nothing selected, the adapter gets every item back, and the list or
                    // empty state follows from whether fragment.items has any entries.
                    if (selectedStatuses.isEmpty() && selectedFormats.isEmpty()) {
                        AdEventAdapter adapter = fragment.adapter;
                        adapter.entries.clear();
                        adapter.entries.addAll(fragment.items);
                        adapter.notifyDataSetChanged();
                        if (fragment.items != null && !fragment.items.isEmpty()) {
                            fragment.showList();
                        } else {
                            fragment.showEmpty();
                        }
                        fragment.fab.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                                R.drawable.adts_icon_filter_outline));
                    } else {
                        // Example: statuses {SUCCESS} with formats {0, 4} keeps only SUCCESS
                        // results whose adFormat is 0 or 4, while statuses {FAILED} with no
                        // formats keeps every FAILED result of any format.
                        List<TrackedAdResult> filtered = new ArrayList<>();
                        for (TrackedAdResult adResult : fragment.items) {
                            boolean statusMatches = selectedStatuses.isEmpty() || selectedStatuses.contains(adResult.loadState);
                            boolean formatMatches = selectedFormats.isEmpty() || selectedFormats.contains(adResult.adFormat);
                            if (statusMatches && formatMatches) {
                                filtered.add(adResult);
                            }
                        }
                        // When nothing matches, only the empty state is shown and the adapter
                        // entries are left as they were.
                        if (filtered.isEmpty()) {
                            fragment.showEmpty();
                        } else {
                            fragment.showList();
                            AdEventAdapter adapter = fragment.adapter;
                            adapter.entries.clear();
                            adapter.entries.addAll(filtered);
                            adapter.notifyDataSetChanged();
                        }
                        fragment.fab.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(),
                                R.drawable.adts_icon_filter));
                    }
                }
            }
            // Reached on every Apply, including when there is no listener or the fragment has no
            // activity.
            hideFilter();
        }
    }

    /**
     * Does nothing without a listener or when the fragment's activity is not a TsDetailActivity;
     * it hides the fragment's filterView, not necessarily this instance.
     */
    public void hideFilter() {
        if (listener != null) {
            InstanceActionListener actionListener = ((InstanceActionListener) listener);
            FragmentActivity activity = actionListener.fragment.getActivity();
            if (activity instanceof TsDetailActivity) {
                ((TsDetailActivity) activity).hideFilterView(actionListener.fragment.filterView);
            }
        }
    }
}
