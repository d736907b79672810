/*
 * Home screen that starts the test suite and then shows either the list of detail items or an
 * error view with a retry button. onViewCreated binds the views. onActivityCreated builds the
 * ItemListAdapter over items, registers this fragment as its empty-state listener and starts the
 * test suite with this fragment as the target. showContent and showEmpty switch between the
 * progress, error and content views, and showContent also copies the loaded config's listItems
 * into items. Result changes are forwarded to the host activity.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.DetailItem;
import app.ui.list.ItemListAdapter;

public class HomeFragment extends Fragment implements EmptyStateListener, ItemListAdapter.ItemListener, ContentStateListener {

    /**
     * The progress bar, the error view and the content view are shown or hidden together by
     * showContent and showEmpty.
     */
    public View contentView;
    public ProgressBar progressBar;
    public View errorView;

    public View retryButton;

    public RecyclerView recyclerView;
    /**
     * Created in onActivityCreated and passed to the adapter; showContent refills this same
     * instance rather than replacing it.
     */
    public List<DetailItem> items;
    public ItemListAdapter adapter;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.items = new ArrayList<>();
        FragmentActivity activity = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ItemListAdapter(items, this);
        this.recyclerView.setAdapter(adapter);
        this.adapter.emptyStateListener = this;
        // Retry and the first start make the same call, each with this fragment as the target.
        retryButton.setOnClickListener(v -> TestSuiteHelper.startTestSuite(this));
        TestSuiteHelper.startTestSuite(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.adts_content_view);
        recyclerView = view.findViewById(R.id.adts_recycler);
        progressBar = view.findViewById(R.id.adts_home_progress);
        errorView = view.findViewById(R.id.adts_layout_error);
        retryButton = view.findViewById(R.id.adts_home_retry);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh only once the config has been loaded
        if (TestSuiteHelper.testSuiteConfig != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onResultChanged(boolean isSuccess) {
        FragmentActivity activity = getActivity();
        // Host activities that do not implement EmptyStateListener get no notification.
        if (activity instanceof EmptyStateListener) {
            ((EmptyStateListener) activity).onResultChanged(isSuccess);
        }
    }

    @Override
    public void showContent() {
        // The app bar and upload button are revealed only when the host is a TsHomeActivity.
        if (getActivity() instanceof TsHomeActivity) {
            ((TsHomeActivity) getActivity()).appBar.setVisibility(View.VISIBLE);
            ((TsHomeActivity) getActivity()).uploadButton.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Without a config the views still switch to content, but the list keeps whatever items it
        // already had.
        AdapterVersionLoader versionLoader = TestSuiteHelper.testSuiteConfig;
        if (versionLoader != null) {
            List listItems = versionLoader.listItems;
            this.items.clear();
            this.items.addAll(listItems);
            adapter.refresh();

        }
    }

    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }
}
