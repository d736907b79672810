package app.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.detail.adapter.CaptionStatus;
import app.detail.adapter.DetailItem;
import app.detail.adapter.HeaderItem;
import adtest.model.NetworkItem;
import adtest.model.StatusSummary;
import adtest.model.TrackedAdResult;

import com.elvirio.mediationsdk.ElviRioAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills each network's status captions and version fields, and indexes the items by mediationId.
 */
public class AdapterVersionLoader {

    public Map<Integer, NetworkItem> adaptersById = new LinkedHashMap<>();

    public List<NetworkItem> adapterList = new ArrayList<>();

    public HeaderItem header;

    public Map<Integer, Map<Integer, TrackedAdResult>> adapterErrors;

    public List<DetailItem> listItems;

    public AdapterVersionLoader(@NonNull List<NetworkItem> networkItems) {
        loadAdapters(networkItems);
    }

    /**
     * A null list is ignored and null entries are skipped. An entry with a null summary throws and
     * stops the loop, but items before it are already stored.
     */
    public final void loadAdapters(List<NetworkItem> networkItems) {
        if (networkItems == null) {
            return;
        }

        for (NetworkItem networkItem : networkItems) {
            if (networkItem == null) continue;
            StatusSummary summary = networkItem.summary;
            if (summary == null) {
                throw new NullPointerException();
            }
            if (networkItem.checkAdapter()) {
                summary.adapterStatus = CaptionStatus.OK;
            } else {
                summary.adapterStatus = CaptionStatus.ERROR;
            }
            networkItem.checkManifest();
            if (networkItem.sdkFound) {
                summary.sdkStatus = CaptionStatus.OK;
            } else {
                summary.sdkStatus = CaptionStatus.ERROR;
            }

            networkItem.checkManifest();
            if (networkItem.manifestPassed) {
                summary.configStatus = CaptionStatus.OK;
            } else {
                summary.configStatus = CaptionStatus.ERROR;
            }
            int mediationId = networkItem.mediationId;
            // Keyed by mediationId, so a later item with the same mediationId replaces the earlier
            // one. The key keeps its first insertion position.
            adaptersById.put(mediationId, networkItem);

            // mediationId 0 gets the mediation SDK version in both fields and skips the adapter
            // lookup.
            if (mediationId == 0) {
                networkItem.sdkVersion = ElviRioAds.getSDKVersion();
                networkItem.adapterVersion = ElviRioAds.getSDKVersion();
                continue;
            }

            String sdkVersion = SdkVersionUtil.getVersion(mediationId, networkItem.displayName);
            // network 14: drop everything up to the first underscore
            if (14 == mediationId && sdkVersion.contains("_")) {
                sdkVersion = sdkVersion.substring(sdkVersion.indexOf("_") + 1);
            }
            networkItem.sdkVersion = sdkVersion;

            String version = "";
            String tag = networkItem.displayName;
            // A non-empty customAdapterClass takes precedence over adapterClass.
            String adapterClassName = !TextUtils.isEmpty(networkItem.customAdapterClass) ? networkItem.customAdapterClass : networkItem.adapterClass;
            // Reads the static VERSION_NAME field by reflection. Any failure, such as a missing
            // class or field or a non-String value, leaves adapterVersion empty.
            try {
                Class adapterClass = Class.forName(adapterClassName);
                Field versionField = adapterClass.getDeclaredField("VERSION_NAME");
                version = (String) versionField.get(adapterClass);
                Logger.info(tag + " Adapter Version: " + version);
            } catch (Throwable ignored) {
                version = "";
            }
            networkItem.adapterVersion = version;
        }
    }
}
