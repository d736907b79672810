/*
 * Two-state callback that switches a screen between its content and its empty state.
 */
package app.ui.fragment;

public interface ContentStateListener {
    void showContent();

    void showEmpty();
}
