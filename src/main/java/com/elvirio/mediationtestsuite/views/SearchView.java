/*
 * Provides a search bar whose text filters the home screen's list: each text change and the
 * keyboard's search action run a new ItemFilter over the home fragment's adapter. The clear button
 * resets the filter, shows the toolbar again and hides both the keyboard and the activity's search
 * view. All three handlers reach the activity by casting actionListener to HomeSearchListener, so
 * a listener of any other type fails at run time, while a null listener skips filtering.
 */
package com.elvirio.mediationtestsuite.views;

import app.ui.fragment.HomeSearchListener;
import app.ui.list.ItemFilter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

public class SearchView extends RelativeLayout {
    public EditText queryInput;
    public ImageView clearButton;
    /**
     * Used only through a cast to HomeSearchListener, because OnActionListener declares no
     * methods.
     */
    public OnActionListener actionListener;

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_search_detail_view, this);
        queryInput = findViewById(R.id.adts_search_text);
        queryInput.setFocusable(true);
        queryInput.setFocusableInTouchMode(true);
        clearButton = findViewById(R.id.adts_search_close_view);
        clearButton.setOnClickListener(v -> {
            // Clearing the text also fires onTextChanged, which filters on the empty string before
            // the explicit filter below runs.
            queryInput.setText("");
            if (actionListener != null) {
                TsHomeActivity activity = ((HomeSearchListener) actionListener).activity;
                new ItemFilter(activity.homeFragment.adapter).filter("");
                activity.toolbar.setVisibility(View.VISIBLE);
                // The hide steps act on the activity's searchView field rather than on this
                // instance.
                SearchView searchView = activity.searchView;
                searchView.queryInput.clearFocus();
                // Hiding the keyboard is best effort: any exception is swallowed so the search
                // view is still hidden.
                try {
                    InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.queryInput.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                searchView.setVisibility(View.GONE);
            }
        });

        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed; returning false for other actions lets the
            // default editor handling run. The keyboard is hidden even when there is no listener.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (actionListener != null) {
                    String query = queryInput.getText().toString();
                    new ItemFilter(((HomeSearchListener) actionListener).activity.homeFragment.adapter).filter(query);
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                return true;
            }
            return false;
        });

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so the list follows the text as it is typed; a null
                // listener or null text skips filtering.
                if (actionListener != null) {
                    if (s != null) {
                        String query = s.toString();
                        new ItemFilter(((HomeSearchListener) actionListener).activity.homeFragment.adapter).filter(query);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Has no methods, so the handlers above need the concrete HomeSearchListener to reach the
     * activity.
     */
    public interface OnActionListener {
    }
}
