/*
 * Shows the top feed by fetching it with FeedTask, storing the result in FeedViewModel as pending
 * items and revealing it fifteen at a time through a shared displayed list. onCreateView builds
 * the views and the adapter, and starts a fetch unless cachedUrl already matches the feed URL.
 * onActivityCreated then obtains the view model and gives the adapter its displayed list.
 * onFeedLoaded replaces both lists with a new result, and the adapter's load-more callback shows a
 * spinner row for a second before appending the next page. Both callbacks depend on viewModel,
 * which is assigned only in onActivityCreated.
 */
package com.cylerio.updates;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

// Shows the top feed page by page, with pull to refresh, search and a banner ad
public class TopFeedFragment extends Fragment implements FeedTask.FeedCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shares the view model's displayed list once replaceItems has run, so list edits here are
     * followed by notify calls with exact positions.
     */
    private FeedAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout errorLayout;
    private Button tryAgainButton;
    private FloatingActionButton searchButton;

    private FeedViewModel viewModel;

    /**
     * Taken from a string resource before the first fetch; fetchIfNeeded compares it with
     * cachedUrl.
     */
    private String feedUrl;
    /**
     * This value differs from any feed URL, so the first fetch always runs. It is saved in
     * onSaveInstanceState so a restored fragment whose view model still holds the items skips
     * the fetch.
     */
    private String cachedUrl = "INVALIDATED";
    private View rootView;
    /**
     * Example: 32 fetched items appear as 15, then 30, then 32 after two load-more rounds.
     */
    private int pageSize = 15;
    /**
     * Built on the main thread in onCreateView, so the delayed appends it runs touch the views on
     * that thread.
     */
    protected Handler handler;

    // These are for Admob
    private AdView adView;
    private AdRequest adRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.feed_top, container, false);

        // The saved URL is restored only when the view model still has displayed items. Otherwise
        // the placeholder remains, and a fetch is made.
        if (savedInstanceState != null && ViewModelProviders.of(this).get(FeedViewModel.class).getDisplayedItems().size() != 0) {
            cachedUrl = savedInstanceState.getString("cachedURL");
        }

        // Initializing the Admob and loading the admob view
        adView = rootView.findViewById(R.id.categoryHomeBannerAd);
        // Initializes the ads library with the app id before the banner loads.
        MobileAds.initialize(rootView.getContext(), getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        feedUrl = getString(R.string.tFeed);

        handler = new Handler();

        recyclerView = rootView.findViewById(R.id.recycler_top);
        swipeRefreshLayout = rootView.findViewById(R.id.top_feed_swipe);
        progressBar = rootView.findViewById(R.id.feedTop_ProgressBar);
        searchButton = rootView.findViewById(R.id.search_trending_button);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The fetch starts before the adapter exists. Its result is handled by onFeedLoaded, which
        // relies on viewModel being set in onActivityCreated().
        fetchIfNeeded();

        // This must come before FeedAdapter is constructed, since the adapter attaches its scroll
        // listener only for a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();

        // The empty list is temporary; onActivityCreated swaps in the view model's list. true
        // makes the card headers clickable.
        adapter = new FeedAdapter(rootView.getContext(), new ArrayList<FeedItem>(), true, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null item shows the progress row while the next page is prepared
                if (viewModel.getPendingItems().size() != 0) {
                    // Example: with 15 shown, the null is added at index 15, and that insertion is
                    // announced.
                    viewModel.getDisplayedItems().add(null);
                    adapter.notifyItemInserted(viewModel.getDisplayedItems().size() - 1);

                    // The page is appended one second later; a successful fetch cancels it if it
                    // has not yet run.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Remove the progress row before appending the next page
                            viewModel.getDisplayedItems().remove(viewModel.getDisplayedItems().size() - 1);
                            // After removing the spinner the size equals its former index, so that
                            // index is announced as removed.
                            adapter.notifyItemRemoved(viewModel.getDisplayedItems().size());

                            // Example: pageStart is 15, appendPage adds up to 15 items, and the
                            // range from 15 with the added count is announced.
                            int pageStart = viewModel.getDisplayedItems().size();
                            appendPage(false);
                            adapter.notifyItemRangeInserted(pageStart, viewModel.getDisplayedItems().size() - pageStart);
                            // With no pending items left this callback does nothing, so the
                            // adapter's loading flag stays set and no more requests are made until
                            // replaceItems runs.
                            adapter.resetLoading();
                        }
                    }, 1000);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(rootView.getContext(), SearchActivity.class);
                rootView.getContext().startActivity(search);
            }
        });

        tryAgainButton = rootView.findViewById(R.id.tryAgainButton_topFeed);
        errorLayout = rootView.findViewById(R.id.tryAgainLayout_topFeed);

        // Stays hidden until a fetch fails.
        errorLayout.setVisibility(View.GONE);

        View.OnClickListener tryAgain = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connecting text remains until a failed result changes it back.
                tryAgainButton.setText(getString(R.string.connecting));
                fetchIfNeeded();
            }
        };

        tryAgainButton.setOnClickListener(tryAgain);
        errorLayout.setOnClickListener(tryAgain);

        return rootView;
    }

    @Override
    public void onFeedLoaded(List<FeedItem> list, DownloadStatus status, String views, String updateMessage, String customMessage, String updateFlag, String alertFlag) {

        if (status == DownloadStatus.OK && list != null) {

            // Cancels any waiting page append, which would otherwise remove the last item of the
            // fresh list as if it were the spinner.
            handler.removeCallbacksAndMessages(null);
            // Both lists are emptied so that nothing from the old result survives; the task's list
            // then becomes the pending list by reference.
            viewModel.getPendingItems().clear();
            viewModel.getDisplayedItems().clear();

            viewModel.setPendingItems(list);

            // true gives the displayed list to the adapter, which also clears its loading flag.
            appendPage(true);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // cachedUrl is the feed URL only after a success, so tapping retry fetches again after a failure.
            cachedUrl = feedUrl;
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // Puts the placeholder back, so the next retry or restore fetches.
            cachedUrl = "INVALIDATED";
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh fetches unconditionally, ignoring cachedUrl.
        swipeRefreshLayout.setRefreshing(true);
        new FeedTask(this).execute(feedUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreateView reads this key back when the view model still has items.
        outState.putString("cachedURL", cachedUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // The same view model instance survives configuration changes, so earlier items are
            // available again here.
            viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

            if (viewModel.getPendingItems() != null) {
                // Shows restored items without fetching; on first creation this list is empty.
                adapter.replaceItems(viewModel.getDisplayedItems());

                if (viewModel.getDisplayedItems().size() != 0) {
                    // When nothing was restored, the progress bar stays until onFeedLoaded.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void fetchIfNeeded() {
        // A case-insensitive match means the shown items already came from this URL, so no fetch
        // is made.
        if (!feedUrl.equalsIgnoreCase(cachedUrl)) {
            new FeedTask(this).execute(feedUrl);
        }
    }

    // Moves up to one page of items from the pending list to the displayed list
    private void appendPage(boolean needsRefresh) {
        List<FeedItem> tempList = new ArrayList<>();

        // Copies at most pageSize items from the front of the pending list; an empty list copies
        // none.
        if (viewModel.getPendingItems().size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                tempList.add(viewModel.getPendingItems().get(i));
            }
        } else {
            for (int i = 0; i < viewModel.getPendingItems().size(); i++) {
                tempList.add(viewModel.getPendingItems().get(i));
            }
        }

        viewModel.getDisplayedItems().addAll(tempList);
        // removeAll uses equals, so any pending item equal to a moved one is dropped too.
        viewModel.getPendingItems().removeAll(tempList);

        if (needsRefresh) {
            // true only from onFeedLoaded; the load-more path notifies the adapter of the inserted
            // range itself.
            adapter.replaceItems(viewModel.getDisplayedItems());
        }
    }
}
