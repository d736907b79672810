/*
 * Search-view action listener tied to the home activity passed at construction, which it keeps in
 * a final field.
 */
package app.ui.fragment;

import com.elvirio.mediationtestsuite.activities.TsHomeActivity;
import com.elvirio.mediationtestsuite.views.SearchView;

public class HomeSearchListener implements SearchView.OnActionListener {

    public final TsHomeActivity activity;

    public HomeSearchListener(TsHomeActivity activity) {
        this.activity = activity;
    }

}
