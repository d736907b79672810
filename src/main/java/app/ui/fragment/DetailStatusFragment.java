/*
 * Shows one mediation network's status page: its icon, its name, the ad formats in use and the
 * formats tracked but unused, then three status sections for the SDK, the adapter and the
 * configuration, and a closing finish-or-fix panel. The network id arrives in the fragment
 * arguments and is resolved through TestSuiteHelper in onViewCreated. Each section inflates the
 * same status row layout into its own container and fills a caption, an optional version and a
 * reason text. A section whose status is not OK shows its issues as bullet lines built by
 * formatReasons.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.views.CaptionDetailView;

import java.util.List;
import java.util.TreeSet;

import adtest.model.AdFormatNames;
import adtest.model.CheckIssue;
import adtest.model.NetworkItem;
import adtest.model.TestStatusRow;
import app.adapter.NetworkIcons;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.CaptionStatus;

public class DetailStatusFragment extends Fragment {

    /**
     * Stores the network id under "mediation_id", the key onViewCreated reads back.
     */
    public static DetailStatusFragment newInstance(int mediationId) {
        Bundle args = new Bundle();
        args.putInt("mediation_id",mediationId);
        DetailStatusFragment fragment = new DetailStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_detail_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = view.findViewById(R.id.adts_adn_title);

        // Falls back to -1 when the fragment has no arguments or the key is missing.
        int mediationId = -1;
        if (getArguments() != null) {
            mediationId = getArguments().getInt("mediation_id",-1);
        }

        ImageView iconView = view.findViewById(R.id.adts_img_adn);
        // Any exception from the icon lookup or from setImageResource is swallowed, so a failing
        // lookup leaves the image view as inflated.
        try {
            iconView.setImageResource(NetworkIcons.icons.get(mediationId));
        } catch (Exception ex) {

        }
        TextView adsTypeTextView = view.findViewById(R.id.adts_adn_ads_type);
        TextView adsUnuseTypeTextView = view.findViewById(R.id.adts_adn_ads_unuse_type);
        // Everything below needs the network to be found; for a null result the screen keeps only
        // its inflated layout with no text filled in.
        NetworkItem networkItem = TestSuiteHelper.getNetworkById(mediationId);
        if (networkItem != null) {
            titleTextView.setText(networkItem.displayName);
            adsTypeTextView.setText(networkItem.getAdFormatsText());
            String adsUnuseTypes = "";
            if (networkItem.trackedFormats != null) {
                // Unused formats are the tracked ones minus the active ones; the TreeSet sorts and
                // de-duplicates them. Example: trackedFormats [3, 1, 3] and adFormats [1] give
                // {3}, shown as one name followed by three spaces. A null adFormats leaves every
                // tracked format listed, and a null trackedFormats leaves the text empty.
                TreeSet<Integer> unUsed = new TreeSet<>(networkItem.trackedFormats);
                if (networkItem.adFormats != null) {
                    unUsed.removeAll(networkItem.adFormats);
                }
                StringBuilder unUsedString = new StringBuilder();
                for (Integer type : unUsed) {
                    unUsedString.append(AdFormatNames.formatName(type)).append("   ");
                }
                adsUnuseTypes = unUsedString.toString();
            }
            adsUnuseTypeTextView.setText(adsUnuseTypes);

            //----------------------SDK----------------------//
            ViewGroup sdkLayout = view.findViewById(R.id.adts_layout_sdk_content);

            CaptionStatus sdkStatus = networkItem.summary.sdkStatus;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // inflate with a non-null root attaches the row to sdkLayout and returns sdkLayout
            // itself, so the lookups below search that container.
            View sdkView = layoutInflater.inflate(R.layout.adts_detail_item_status_view, sdkLayout);
            CaptionDetailView statusView = sdkView.findViewById(R.id.adts_caption_view);

            statusView.setCaption(new TestStatusRow(sdkStatus, TestStatusRow.Stage.SDK, null));

            TextView sdkVersionTextView = sdkView.findViewById(R.id.adts_sdk_version);
            String sdkVersion = networkItem.sdkVersion;
            // A non-empty version gets a "V" prefix, e.g. "4.1" becomes "V4.1"; a null or empty
            // version shows nothing.
            if (!TextUtils.isEmpty(sdkVersion)) {
                sdkVersion = "V" + sdkVersion;
            } else {
                sdkVersion = "";
            }
            sdkVersionTextView.setText(sdkVersion);

            TextView sdkReasonTextView = sdkView.findViewById(R.id.adts_config_reason);
            // OK shows a fixed done message; any other status lists the SDK issues, which gives
            // empty text when there are none.
            if (sdkStatus == CaptionStatus.OK) {
                sdkReasonTextView.setText(R.string.adts_network_is_done);
            } else {
                sdkReasonTextView.setText(formatReasons(networkItem.sdkIssues));
            }

            //----------------------Adapter----------------------//
            ViewGroup adapterLayout = view.findViewById(R.id.adts_layout_adapter_content);

            CaptionStatus adapterStatus = networkItem.summary.adapterStatus;

            layoutInflater = LayoutInflater.from(getActivity());
            // Same row layout as the SDK section, attached to its own container, so the lookups on
            // adapterView find the adapter row's views rather than the SDK row's.
            View adapterView = layoutInflater.inflate(R.layout.adts_detail_item_status_view, adapterLayout);
            statusView = adapterView.findViewById(R.id.adts_caption_view);

            statusView.setCaption(new TestStatusRow(adapterStatus, TestStatusRow.Stage.ADAPTER, null));

            TextView adapterVersionTextView = adapterView.findViewById(R.id.adts_sdk_version);
            String adapterVersion = networkItem.adapterVersion;
            if (!TextUtils.isEmpty(adapterVersion)) {
                adapterVersion = "V" + adapterVersion;
            } else {
                adapterVersion = "";
            }
            adapterVersionTextView.setText(adapterVersion);

            TextView adapterReasonTextView = adapterView.findViewById(R.id.adts_config_reason);
            if (adapterStatus == CaptionStatus.OK) {
                adapterReasonTextView.setText(R.string.adts_adapter_is_done);
            } else {
                adapterReasonTextView.setText(formatReasons(networkItem.adapterIssues));
            }

            //----------------------config----------------------//

            ViewGroup configLayout = view.findViewById(R.id.adts_layout_config_content);

            CaptionStatus configStatus = networkItem.summary.configStatus;

            layoutInflater = LayoutInflater.from(getActivity());
            // The configuration row reuses the layout but never sets its version text, and its
            // reasons come from the manifest issues.
            View configView = layoutInflater.inflate(R.layout.adts_detail_item_status_view, configLayout);
            statusView = configView.findViewById(R.id.adts_caption_view);
            statusView.setCaption(new TestStatusRow(configStatus, TestStatusRow.Stage.CONFIGURE, null));

            TextView configReasonTextView = configView.findViewById(R.id.adts_config_reason);
            if (configStatus == CaptionStatus.OK) {
                configReasonTextView.setText(R.string.adts_configure_is_done);
            } else {
                configReasonTextView.setText(formatReasons(networkItem.manifestIssues));
            }

            ViewGroup fixLayout = view.findViewById(R.id.adts_layout_fix_content);
            // The bottom panel is chosen by networkItem.hasError() rather than by the three
            // statuses read above.
            if (!networkItem.hasError()) {
                layoutInflater = LayoutInflater.from(getActivity());
                layoutInflater.inflate(R.layout.adts_detail_item_finish_view, fixLayout);
            } else {
                layoutInflater = LayoutInflater.from(getActivity());
                layoutInflater.inflate(R.layout.adts_detail_item_fix_view, fixLayout);

            }
        }
    }

    /**
     * Joins issue messages one per line, each led by the dot string and a space, separated by "\n"
     * with no trailing newline. Example: issues "a" and "b" give dot + " a\n" + dot + " b". A null
     * or empty list gives ""; a null entry still gets its separator, so it shows as an empty line.
     * getString needs the fragment attached.
     */
    public final String formatReasons(List<CheckIssue> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    sb.append("\n");
                }
                CheckIssue check = list.get(i);
                if (check != null) {
                    sb.append(getString(R.string.adts_dot)).append(" ").append(check.message);
                }
            }
        }
        return sb.toString();
    }

}
