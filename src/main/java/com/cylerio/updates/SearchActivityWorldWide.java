/*
 * Runs feed searches whose query starts with the search_worldwide string resource, and lists the
 * results page by page under a banner ad. runSearch starts a FeedTask unless the query matches the
 * last loaded one. The task's reply reaches onFeedLoaded, which fills the view model's pending
 * list and shows the first page. At the end of the list, the adapter's load-more listener moves up
 * to fifteen more items from pending to displayed after a one second delay. The view model and the
 * saved cachedUrl let a recreated activity show its earlier results without a new fetch.
 */
package com.cylerio.updates;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityWorldWide extends AppCompatActivity implements FeedTask.FeedCallback {

    private SearchView searchView;
    private String query;
    private RecyclerView resultsView;
    private ProgressBar progressBar;
    /**
     * Query of the last successful load, matched ignoring case in runSearch; the starting marker
     * means nothing has loaded yet.
     */
    private String cachedUrl = "INVALIDATED";
    /**
     * Posts the delayed load-more step; onFeedLoaded empties its queue when new results arrive.
     */
    protected Handler handler;
    /**
     * Upper limit of items shown per batch.
     */
    private int pageSize = 15;
    private LinearLayoutManager layoutManager;
    FeedAdapter adapter;
    private FeedViewModel viewModel;
    /* Analytics */
    private Tracker tracker;
    /* ads */
    private AdView bannerAd;
    private AdRequest adRequest;

    /**
     * Copies the first min(pageSize, pending size) pending items to the end of the displayed list
     * and removes them from pending. With 20 pending, one call shows 15 and the next shows the
     * other 5. byAdapter true hands the full displayed list to the adapter after a new search;
     * false lets the caller report just the inserted rows.
     */
    private void loadNextBatch(boolean byAdapter) {
        List<FeedItem> lazyFeedItems = new ArrayList<>();
        if(viewModel.getPendingItems().size() > this.pageSize) {
            for(int counter = 0; counter < this.pageSize; counter ++) {
                lazyFeedItems.add(viewModel.getPendingItems().get(counter));
            }
        } else {
            for(int counter = 0; counter < viewModel.getPendingItems().size(); counter ++) {
                lazyFeedItems.add(viewModel.getPendingItems().get(counter));
            }
        }

        viewModel.getDisplayedItems().addAll(lazyFeedItems);
        viewModel.getPendingItems().removeAll(lazyFeedItems);

        if(byAdapter) {
            adapter.replaceItems(viewModel.getDisplayedItems());
        }
    }

    private void initAnalytics() {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("WorldWide Search");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void runSearch() {
        // the same query as the last loaded one only shows the kept results again
        if(!query.equalsIgnoreCase(cachedUrl)) {
            // Shown until onFeedLoaded hides it, whether the load succeeds or not.
            progressBar.setVisibility(View.VISIBLE);
            FeedTask task = new FeedTask(this);
            task.execute(query);
        } else {
            // The adapter still holds this query's results, so showing the list hidden at submit
            // is enough.
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A successful load clears both lists, fills pending with the results and shows the first
     * batch. A failure or a null list only hides the spinner; cachedUrl stays as it was, so
     * resubmitting fetches again. The views, message and flag arguments go unused here.
     */
    @Override
    public void onFeedLoaded(List<FeedItem> items, DownloadStatus status, String views, String updateMessage, String customMessage, String updateFlag, String alertFlag) {
        if(status == DownloadStatus.OK && items != null) {
            // Removes a queued load-more step so it cannot remove the last row or add old items to
            // the fresh results.
            handler.removeCallbacksAndMessages(null);
            viewModel.getPendingItems().clear();
            viewModel.getDisplayedItems().clear();
            viewModel.getPendingItems().addAll(items);
            resultsView.setVisibility(View.VISIBLE);
            loadNextBatch(true);
            // Updated only on success, so a repeated query reuses these results.
            cachedUrl = query;
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the ad, analytics, list and view model. When recreated with displayed items still in
     * the view model, the saved cachedUrl comes back so the same query is not fetched again;
     * otherwise the marker remains and that query triggers a new fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        bannerAd = findViewById(R.id.searchBanner);

        progressBar = findViewById(R.id.search_ProgressBar);
        // Gets the same FeedViewModel instance that is assigned to viewModel further down.
        if(savedInstanceState != null && ViewModelProviders.of(this).get(FeedViewModel.class).getDisplayedItems().size() != 0) {
            cachedUrl = savedInstanceState.getString("cachedURL");
            progressBar.setVisibility(View.GONE);
        }

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        initAnalytics();

        /* RecyclerView init */
        resultsView = findViewById(R.id.search_recyclerView);
        layoutManager = new LinearLayoutManager(this);
        resultsView.setLayoutManager(layoutManager);
        resultsView.setHasFixedSize(true);
        // build adapter object once
        adapter = new FeedAdapter(this, new ArrayList<FeedItem>(), true, resultsView);
        resultsView.setAdapter(adapter);

        handler = new Handler();

        // Appends a null placeholder row, then after one second removes it and adds the next
        // batch. With 30 shown and 8 pending: the null makes 31 rows, its removal returns to 30,
        // pageStart is 30, the batch brings 38, and rows 30 to 37 are reported as inserted.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // check if we need to load more items or not
                if(viewModel.getPendingItems().size() != 0) {
                    viewModel.getDisplayedItems().add(null);
                    adapter.notifyItemInserted(viewModel.getDisplayedItems().size() - 1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.getDisplayedItems().remove(viewModel.getDisplayedItems().size() - 1);
                            // After the removal the size is the index the placeholder had.
                            adapter.notifyItemRemoved(viewModel.getDisplayedItems().size());
                            // load the next batch
                            int pageStart = viewModel.getDisplayedItems().size();
                            loadNextBatch(false);
                            adapter.notifyItemRangeInserted(pageStart, viewModel.getDisplayedItems().size() - pageStart);
                            adapter.resetLoading();
                        }
                    }, 1000);
                }
            }
        });

        // Assigned after the listener, which reads it only when load-more fires later.
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);
        if(savedInstanceState != null) {
            // Gives the adapter the kept list, which is empty after a process restart.
            adapter.replaceItems(viewModel.getDisplayedItems());
        }

    }

    /**
     * Inflates the search menu and expands its SearchView; submits build the query and pass it to
     * runSearch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.app_bar_search)
                .getActionView();

        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        searchView.setIconified(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // called when user hits the search button
                query = getString(R.string.search_worldwide) + s;
                // Keeps the old results hidden until runSearch reloads them or shows them again.
                resultsView.setVisibility(View.GONE);
                runSearch();
                // Returning true stops SearchView from firing its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // called when the user types each letter
                return false;
            }
        });
        return true; // we show the menu
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        searchView = (SearchView) (menu.findItem(R.id.app_bar_search).getActionView());

        // Adds the flag that keeps the keyboard out of the full-screen extract editor.
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate only if the view model still holds displayed items.
        outState.putString("cachedURL", cachedUrl);
        super.onSaveInstanceState(outState);
    }
}
