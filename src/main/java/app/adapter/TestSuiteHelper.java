/*
 * Loads the test-suite setup from the server, checks each locally described ad network against it,
 * and builds and uploads a JSON report of the results. startTestSuite runs initConfig on
 * TaskExecutor.executor, and initConfig fetches the server reply and parses it through
 * getReportData. buildTestSuiteConfig then merges that reply with two bundled assets into
 * testSuiteConfig and starts a fresh report. addReportItem later appends load results to that
 * report, and sendReport serializes it with buildReportJson and posts it. The static fields
 * testSuiteConfig, report and reportId are shared by all of these, so buildTestSuiteConfig must
 * run first: before it, getNetworkById returns null, addReportItem drops its input and sendReport
 * reports failure.
 */
package app.adapter;

import adtest.model.AdFormatNames;
import adtest.model.AdResult;
import adtest.model.BasicAdResult;
import adtest.model.CheckIssue;
import adtest.model.LoadDetail;
import adtest.model.NetworkConfig;
import adtest.model.NetworkItem;
import adtest.model.ReportData;
import adtest.model.StatusSummary;
import adtest.model.TrackedAdResult;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.network.HttpHeaders;
import app.network.HttpRequest;
import app.network.HttpResponse;
import app.network.RequestBody;
import app.detail.adapter.CaptionStatus;
import app.detail.adapter.DetailItem;
import app.detail.adapter.HeaderItem;
import app.ui.fragment.ContentStateListener;
import app.ui.fragment.DetailActionListener;
import app.ui.fragment.HomeFragment;

import com.elvirio.mediationsdk.ElviRioAds;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every member is static, so one build's results are visible to every
 * caller in the process until the next build replaces them.
 */
public class TestSuiteHelper {

    /**
     * Base address of the test-suite server; initConfig and sendReport add their paths to it.
     */
    public static String serverUrl = "https://sdk.elvirio.com";

    /**
     * Assigned only at the end of a successful asset merge in buildTestSuiteConfig. While it is
     * null, getNetworkById returns null for every id.
     */
    public static AdapterVersionLoader testSuiteConfig;
    /**
     * Replaced by a new object on each build, which discards bids added by addReportItem for the
     * previous build. When it is null, buildReportJson returns an empty string and sendReport
     * reports failure.
     */
    public static NetworkConfig report;
    /**
     * A new random UUID is made at the start of each build. It is copied into report.reportId and
     * sent as "rid", so every build produces a distinct report id.
     */
    public static String reportId;

    /**
     * Reads the whole asset line by line and appends "\n" after every line, including the last
     * one. A two-line file "a\nb" therefore comes back as "a\nb\n". An IOException from opening or
     * reading reaches the caller.
     */
    public static String readAsset(Context context, String fileName) throws IOException {
        StringBuilder content = new StringBuilder();
        InputStream inputStream = context.getAssets().open(fileName);

        // Decodes the bytes as UTF-8 whatever the platform default charset is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String str;
        while ((str = reader.readLine()) != null) {
            content.append(str).append("\n");
        }
        inputStream.close();
        reader.close();
        return content.toString();
    }

    /**
     * Performs a blocking HTTP GET, so the caller must be off the main thread. It returns the
     * parsed reply, or null on a null response, a non-200 status, an empty body or any exception
     * thrown inside the try. The advertising-id lookup happens before the try, so a failure there
     * goes to the caller.
     */
    @WorkerThread
    public static ReportData initConfig(Context context) {
        // The cached advertising id is used first. The context is only used to fetch one when the
        // cached value is empty.
        String adid = AdvertisingIdProvider.getAdvertisingId();
        if (TextUtils.isEmpty(adid)) {
            adid = AdvertisingIdProvider.fetchAdvertisingId(context);
        }

        String appKey = AdConfig.getInstance().appKey;
        // A null or empty id is sent as an empty "did" parameter rather than leaving the parameter
        // out.
        String did = TextUtils.isEmpty(adid) ? "" : adid;

        // The reply is requested with the SDK version, the configured app key and the device id as
        // the query parameters sdkv, k and did.
        String url = serverUrl + "/ts/init?" +
                "sdkv=" + ElviRioAds.getSDKVersion() +
                "&k=" + appKey +
                "&did=" + did;

        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpResponse response = null;
        try {
            HttpRequest.Call call = new HttpRequest.Call();
            call.method = HttpRequest.HttpMethod.GET;
            call.url = url;

            // Allows 30 seconds to connect and 60 seconds to read.
            call.connectTimeout = 30 * 1000;
            call.readTimeout = 60 * 1000;
            response = call.execute();

            // A null response and a non-200 status both log and return null, which startTestSuite
            // treats as an init failure.
            if (response == null) {
                Log.e("ElviRioTS", "TestSuite Init Failed: response = null");
                return null;
            }

            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                Log.e("ElviRioTS", "TestSuite Init Failed: response code is " + response.statusCode);
                return null;
            }

            is = response.body.stream;

            // Copies the body in 4096-byte chunks until read returns -1. The whole reply is held
            // in memory before it is decoded.
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
                baos.flush();
            }
            baos.close();
            is.close();

            byte[] bytes = baos.toByteArray();
            // The body is decoded as UTF-8. An empty body counts as a failure and returns null.
            String result = new String(bytes, "UTF-8");
            if (TextUtils.isEmpty(result)) {
                Log.e("ElviRioTS", "TestSuite Init Failed: response is empty");
                return null;
            }

            // A JSONException from malformed JSON is caught by the Throwable handler below, so a
            // bad reply also yields null.
            return getReportData(result);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ElviRioTS", e.getMessage());
        } finally {
            // The finally block closes the response on every path, including the early null
            // returns above.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Turns the server JSON into a ReportData. It throws only when the text is not a JSON object.
     * Missing strings become "" and missing numbers become -1. sections stays null when "adns" is
     * missing or empty, and notes is never null, only empty. groups stays null when "pls" is
     * missing or empty, but it can be an empty list when every group is filtered out.
     */
    public static ReportData getReportData(String json) throws JSONException {
        ReportData reportData = new ReportData();

        JSONObject obj = new JSONObject(json);

        reportData.appId = obj.optString("appId");
        reportData.platform = obj.optInt("plat", -1);
        reportData.appName = obj.optString("appName");

        // Each object in "adns" becomes one section with an id, a name, a display name, an adTypes
        // bit mask and its version settings. Entries that are not objects are skipped.
        JSONArray adnsArray = obj.optJSONArray("adns");
        List<ReportData.Section> adis = null;
        if (adnsArray != null && adnsArray.length() > 0) {
            adis = new ArrayList<>(adnsArray.length());
            for (int i = 0, size = adnsArray.length(); i < size; i++) {
                JSONObject adnObj = adnsArray.optJSONObject(i);
                if (adnObj != null) {
                    ReportData.Section section = new ReportData.Section();
                    section.id = adnObj.optInt("id", -1);
                    section.name = adnObj.optString("n");
                    section.displayName = adnObj.optString("descn");
                    section.adTypes = adnObj.optInt("adtype", -1);
                    JSONArray adpvsArray = adnObj.optJSONArray("adpvs");
                    List<ReportData.Section.Setting> settings = null;
                    // settings stays null when "adpvs" is missing or empty. Each entry pairs one
                    // adapter version with the set of SDK versions allowed for it.
                    if (adpvsArray != null && adpvsArray.length() > 0) {
                        settings = new ArrayList<>(adpvsArray.length());
                        for (int j = 0, size2 = adpvsArray.length(); j < size2; j++) {
                            JSONObject jsonObject = adpvsArray.optJSONObject(j);
                            ReportData.Section.Setting setting = null;
                            if (jsonObject != null) {
                                setting = new ReportData.Section.Setting();

                                setting.adapterVersion = jsonObject.optString("adpv");
                                JSONArray adnvs = jsonObject.optJSONArray("adnvs");
                                if (adnvs != null && adnvs.length() > 0) {
                                    // Duplicate values collapse into one. A missing or empty
                                    // "adnvs" leaves sdkVersions null, and the version check then
                                    // accepts any version.
                                    Set<String> values = new HashSet<>();
                                    setting.sdkVersions = values;
                                    for (int k = 0; k < adnvs.length(); k++) {
                                        values.add(adnvs.optString(k));
                                    }
                                }
                            }

                            // Entries of "adpvs" that are not objects leave setting null and are
                            // not added.
                            if (setting != null) {
                                settings.add(setting);
                            }
                        }
                    }

                    section.settings = settings;

                    adis.add(section);
                }
            }
        }

        reportData.sections = adis;

        JSONArray msArray = obj.optJSONArray("ms");
        List<ReportData.Note> notes = new ArrayList<>();
        if (msArray != null && msArray.length() > 0) {
            for (int i = 0, size = msArray.length(); i < size; i++) {
                JSONObject msObj = msArray.optJSONObject(i);
                if (msObj != null) {
                    ReportData.Note note = new ReportData.Note();

                    note.mediationId = msObj.optInt("id", -1);
                    msObj.optString("n");
                    note.appKey = msObj.optString("k");

                    notes.add(note);
                }
            }
        }
        reportData.notes = notes;

        JSONArray plsArray = obj.optJSONArray("pls");
        List<ReportData.Group> groups = null;
        if (plsArray != null && plsArray.length() > 0) {
            groups = new ArrayList<>();
            for (int i = 0, size = plsArray.length(); i < size; i++) {
                JSONObject plsObj = plsArray.optJSONObject(i);
                if (plsObj != null) {
                    ReportData.Group group = new ReportData.Group();

                    // Groups are filtered by their "t" value. A missing "t" gives -1, which is
                    // never in the default set, so such groups are skipped.
                    int tValue = plsObj.optInt("t", -1);
                    // AdFormatNames.adFormats is shared static state. It is created here if null
                    // and filled with 0 to 4 only when empty, so values placed there elsewhere
                    // replace this default. For example, with the default set, t=7 skips the whole
                    // group and its items.
                    if (AdFormatNames.adFormats == null) {
                        AdFormatNames.adFormats = new HashSet<>();
                    }

                    if (AdFormatNames.adFormats.isEmpty()) {
                        Set<Integer> types = AdFormatNames.adFormats;
                        types.add(0);
                        types.add(1);
                        types.add(2);
                        types.add(3);
                        types.add(4);
                    }

                    if (!AdFormatNames.adFormats.contains(tValue)) {
                        continue;
                    }

                    group.id = plsObj.optInt("id", -1);
                    // adFormat is the same "t" value already checked against the supported types
                    // above.
                    group.adFormat = plsObj.optInt("t", -1);
                    group.name = plsObj.optString("n");

                    // Each object in "ins" becomes one item with an id, an ad unit id ("k"), a
                    // mediation id ("m") and a name. rows stays null when "ins" is missing or
                    // empty.
                    JSONArray insArray = plsObj.optJSONArray("ins");
                    List<ReportData.Group.Item> rows = null;
                    if (insArray != null && insArray.length() > 0) {
                        rows = new ArrayList<>();
                        for (int j = 0, size2 = insArray.length(); j < size2; j++) {
                            JSONObject insObj = insArray.optJSONObject(j);
                            if (insObj != null) {
                                ReportData.Group.Item row = new ReportData.Group.Item();

                                row.id = insObj.optInt("id", -1);
                                row.adUnitId = insObj.optString("k");
                                row.mediationId = insObj.optInt("m", -1);
                                row.name = insObj.optString("n");

                                rows.add(row);
                            }
                        }
                    }

                    group.items = rows;

                    groups.add(group);
                }
            }
        }
        reportData.groups = groups;

        return reportData;
    }

    /**
     * Starts a test-suite run. The caller thread shows the progress view, and the network fetch
     * and merge run on TaskExecutor.executor. Success calls showContent and every failure calls
     * showEmpty, both on the main thread.
     */
    public static void startTestSuite(ContentStateListener listener) {
        if (listener != null) {
            // A non-null listener must be a HomeFragment, or this cast throws ClassCastException
            // on the caller thread. Progress is shown and both the content and error views are
            // hidden before any check.
            HomeFragment fragment = (HomeFragment) listener;
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.contentView.setVisibility(View.GONE);
            fragment.errorView.setVisibility(View.GONE);
        }

        // An empty app key fails at once on the caller thread, before any background work is
        // queued.
        if (TextUtils.isEmpty(AdConfig.getInstance().appKey)) {
            notifyInitFailed("TestSuite Init Failed: AppKey is empty.", listener);
            return;
        }

        Runnable runnable = () -> {
            try {

                // A null context is only logged and execution goes on. Any failure it causes
                // further down, at the latest in readAsset, lands in the catch below and reports
                // an init failure.
                if (AdvertisingIdProvider.appContext == null) {
                    Log.e("ElviRioTS", "Context is null, please ensure to initialize the DataStore first");
                }

                Context context = AdvertisingIdProvider.appContext;

                // initConfig blocks on the network, which is why this whole block runs on the
                // executor.
                ReportData localReportData = initConfig(context);

                if (localReportData == null) {
                    notifyInitFailed("TestSuite Init Failed", listener);
                    return;
                }

                // The content is shown only after buildTestSuiteConfig returns normally. An
                // IOException from the asset reads goes to the catch instead.
                buildTestSuiteConfig(context, localReportData);

                if (listener != null) {
                    runOnMainThread(listener::showContent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                notifyInitFailed(e.getMessage(), listener);
            }
        };

        TaskExecutor.executor.execute(runnable);

    }

    /**
     * Merges the server reply with the bundled network and test-id assets into testSuiteConfig. It
     * then checks adapter and SDK versions, manifest entries and dashboard settings for each
     * network, sorts the rows, and builds the list items with a header and the per-format results.
     * Last, it starts a new report with one placement per row and three status tiers each. It must
     * run on a worker thread, because it reads assets and is called from startTestSuite's
     * background task.
     */
    public static void buildTestSuiteConfig(Context context, ReportData reportData) throws IOException {
        reportId = UUID.randomUUID().toString();
        String data = readAsset(context, "adts_networks.json");

        // Each object in the network asset becomes one NetworkItem. An exception anywhere in this
        // loop, such as a malformed file or a non-object entry, ends parsing silently and keeps
        // the items read so far.
        List<NetworkItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            int count = array.length();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.optJSONObject(i);
                    int mId = object.optInt("mId", -1);
                    NetworkItem item = new NetworkItem();
                    item.mediationId = mId;
                    item.displayName = object.optString("name");
                    item.adapterClass = object.optString("adapterClass");
                    item.customAdapterClass = object.optString("adapterVersionName");
                    item.sdkClass = object.optString("sdkClass");

                    // Each required-component list is set only when its array is present and
                    // non-empty. Otherwise the item keeps its field default.
                    JSONArray permissions = object.optJSONArray("requiredPermissions");
                    if (permissions != null && permissions.length() > 0) {
                        List<String> arr = new ArrayList<>();
                        for (int j = 0; j < permissions.length(); j++) {
                            arr.add(permissions.optString(j));
                        }
                        item.requiredPermissions = arr;
                    }

                    JSONArray activities = object.optJSONArray("requiredActivities");
                    if (activities != null && activities.length() > 0) {
                        List<String> arr = new ArrayList<>();
                        for (int j = 0; j < activities.length(); j++) {
                            arr.add(activities.optString(j));
                        }
                        item.requiredActivities = arr;
                    }

                    JSONArray receivers = object.optJSONArray("requiredReceivers");
                    if (receivers != null && receivers.length() > 0) {
                        List<String> arr = new ArrayList<>();
                        for (int j = 0; j < receivers.length(); j++) {
                            arr.add(receivers.optString(j));
                        }
                        item.requiredReceivers = arr;
                    }

                    JSONArray providers = object.optJSONArray("requiredProviders");
                    if (providers != null && providers.length() > 0) {
                        List<String> arr = new ArrayList<>();
                        for (int j = 0; j < providers.length(); j++) {
                            arr.add(providers.optString(j));
                        }
                        item.requiredProviders = arr;
                    }

                    JSONArray metadata = object.optJSONArray("requiredMetadata");
                    if (metadata != null && metadata.length() > 0) {
                        List<String> arr = new ArrayList<>();
                        for (int j = 0; j < metadata.length(); j++) {
                            arr.add(metadata.optString(j));
                        }
                        item.requiredMetadata = arr;
                    }

                    items.add(item);
                }
            }

        } catch (Exception ignored) {
        }

        AdapterVersionLoader loader = new AdapterVersionLoader(items);

        // The test-id asset maps each "mId" to test ad units given as "type" and "unitID".
        String testIdsConfig = readAsset(context, "adts_testids.json");

        Map<Integer, List<BasicAdResult>> testIds = null;
        try {
            JSONArray array = new JSONArray(testIdsConfig);
            int count = array.length();
            if (count != 0) {
                // A repeated "mId" replaces the earlier list. Any exception sets the whole map to
                // null, so no network gets test ad units.
                testIds = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.optJSONObject(i);
                    int id = object.optInt("mId", -1);
                    JSONArray testIdsItem = object.optJSONArray("testIds");
                    List<BasicAdResult> dest = new ArrayList<>(count);
                    if (testIdsItem != null && testIdsItem.length() > 0) {
                        for (int j = 0; j < testIdsItem.length(); j++) {
                            JSONObject ids = testIdsItem.optJSONObject(j);
                            BasicAdResult rowItem = new BasicAdResult();
                            rowItem.mediationId = id;
                            rowItem.adFormat = ids.optInt("type", -1);
                            rowItem.adUnitId = ids.optString("unitID");

                            dest.add(rowItem);
                        }
                    }
                    testIds.put(id, dest);
                }
            }
        } catch (Exception ignored) {
            testIds = null;
        }

        // Each network receives the test units stored under its mediationId. A network with no
        // entry gets null.
        if (testIds != null && !testIds.isEmpty()) {
            if (items.size() > 0) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    NetworkItem item = items.get(i);
                    if (item != null) {
                        item.adUnits = testIds.get(item.mediationId);
                    }
                }
            }
        }

        testSuiteConfig = loader;

        if (testSuiteConfig != null) {
            // The header shows the app name, the app id or "(none)", and the platform from the
            // server reply.
            HeaderItem headerItem = new HeaderItem();
            headerItem.title = reportData.appName;
            String appId = reportData.appId;
            if (TextUtils.isEmpty(appId)) {
                // The header shows appName as its title and appId as its subtitle, or "(none)"
                // when appId is empty. platform is -1 when "plat" is missing.
                appId = "(none)";
            }
            headerItem.subtitle = appId;
            headerItem.platform = reportData.platform;

            AdapterVersionLoader infoSection = testSuiteConfig;
            infoSection.header = headerItem;

            // Walks the server sections in order. Each section updates the local network with the
            // same id. Sections with no local network are ignored.
            List<ReportData.Section> adiInfoList = reportData.sections;
            if (adiInfoList != null && adiInfoList.size() > 0) {
                for (ReportData.Section info : adiInfoList) {
                    NetworkItem row = infoSection.adaptersById.get(info.id);
                    if (row != null) {
                        int order = info.adTypes;
                        // trackedFormats is cleared first so the mask replaces earlier formats
                        // instead of adding to them. A missing "adtype" gives -1, which has all
                        // eight low bits set and so tracks formats 0 to 7.
                        row.trackedFormats.clear();
                        // each set bit of the mask marks one supported ad type
                        for (int i = 0; i < 8; i++) {
                            // Each bit of the mask that is set adds its index to trackedFormats.
                            // For example, adTypes 5 (binary 101) gives formats {0, 2}. Only bits 0
                            // to 7 are checked, so any higher bits are ignored.
                            int bit = 1 << i;
                            boolean correct = (order & bit) == bit;
                            if (correct) {
                                row.trackedFormats.add(i);
                            }
                        }

                        row.displayName = info.displayName;
                        // The class names come from the section name. For example, name "Foo"
                        // gives "com.elvirio.mediationsdk.mobileads.FooBanner" and
                        // "...FooNative".
                        row.bannerClass = "com.elvirio.mediationsdk.mobileads." + info.name + "Banner";
                        row.nativeClass = "com.elvirio.mediationsdk.mobileads." + info.name + "Native";

                        // Network 0 still gets its formats, display name and class names, but it
                        // skips both version checks.
                        if (info.id == 0) {
                            continue;
                        }

                        // An empty adapterVersion means there is nothing to match against the
                        // section's keys, so neither 1001 nor 1003 can be raised.
                        String adpv = row.adapterVersion;

                        if (TextUtils.isEmpty(adpv)) {
                            continue;
                        }

                        String adnv = row.sdkVersion;
                        // Builds a map from adapter version to allowed SDK versions. When two
                        // settings share an adapter version, the later one wins.
                        Map<String, Set<String>> pairs = new HashMap<>();
                        if (info.settings != null && info.settings.size() > 0) {
                            for (ReportData.Section.Setting setting : info.settings) {
                                if (setting != null) {
                                    pairs.put(setting.adapterVersion, setting.sdkVersions);
                                }
                            }
                        }

                        // If the section has no setting keyed by the row's adapterVersion, the
                        // adapter check fails with 1003. If the key exists, the SDK check fails
                        // with 1001 only when sdkVersion is non-empty, the allowed set is
                        // non-empty, and sdkVersion is not in that set. A null or empty set
                        // accepts any value.
                        if (pairs.containsKey(adpv)) {
                            if (!TextUtils.isEmpty(adnv)) {
                                Set<String> adnvSet = pairs.get(adpv);
                                if (adnvSet != null && !adnvSet.isEmpty() && !adnvSet.contains(adnv)) {
                                    row.sdkIssues.add(new CheckIssue(1001, "Ad network SDK version does not match the ad adapter version."));
                                    row.summary.sdkStatus = CaptionStatus.ERROR;
                                }
                            }
                        } else {
                            row.adapterIssues.add(new CheckIssue(1003, "Ad network adapter version do not match the ElviRio SDK version."));
                            row.summary.adapterStatus = CaptionStatus.ERROR;
                        }
                    }
                }
            }

            // Manifest pass: every network gets checkManifest. Networks where sdkFound stays false
            // must also pass checkAdapter. The networks that get through are collected in
            // adiRowList.
            Map<Integer, NetworkItem> adsections = infoSection.adaptersById;

            List<NetworkItem> adiRowList = new CopyOnWriteArrayList<>();

            for (Map.Entry<Integer, NetworkItem> entry : adsections.entrySet()) {
                NetworkItem row = entry.getValue();
                row.checkManifest();
                boolean hasManifestError = false;
                if (!row.sdkFound) {
                    hasManifestError = !row.checkAdapter();
                }
                if (!hasManifestError) {
                    adiRowList.add(row);
                }
            }

            List<NetworkItem> unsectionlist = new CopyOnWriteArrayList<>();

            // Each note whose mediationId matches a network puts that network in the list and
            // marks it checked. A note that matches no network is ignored.
            List<ReportData.Note> notes = reportData.notes;
            for (ReportData.Note note : notes) {
                NetworkItem row = infoSection.adaptersById.get(note.mediationId);
                if (row != null) {
                    unsectionlist.add(row);
                    row.checked = true;
                    // Network 0 takes the locally configured app key. Every other network takes
                    // the note's "k" value.
                    row.appKey = note.mediationId == 0 ? AdConfig.getInstance().appKey : note.appKey;
                }
            }

            // removeAll drops every entry equal to a passing row, so after the next addAll each
            // passing row appears once. For example, starting from an empty list, note rows [A, B]
            // and passing rows [B, C] give [A, B, C]. Passing rows never named by a note are added
            // unchecked and get 1004 below.
            infoSection.adapterList.addAll(unsectionlist);

            // move the networks that pass the manifest check to the end
            infoSection.adapterList.removeAll(adiRowList);
            infoSection.adapterList.addAll(adiRowList);

            if (infoSection.adapterList != null && !infoSection.adapterList.isEmpty()) {
                for (NetworkItem row : infoSection.adapterList) {
                    // Rows appended only because they passed the manifest check, with no matching
                    // note, are never marked checked, so they get 1004. Matched rows with an empty
                    // appKey get 1005.
                    if (!row.checked) {
                        row.summary.configStatus = CaptionStatus.ERROR;
                        row.manifestIssues.add(new CheckIssue(1004, "Ad network settings are missing in the Dashboard."));
                    } else {
                        if (TextUtils.isEmpty(row.appKey)) {
                            row.summary.configStatus = CaptionStatus.ERROR;
                            row.manifestIssues.add(new CheckIssue(1005, "Ad network settings in Dashboard is invalid."));
                        }
                    }
                }
            }

            try {
                // The order comes from NetworkItem's natural ordering. If sorting throws, the list
                // keeps its unsorted order and the build goes on.
                Collections.sort(infoSection.adapterList);
            } catch (Exception ignored) {
            }

            // Counts the rows whose hasError is true for the header, and copies every row into the
            // display list in sorted order.
            int failedCount = 0;
            List<DetailItem> list = new ArrayList<>();
            for (NetworkItem adapterRow : infoSection.adapterList) {
                if (adapterRow.hasError()) {
                    failedCount++;
                }
                list.add(adapterRow);
            }

            // totalAdnCount is the total number of rows and failedAdnCount is the number of rows
            // with errors. For example, 3 rows with 1 error give totalAdnCount 3 and
            // failedAdnCount 1.
            infoSection.header.totalAdnCount = infoSection.adapterList.size();
            headerItem = infoSection.header;
            headerItem.failedAdnCount = failedCount;
            // The header goes in at index 0, so listItems is one longer than adapterList:
            // the header first, then the sorted rows.
            list.add(0, headerItem);

            infoSection.listItems = list;

            // Turns every server item into a TrackedAdResult, grouped by the item's mediation id
            // in first-seen order. Groups or items that are null are skipped.
            List<ReportData.Group> plsList = reportData.groups;
            Map<Integer, List<TrackedAdResult>> adiResultMap = new LinkedHashMap<>();
            Map<Integer, Set<Integer>> adsectionMap = new LinkedHashMap<>();
            if (plsList != null && plsList.size() > 0) {
                for (int i = 0, size = plsList.size(); i < size; i++) {
                    ReportData.Group pls = plsList.get(i);
                    if (pls != null) {
                        List<ReportData.Group.Item> ins = pls.items;
                        if (ins == null) {
                            continue;
                        }
                        for (ReportData.Group.Item in : ins) {
                            if (in == null) {
                                continue;
                            }
                            // Results are grouped by each item's "m" value. Each result also
                            // records its group's id, name and "t" value, and that "t" becomes its
                            // adFormat.
                            int mediationId = in.mediationId;
                            List<TrackedAdResult> rows = adiResultMap.get(mediationId);
                            if (rows == null) {
                                rows = new CopyOnWriteArrayList<>();
                            }
                            TrackedAdResult result = new TrackedAdResult();
                            result.instanceId = in.id;
                            result.instanceName = in.name;
                            result.adUnitId = in.adUnitId;
                            result.placementName = pls.name;
                            result.placementId = pls.id;
                            result.adFormat = pls.adFormat;
                            result.mediationId = mediationId;
                            rows.add(result);
                            adiResultMap.put(mediationId, rows);

                            Set<Integer> sectiones = adsectionMap.get(mediationId);
                            if (sectiones == null) {
                                // A TreeSet keeps the distinct group formats for each network in
                                // ascending order. For example, network 5 items found in groups
                                // with t=2 and t=0 give {0, 2}.
                                sectiones = new TreeSet<>();
                            }
                            sectiones.add(result.adFormat);
                            adsectionMap.put(mediationId, sectiones);
                        }
                    }
                }
            }

            for (NetworkItem resultItem : infoSection.adapterList) {
                // Networks are matched to results by mediationId, which holds the asset's "mId". A
                // network with no matching type gets null for both fields, and results for a type
                // with no network are dropped.
                resultItem.adInstances = adiResultMap.get(resultItem.mediationId);
                resultItem.adFormats = adsectionMap.get(resultItem.mediationId);
            }

            // A new report replaces the old one, so results added by addReportItem for an earlier
            // build are dropped.
            report = new NetworkConfig();

            if (testSuiteConfig != null) {
                List<NetworkItem> adapterRow = testSuiteConfig.adapterList;
                // With no rows, placements stays null. addReportItem then drops every result, and
                // buildReportJson sends only the top-level fields.
                if (adapterRow == null || adapterRow.isEmpty()) {
                    Logger.log("build report data error: no data report");
                    return;
                }

                try {
                    // The device id is read from the cache only and may be null here.
                    String adid = AdvertisingIdProvider.getAdvertisingId();
                    report.sdkVersion = ElviRioAds.getSDKVersion();
                    report.appKey = AdConfig.getInstance().appKey;
                    report.reportId = reportId;
                    report.deviceId = adid;

                    report.placements = new LinkedHashMap<>();

                    for (NetworkItem tItem : adapterRow) {
                        StatusSummary summary = tItem.summary;

                        NetworkConfig.Placement placement = new NetworkConfig.Placement();

                        // Placements are keyed by mediationId, so a duplicate key replaces the
                        // earlier entry. The LinkedHashMap keeps the sorted row order.
                        report.placements.put(tItem.mediationId, placement);

                        placement.id = tItem.mediationId;
                        placement.appKey = tItem.appKey;
                        placement.sdkVersion = tItem.sdkVersion;
                        placement.adapterVersion = tItem.adapterVersion;

                        placement.tiers = new ArrayList<>();

                        // Each placement gets three tiers in a fixed order: type 0 for the SDK
                        // check, type 1 for the adapter check and type 2 for the
                        // dashboard/manifest check.
                        placement.tiers.add(buildAdnResult(0, summary.sdkStatus, tItem.sdkIssues));
                        placement.tiers.add(buildAdnResult(1, summary.adapterStatus, tItem.adapterIssues));
                        placement.tiers.add(buildAdnResult(2, summary.configStatus, tItem.manifestIssues));
                    }
                } catch (Exception ignored) {
                }
            }
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Logs the reason and, when a listener is given, shows its empty state on the main thread. It
     * can be called from any thread.
     */
    public static void notifyInitFailed(String s, ContentStateListener listener) {
        Log.e("ElviRioTS", "Init Failed: " + s);
        if (listener != null) {
            runOnMainThread(listener::showEmpty);
        }
    }

    /**
     * Report progress is signalled through these listener calls: start calls onUploadStart,
     * success calls onUploadSuccess and failure calls onUploadFailed.
     */
    public static void onReportStart(DetailActionListener listener) {
        if (listener != null) {
            runOnMainThread(listener::onUploadStart);
        }
    }

    public static void onReportSuccess(DetailActionListener listener) {
        if (listener != null) {
            runOnMainThread(listener::onUploadSuccess);
        }
    }

    public static void onReportFailed(DetailActionListener listener) {
        if (listener != null) {
            runOnMainThread(listener::onUploadFailed);
        }
    }

    /**
     * Uploads the current report on TaskExecutor.executor. onUploadStart is signalled first.
     * Success needs HTTP 200; an empty report body, a null response, any other status or any
     * throwable signals failure. Every callback goes through runOnMainThread.
     */
    public static void sendReport(DetailActionListener listener) {
        Runnable runnable = () -> {
            HttpResponse rsp = null;
            try {
                onReportStart(listener);

                // Returns an empty string when no build has created a report yet, which counts as
                // a failure.
                String reportJson = buildReportJson();
                if (TextUtils.isEmpty(reportJson)) {
                    Logger.log("build report data error");
                    onReportFailed(listener);
                    return;
                }

                HttpHeaders headers = new HttpHeaders();
                headers.add("Content-Type", "application/json");
                RequestBody body = new RequestBody(reportJson, "application/json");

                HttpRequest.Call call = new HttpRequest.Call();
                call.method = HttpRequest.HttpMethod.POST;
                call.url = serverUrl + "/ts/report";
                call.headers = headers;
                call.body = body;

                call.connectTimeout = 30 * 1000;
                call.readTimeout = 60 * 1000;
                rsp = call.execute();

                // Only status 200 counts as success. Other 2xx codes are treated as failures.
                if (rsp == null || rsp.statusCode != HttpURLConnection.HTTP_OK) {
                    onReportFailed(listener);
                    return;
                }
                onReportSuccess(listener);
            } catch (Throwable e) {
                e.getMessage();
                onReportFailed(listener);
            } finally {
                // The response is closed on every path, including the early returns.
                if (rsp != null) {
                    try {
                        rsp.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        TaskExecutor.executor.execute(runnable);

    }

    /**
     * Looks up the network with the given mediation id in the current build. Returns null before
     * any build or when the id is unknown.
     */
    public static NetworkItem getNetworkById(int adId) {
        if (testSuiteConfig == null) {
            return null;
        }
        return testSuiteConfig.adaptersById.get(adId);
    }

    /**
     * Runs the task at once when the caller is already on the main thread, so it has finished
     * before this returns. Otherwise it is posted to the main looper and runs later. A null task
     * is ignored.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(runnable, 0);
        }
    }

    /**
     * Closes the resource if it is non-null and swallows any exception from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds one load result as a bid under the placement of its network. It needs a built report
     * with placements, and results for networks without a placement are logged and dropped.
     */
    public static void addReportItem(@NonNull TrackedAdResult adi) {
        if (report == null) {
            return;
        }
        if (report.placements == null || report.placements.isEmpty()) {
            Logger.log("build report data error: no data report");
            return;
        }

        // Placements are stored under the result's mediationId. A result whose network has no
        // placement is logged and dropped.
        NetworkConfig.Placement placement = report.placements.get(adi.mediationId);
        if (placement == null) {
            Logger.log("build report data error: adnrsBean is null");
            return;
        }

        // bids is created on the first result. As a CopyOnWriteArrayList, it can take new results
        // while buildReportJson iterates it on another thread without throwing
        // ConcurrentModificationException.
        List<NetworkConfig.Placement.Bid> bids = placement.bids;
        if (bids == null) {
            bids = new CopyOnWriteArrayList<>();
        }

        placement.bids = bids;

        NetworkConfig.Placement.Bid bid = new NetworkConfig.Placement.Bid();

        bids.add(bid);

        bid.id = adi.instanceId;
        bid.mediationId = adi.mediationId;
        bid.placementId = adi.placementId;
        bid.adUnitId = adi.adUnitId;

        LoadDetail detail = adi.detail;
        // Without a load detail, the timestamp, result type, success flag, reason and description
        // keep their defaults, and only the ids are filled.
        if (detail != null) {
            bid.timestamp = adi.timestamp;
            bid.resultType = detail.resultType;
            bid.success = detail.success;
            bid.reason = detail.reason;
            bid.description = detail.description;
        }

    }

    /**
     * Builds one status tier. For example, an ERROR status with issues 1001 and 1003 gives status
     * 0 and two options with those codes and messages.
     */
    public static NetworkConfig.Placement.Tier buildAdnResult(int type, CaptionStatus status, List<CheckIssue> issues) {
        NetworkConfig.Placement.Tier tier = new NetworkConfig.Placement.Tier();
        tier.type = type;
        // Only CaptionStatus.OK gives status 1, with no options. Any other status, including
        // null, gives 0 and lists every issue, so issues must not be null in that case.
        if (status == CaptionStatus.OK) {
            tier.status = 1;
        } else {
            tier.status = 0;
            List<NetworkConfig.Placement.Tier.Option> errors = new ArrayList<>();
            for (CheckIssue issue : issues) {
                NetworkConfig.Placement.Tier.Option error = new NetworkConfig.Placement.Tier.Option();
                error.code = issue.code;
                error.message = issue.message;
                errors.add(error);
            }
            tier.options = errors;
        }

        return tier;
    }

    /**
     * Serializes the current report. It returns "" when there is no report, and it leaves out
     * "adnrs" when there are no placements. Each placement always has an "atrs" array, possibly
     * empty. "errors" appears only for tiers with options, and "itrs" only when the placement has
     * bids.
     */
    public static String buildReportJson() throws JSONException {
        if (report == null) {
            return "";
        }

        JSONObject obj = new JSONObject();

        // "rt" is the time of serialization in epoch milliseconds, not the time of the build.
        obj.put("rt", System.currentTimeMillis());

        obj.put("sdkv", report.sdkVersion);
        obj.put("k", report.appKey);

        obj.put("rid", report.reportId);
        // org.json's put removes the key when the value is null, so a null device id leaves "did"
        // out of the JSON.
        obj.put("did", report.deviceId);

        if (report.placements == null || report.placements.isEmpty()) {
            return obj.toString();
        }

        JSONArray adnList = new JSONArray();

        for (NetworkConfig.Placement adn : report.placements.values()) {
            if (adn != null) {
                JSONObject adnObj = new JSONObject();

                adnObj.put("id", adn.id);
                adnObj.put("appKey", adn.appKey);
                adnObj.put("adnv", adn.sdkVersion);
                adnObj.put("adpv", adn.adapterVersion);

                JSONArray tiersArray = new JSONArray();
                adnObj.put("atrs", tiersArray);
                if (adn.tiers != null) {
                    for (NetworkConfig.Placement.Tier tier : adn.tiers) {
                        JSONObject tierObj = new JSONObject();

                        tierObj.put("type", tier.type);
                        tierObj.put("status", tier.status);

                        List<NetworkConfig.Placement.Tier.Option> errList = tier.options;
                        if (errList != null && !errList.isEmpty()) {
                            JSONArray errorsArray = new JSONArray();
                            for (NetworkConfig.Placement.Tier.Option option : tier.options) {
                                JSONObject errorObj = new JSONObject();
                                errorObj.put("code", option.code);
                                errorObj.put("msg", option.message);
                                errorsArray.put(errorObj);

                            }
                            tierObj.put("errors", errorsArray);
                        }

                        tiersArray.put(tierObj);
                    }
                }

                List<NetworkConfig.Placement.Bid> bids = adn.bids;
                if (bids != null && !bids.isEmpty()) {
                    JSONArray bidsArray = new JSONArray();
                    // The array is attached before it is filled. This works because JSON arrays
                    // are held by reference, so the entries added below still appear in the
                    // output.
                    adnObj.put("itrs", bidsArray);
                    for (NetworkConfig.Placement.Bid bid : bids) {
                        JSONObject bidObj = new JSONObject();

                        bidObj.put("id", bid.id);
                        bidObj.put("adnId", bid.mediationId);
                        bidObj.put("pid", bid.placementId);
                        bidObj.put("pk", bid.adUnitId);
                        bidObj.put("ts", bid.timestamp);
                        bidObj.put("tsType", bid.resultType);
                        bidObj.put("status", bid.success);
                        try {
                            // A null or non-numeric reason leaves "code" out, but the rest of
                            // the entry is still sent.
                            bidObj.put("code", Integer.parseInt(bid.reason));
                        } catch (Exception ignored) {
                        }
                        bidObj.put("msg", bid.description);

                        bidsArray.put(bidObj);
                    }
                }
                adnList.put(adnObj);
            }
        }

        // Placements come out in the LinkedHashMap order built from the sorted rows.
        obj.put("adnrs", adnList);

        return obj.toString();
    }
}
