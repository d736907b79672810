/*
 * A callback that receives one pass-or-fail result, true only when all checks passed.
 */
package app.ui.fragment;

public interface EmptyStateListener {
    /**
     * Tells whether every network and instance passed.
     */
    void onResultChanged(boolean isSuccess);
}
