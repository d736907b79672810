/*
 * Opens the detail screen for networks 0 and 1 from a loaded home screen and compares the status
 * tab's texts in one joined string. The strings cover the supported and unused formats, the SDK
 * and adapter versions, the three section reasons, and the fix panel's message.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class DetailStatusFragmentTest {
    /**
     * The rule provides the environment that SuiteEnv.launchLoaded and openDetail run in.
     */
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    /** The status tab's texts: formats, unused formats, then version and reasons per section. */
    private static String texts(TsDetailActivity detail) {
        // Page 0 of the pager is the status tab. Its fragment view must already exist.
        View page = detail.pagerAdapter.getItem(0).getView();
        StringBuilder sb = new StringBuilder();
        // The supported formats come first, then the unused formats, separated by '|'.
        sb.append(text(page, R.id.adts_adn_ads_type)).append('|')
                .append(text(page, R.id.adts_adn_ads_unuse_type));
        for (int section : new int[] {R.id.adts_layout_sdk_content, R.id.adts_layout_adapter_content,
                R.id.adts_layout_config_content}) {
            View view = page.findViewById(section);
            // The config section has no version view, so only its reason is added.
            if (section != R.id.adts_layout_config_content) {
                sb.append('|').append(text(view, R.id.adts_sdk_version));
            }
            sb.append('|').append(text(view, R.id.adts_config_reason));
        }
        // Only the fix panel's first child is read, and it must be a TextView.
        ViewGroup fix = page.findViewById(R.id.adts_layout_fix_content);
        return sb.append('|').append(((TextView) fix.getChildAt(0)).getText()).toString();
    }

    /**
     * Asserts that the view exists, so a missing id fails here rather than with a
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    @Test
    public void statusTabShowsVersionsReasonsAndPanel() throws Exception {
        // Network 0 passes every check. Network 1 is missing its SDK and adapter and has two
        // manifest issues.
        TsHomeActivity home = SuiteEnv.launchLoaded();

        assertEquals("Banner   Native   Interstitial   |Rewarded Video   Interactive   "
                + "|V1.0.0|The SDK is installed.|V1.0.0|The adapter is installed."
                + "|The manifest is configured."
                + "|Every check passed. You can load and show test ads from the other tabs.",
                texts(SuiteEnv.openDetail(home, 0)));

        // Network 1 shows no supported formats, so the string starts with '|'. Its versions are
        // empty. Each reason is a bullet line, and the two manifest lines are joined by a newline.
        assertEquals("|Banner   Interstitial   "
                + "||• Ad network SDK is missing.||• Ad network adapter is missing."
                + "|• com.applovin.adview.AppLovinFullscreenActivity undeclared in manifest file.\n"
                + "• applovin.sdk.key not granted in manifest file."
                + "|Fix the issues above, then open the test suite again.",
                texts(SuiteEnv.openDetail(home, 1)));
    }
}
