/*
 * Describes one ad network's integration and checks it against the host app. checkManifest looks
 * up the SDK class and compares the required activities, permissions, receivers, providers and
 * metadata with what AdvertisingIdProvider holds. checkAdapter looks up the adapter class. Each
 * check runs once, guarded by its checked flag, and records failures as CheckIssue entries in its
 * own list. The summary's statuses drive hasError and compareTo.
 */
package adtest.model;

import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.Logger;
import app.adapter.AdvertisingIdProvider;
import app.detail.adapter.CaptionStatus;
import app.detail.adapter.DetailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Comparable is raw, so compareTo receives Object and casts it; passing a non-NetworkItem throws
 * ClassCastException.
 */
public class NetworkItem implements SearchFilter, DetailItem, Comparable {
    /**
     * Stays -1 until a mediation id is assigned.
     */
    public int mediationId = -1;

    public String appKey;
    public String nativeClass;
    public String displayName;
    public String bannerClass;
    public String sdkClass;
    /**
     * checkAdapter looks up customAdapterClass when it is non-empty and falls back to adapterClass
     * otherwise.
     */
    public String adapterClass, customAdapterClass;
    public String sdkVersion, adapterVersion;

    /**
     * Any of these lists may be null; checkManifest skips a null list, so that list adds no issue
     * and does not fail the check.
     */
    public List<String> requiredPermissions, requiredActivities, requiredProviders,
            requiredReceivers, requiredMetadata;

    public List<CheckIssue> sdkIssues = new ArrayList<>();
    public boolean sdkFound;

    public List<CheckIssue> adapterIssues = new ArrayList<>();
    public boolean adapterFound, adapterChecked;

    public List<CheckIssue> manifestIssues = new ArrayList<>();
    public boolean manifestPassed;
    public boolean manifestChecked;

    /**
     * Every status starts as ERROR, so a new item counts 3 errors and hasError returns true until
     * the statuses are set.
     */
    public StatusSummary summary = new StatusSummary();
    public boolean checked = false;

    /**
     * TreeSet keeps codes ascending, so getAdFormatsText lists names in code order.
     */
    public Set<Integer> trackedFormats = new TreeSet<>();
    public Set<Integer> adFormats = new TreeSet<>();
    public List<TrackedAdResult> adInstances;

    public List<BasicAdResult> adUnits;

    /**
     * Runs only once: manifestChecked blocks repeat calls, so issues are never added twice and
     * later changes to the required lists are not rechecked.
     */
    public void checkManifest() { // checks the SDK class and the required activities, permissions, receivers, providers and metadata
        if (!manifestChecked) {
            boolean found;
            try {
                // Passing false loads the class without running its static initializers; catching
                // Throwable also turns a null sdkClass into a not-found result.
                Class.forName(sdkClass, false, AdvertisingIdProvider.class.getClassLoader());
                found = true;
            } catch (Throwable e) {
                found = false;
            }
            sdkFound = found;
            if (sdkFound) {
                Logger.log("Detected SDK class " + sdkClass);
            } else {
                sdkIssues.add(new CheckIssue(1000, "Ad network SDK is missing."));
                Logger.log("Failed to detect SDK class " + sdkClass);
            }

            // pass covers only the manifest entries; a missing SDK goes to sdkIssues and leaves
            // manifestPassed unaffected.
            boolean pass = true;
            if (requiredActivities != null) {
                for (String item : requiredActivities) {
                    boolean contains = false;
                    // A required activity matches only on exact equality with a registered name.
                    for (ActivityInfo info : AdvertisingIdProvider.activities) {
                        if (info.name.equals(item)) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        Logger.log("Required activity '" + item + "' registered.");
                    } else {
                        Logger.log("Required activity '" + item + "' NOT registered.");
                        pass = false;
                        // Missing activities use code 1006; missing permissions, receivers,
                        // providers and metadata all use 1007.
                        manifestIssues.add(new CheckIssue(1006, item + " undeclared in manifest file."));
                    }
                }
            }

            if (requiredPermissions != null) {
                for (String item : requiredPermissions) {
                    if (AdvertisingIdProvider.permissions.contains(item)) {
                        Logger.log("Required permission '" + item + "' requested.");
                    } else {
                        Logger.log("Required permission '" + item + "' NOT requested.");
                        pass = false;
                        manifestIssues.add(new CheckIssue(1007, item + " not granted in manifest file."));
                    }
                }
            }

            if (requiredReceivers != null) {
                for (String item : requiredReceivers) {
                    boolean contains = false;
                    // Receivers are held as ActivityInfo entries and matched by exact name, like
                    // activities.
                    for (ActivityInfo info : AdvertisingIdProvider.receivers) {
                        if (info.name.equals(item)) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        Logger.log("Required receiver'" + item + "' requested.");
                    } else {
                        Logger.log("Required receiver '" + item + "' NOT requested.");
                        pass = false;
                        manifestIssues.add(new CheckIssue(1007, item + " not granted in manifest file."));
                    }
                }
            }

            if (requiredProviders != null) {
                for (String item : requiredProviders) {
                    boolean contains = false;
                    for (ProviderInfo info : AdvertisingIdProvider.providers) {
                        if (info.name.equals(item)) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        Logger.log("Required provider '" + item + "' requested.");
                    } else {
                        Logger.log("Required provider '" + item + "' NOT requested.");
                        pass = false;
                        manifestIssues.add(new CheckIssue(1007, item + " not granted in manifest file."));
                    }
                }
            }

            if (requiredMetadata != null) {
                for (String item : requiredMetadata) {
                    // A null AdvertisingIdProvider.metaData makes every required key count as missing.
                    boolean contains = AdvertisingIdProvider.metaData != null && AdvertisingIdProvider.metaData.containsKey(item);
                    if (contains) {
                        Logger.log("Required metadata '" + item + "' requested.");
                    } else {
                        Logger.log("Required metadata '" + item + "' NOT requested.");
                        pass = false;
                        manifestIssues.add(new CheckIssue(1007, item + " not granted in manifest file."));
                    }
                }
            }

            // When all required lists are null or empty, the check passes.
            manifestPassed = pass;
            manifestChecked = true;
        }
    }

    /**
     * Returns the cached adapterFound on later calls without looking up the class again.
     */
    public boolean checkAdapter() {
        if (!adapterChecked) {
            // TextUtils.isEmpty treats both null and an empty string as empty.
            String adapterCls = TextUtils.isEmpty(customAdapterClass) ? adapterClass : customAdapterClass;
            boolean found;
            try {
                Class.forName(adapterCls, false, AdvertisingIdProvider.class.getClassLoader());
                found = true;
            } catch (Throwable e) {
                found = false;
            }
            adapterFound = found;
            if (!adapterFound) {
                adapterIssues.add(new CheckIssue(1002, "Ad network adapter is missing."));
            }
            adapterChecked = true;
        }
        return adapterFound;
    }

    @Override
    public boolean matches(CharSequence keyword) {
        // The keyword is lowercased with the default locale but displayName with English; a null
        // displayName never matches, and an empty keyword matches every non-null name.
        String key = keyword.toString().toLowerCase();
        return displayName != null && displayName.toLowerCase(Locale.ENGLISH).contains(key);
    }

    @Override
    public ItemType getType() {
        return ItemType.DETAIL_ITEM;
    }

    public boolean hasError() {
        return summary.sdkStatus == CaptionStatus.ERROR
                || summary.configStatus == CaptionStatus.ERROR
                || summary.adapterStatus == CaptionStatus.ERROR;
    }

    /**
     * Returns an empty string rather than null when adFormats is null or empty.
     */
    @Nullable
    public String getAdFormatsText() {
        String text = "";
        if (adFormats != null && !adFormats.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Integer format : adFormats) {
                sb.append(AdFormatNames.formatName(format));
                // Each name gets three trailing spaces, including the last: formats {0, 4} give
                // "Banner   Interstitial   ", and an unknown code adds only the spaces.
                sb.append("   ");
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Sorts items with more errors first: if this item has 3 errors and other has 1, the result is
     * 1 - 3 = -2, so this item comes first.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        NetworkItem other = (NetworkItem) o;
        // A null other or a null other.summary compares as equal and returns 0.
        if (other != null && other.summary != null) {
            return other.summary.countErrors() - summary.countErrors();
        }
        return 0;
    }
}
