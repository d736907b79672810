package app.ui.fragment;

public interface DetailActionListener {
    /**
     * Retry, close and refresh actions raised from a detail screen.
     */
    void onRetry();

    void onClose();

    void onRefresh();
}
