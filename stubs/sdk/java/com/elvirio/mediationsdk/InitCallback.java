// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk;

import com.elvirio.mediationsdk.utils.error.ElviRioError;

/**
 * Result of ElviRioAds.init, delivered on the main thread.
 */
public interface InitCallback {

    void onSuccess();

    void onError(ElviRioError error);
}
