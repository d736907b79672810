/*
 * Drives the test suite from a Robolectric host activity against a local TestSuiteServer. It
 * points TestSuiteHelper at the server, launches the suite, and builds the home activity from the
 * intent that the launch recorded. It then polls the main looper until the home list is fully
 * bound. Next it reads the header and each network row from their view holders and prints them
 * with the advertising id. Last, it draws the window into a PNG. Everything after waitFor assumes
 * that every adapter position already has a bound view holder, so waitFor is the only
 * synchronisation point.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import app.adapter.AdvertisingIdProvider;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.AdnItemViewHolder;
import app.detail.adapter.AppViewHolder;
import app.detail.view.CaptionView;
import app.ui.fragment.HomeFragment;
import com.elvirio.mediationtestsuite.ElviRioTestSuite;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;
import stubs.adid.AdvertisingIdService;
import stubs.server.TestSuiteServer;

/** A host app opens the test suite, waits for the home list, prints it and saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostAppExample {

    @Test
    public void openTheSuite() throws Exception {
        TestSuiteServer server = new TestSuiteServer().start();
        try {
            // Set before the launch so that the suite's requests go to the local server.
            TestSuiteHelper.serverUrl = server.getBaseUrl();
            AdvertisingIdService.register();

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ElviRioTestSuite.launch(host, "ts-demo-key");
            // Robolectric records the launch intent instead of starting the activity, so the home
            // activity is built by hand from that intent on the next line, which keeps the
            // intent's extras.
            Intent started = shadowOf(host).getNextStartedActivity();
            TsHomeActivity home = Robolectric.buildActivity(TsHomeActivity.class, started).setup().get();

            HomeFragment list = home.homeFragment;
            // All three must hold in the same round: the content is shown, there is one child per
            // adapter item so every position read below has a view holder, and an advertising id
            // is available.
            waitFor(() -> list.contentView != null && list.contentView.getVisibility() == View.VISIBLE
                    && list.recyclerView.getChildCount() == list.adapter.getItemCount()
                    && AdvertisingIdProvider.getAdvertisingId() != null);

            // Position 0 is always read as the header; the network rows start at 1, which is why
            // the loop below starts there.
            AppViewHolder header = (AppViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
            System.out.println("Header: " + header.appName.getText() + " | " + header.appPackage.getText()
                    + " | " + header.adnNum.getText() + " " + header.adnStatus.getText());
            for (int i = 1; i < list.adapter.getItemCount(); i++) {
                AdnItemViewHolder row = (AdnItemViewHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
                StringBuilder captions = new StringBuilder();
                for (int c = 0; c < row.captionsContainer.getChildCount(); c++) {
                    CaptionView caption = (CaptionView) row.captionsContainer.getChildAt(c);
                    captions.append(' ').append(caption.label.getText()).append('=').append(caption.caption.status);
                }
                System.out.println("Row " + i + ": " + row.titleView.getText() + " | " + row.adsTypeView.getText().toString().trim()
                        + " |" + captions);
            }
            System.out.println("Device ID: " + AdvertisingIdProvider.getAdvertisingId());

            View screen = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; the qualifiers give a 360x640 dp
            // screen at xhdpi, which is 2 px per dp, so 720x1280 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist or FileOutputStream throws.
            try (OutputStream out = new FileOutputStream("target/example-home.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/example-home.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            // Stopped in finally so that a failed wait or a failed cast does not leave the server
            // running.
            server.stop();
        }
    }

    /** Runs the main looper (where the suite's results arrive) until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Rounds run 10 ms apart until 10 000 ms have passed; the condition is tested after each
        // idle, so a state reached in the first round returns without sleeping.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Thrown rather than returned, so the test never goes on with a list that has not loaded.
        throw new AssertionError("home list not loaded in 10 s");
    }
}
