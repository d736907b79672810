package app.ui.fragment;

public interface DetailActionListener {
    /**
     * The report upload's progress: started, then succeeded or failed.
     */
    void onUploadStart();

    void onUploadSuccess();

    void onUploadFailed();
}
