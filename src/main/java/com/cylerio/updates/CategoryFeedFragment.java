/*
 * Fetches the category feed from a URL held in a string resource and lists it with a
 * CategoryAdapter in "sub" mode, with swipe-to-refresh, a retry panel and a button that opens
 * category search. A successful result in onCategoriesLoaded is copied into the FeedViewModel, so
 * a recreated fragment can redraw from onActivityCreated without fetching again. cachedUrl is
 * saved across recreation and keeps loadFeed from refetching a feed already shown; onRefresh skips
 * that check.
 */
package com.cylerio.updates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CategoryFeedFragment extends Fragment implements CategoriesTask.CategoriesCallback, SwipeRefreshLayout.OnRefreshListener {
    private static final String KEY_CACHED_URL = "cachedURL";

    private String feedUrl;
    /**
     * Any value other than the feed URL counts as not loaded; it becomes the feed URL only after a
     * successful load, and is cleared by a failed one.
     */
    private String cachedUrl = "INVALIDATED";

    RecyclerView recyclerView;
    CategoryAdapter adapter;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    private FloatingActionButton searchButton;
    private LinearLayout tryAgainLayout;
    private Button tryAgainButton;
    FeedViewModel viewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feed_category, container, false);

        // The saved cachedUrl is restored only when the ViewModel still holds sections; otherwise
        // it keeps its invalid default and loadFeed fetches again, so a matching URL never sits
        // beside an empty list.
        if (savedInstanceState != null && ViewModelProviders.of(this).get(FeedViewModel.class).getSections().size() != 0) {
            cachedUrl = savedInstanceState.getString(KEY_CACHED_URL);
        }

        recyclerView = rootView.findViewById(R.id.category_recyclerView);
        swipeRefresh = rootView.findViewById(R.id.category_feed_swipe);
        progressBar = rootView.findViewById(R.id.feedCategory_ProgressBar);
        searchButton = rootView.findViewById(R.id.search_category_button);

        swipeRefresh.setOnRefreshListener(this);

        // feedUrl has to be set before loadFeed below, which compares it with cachedUrl.
        feedUrl = getString(R.string.cFeed);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();

        adapter = new CategoryAdapter(rootView.getContext(), new ArrayList<Category>(), "sub");
        recyclerView.setAdapter(adapter);

        // On a fresh start cachedUrl is the invalid marker, so this fetches; after a recreation
        // whose sections survived, the URLs match and nothing is fetched.
        loadFeed();

        tryAgainButton = rootView.findViewById(R.id.tryAgainButton_category);
        tryAgainLayout = rootView.findViewById(R.id.tryAgainLayout_category);
        // The retry panel starts hidden; only a failed load shows it.
        tryAgainLayout.setVisibility(View.GONE);

        View.OnClickListener tryAgainListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reads as connecting until a further failure sets it back to the
                // try-again text; the panel is only visible after a failure, which cleared
                // cachedUrl, so loadFeed does fetch here.
                tryAgainButton.setText(getString(R.string.connecting));
                loadFeed();
            }
        };

        tryAgainButton.setOnClickListener(tryAgainListener);
        tryAgainLayout.setOnClickListener(tryAgainListener);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(rootView.getContext(), SearchCategoryActivity.class);
                rootView.getContext().startActivity(intent);
            }
        });

        return rootView;
    }

    private void loadFeed() {
        // Case-insensitive compare; a match means the feed at this URL is already on screen.
        if (!feedUrl.equalsIgnoreCase(cachedUrl)) {
            new CategoriesTask(this).execute(feedUrl);
        }
    }

    @Override
    public void onCategoriesLoaded(List<Category> categories, DownloadStatus status) {
        // A non-OK status and a null list both count as failure.
        if (status == DownloadStatus.OK && categories != null) {
            // viewModel is only set in the second lifecycle callback when getActivity() is non-null,
            // so a result that arrives earlier would hit a null.
            viewModel.getSections().clear();
            viewModel.setSections(categories);
            adapter.setItems(categories);
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            tryAgainLayout.setVisibility(View.GONE);
            // Recording the URL makes later loadFeed calls skip the fetch until a failure clears
            // it.
            cachedUrl = feedUrl;

        } else {
            tryAgainLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // Resetting the marker lets the next loadFeed or retry fetch again.
            cachedUrl = "INVALIDATED";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // The model is scoped to this fragment, so it survives configuration changes and keeps
            // the last loaded sections.
            viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

            // Non-empty sections mean an earlier load succeeded; the list is shown at once and the
            // spinner hidden, matching the cachedUrl restored in onCreateView.
            if (viewModel.getSections().size() != 0) {
                adapter.setItems(viewModel.getSections());
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onRefresh() {
        // A refresh always fetches.
        swipeRefresh.setRefreshing(true);
        new CategoriesTask(this).execute(feedUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving cachedUrl lets a recreated fragment skip the fetch, subject to the ViewModel
        // check in onCreateView.
        outState.putString(KEY_CACHED_URL, cachedUrl);
        super.onSaveInstanceState(outState);
    }

}
