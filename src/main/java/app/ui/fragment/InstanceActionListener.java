/*
 * Filter-panel action listener that keeps the instance fragment it was built for.
 */
package app.ui.fragment;

import app.detail.view.FilterView;

public class InstanceActionListener implements FilterView.FilterActionListener {

    public final MediationInstanceFragment fragment;

    public InstanceActionListener(MediationInstanceFragment fragment) {
        this.fragment = fragment;
    }

}
