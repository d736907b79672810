// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.utils.error;

/**
 * An SDK failure: a numeric code and a message.
 */
public class ElviRioError {

    /** init was given an empty app key. */
    public static final int CODE_APP_KEY_EMPTY = 501;
    /** init or a load was given no Activity. */
    public static final int CODE_NO_ACTIVITY = 502;
    /** A load was started before ElviRioAds.init succeeded. */
    public static final int CODE_NOT_INITIALIZED = 503;
    /** A load was given an empty ad unit key. */
    public static final int CODE_AD_UNIT_EMPTY = 504;
    /** The ad class cannot load the requested format. */
    public static final int CODE_FORMAT_UNSUPPORTED = 505;
    /** show was called with no loaded ad. */
    public static final int CODE_AD_NOT_READY = 506;
    /** The ad could not be put on screen. */
    public static final int CODE_SHOW_FAILED = 507;

    private final int errorCode;
    private final String errorMessage;

    public ElviRioError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ElviRioError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
