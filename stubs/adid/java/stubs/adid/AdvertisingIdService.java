/*
 * Stand-in for Google Play services' advertising-id service, a host program that is not here.
 * A Binder answering transaction 1 the way AdvertisingIdProvider.fetchAdvertisingId reads it (no
 * exception, then the id as a string), with an id made once per run. register() installs the Play
 * Store package and binds this service to the intent AdvertisingIdProvider binds, through
 * Robolectric's shadows. Robolectric calls onServiceConnected on the main looper, so the
 * provider's worker gets the binder only once the caller idles the main looper.
 */
package stubs.adid;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

public final class AdvertisingIdService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** The id this run answers. */
    public static final String ID = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Only transaction 1 is answered, and every other code gets false, unlike the Google Play
        // services advertising-id service, which also answers the limit-ad-tracking query.
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(ID);
        return true;
    }

    /** Call before the suite starts, in each test (Robolectric resets its shadows between tests). */
    public static void register() {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vending);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService());
    }
}
