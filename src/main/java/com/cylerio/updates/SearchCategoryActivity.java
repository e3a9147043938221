/*
 * Searches categories and lists them under a banner ad. The query is the category_search string
 * resource followed by the submitted text. runSearch starts a CategoriesTask unless the query
 * matches the last loaded one. onCategoriesLoaded stores the categories as the view model's
 * sections and hands them to the adapter all at once, without paging. The sections and the saved
 * cachedUrl let a recreated activity show its earlier categories without fetching again.
 */
package com.cylerio.updates;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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

public class SearchCategoryActivity extends AppCompatActivity implements CategoriesTask.CategoriesCallback {

    SearchView searchView;
    private Tracker tracker;
    private AdView bannerAd;
    private AdRequest adRequest;
    RecyclerView recyclerView;
    FeedViewModel viewModel;
    /**
     * Query of the last successful load, compared ignoring case in runSearch; the starting marker
     * means nothing has loaded.
     */
    private String cachedUrl = "INVALIDATED";
    private String query;
    CategoryAdapter adapter;
    private ProgressBar progressBar;

    private void initAnalytics() {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Category Search");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void runSearch() {
        // the same query as the last loaded one only shows the kept results again
        if(!query.equalsIgnoreCase(cachedUrl)) {
            // Stays visible until onCategoriesLoaded hides it, on success or failure.
            progressBar.setVisibility(View.VISIBLE);
            CategoriesTask task = new CategoriesTask(this);
            task.execute(query);
        } else {
            // The adapter still holds this query's categories, so the list hidden at submit is
            // just shown again.
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the categories are kept in the view model for recreation and shown. A failure or
     * a null list only hides the spinner and leaves cachedUrl unchanged, so the same query is
     * fetched again.
     */
    @Override
    public void onCategoriesLoaded(List<Category> categories, DownloadStatus status) {
        if(status == DownloadStatus.OK && categories != null) {
            viewModel.setSections(categories);
            adapter.setItems(categories);
            recyclerView.setVisibility(View.VISIBLE);
            cachedUrl = query;
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);
        // Starts as the bare prefix; each submit replaces it.
        query = getString(R.string.category_search);
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

        progressBar = findViewById(R.id.search_category_ProgressBar);
        // Restores the last query only while the view model still holds sections, so after a
        // process restart the marker stays and the same query is fetched again.
        if(savedInstanceState != null && viewModel.getSections().size() != 0) {
            cachedUrl = savedInstanceState.getString("cachedURL");
            progressBar.setVisibility(View.GONE);
        }

        initAnalytics();

        bannerAd = findViewById(R.id.searchCategoryBanner);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        recyclerView = findViewById(R.id.search_category_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.hasFixedSize();

        adapter = new CategoryAdapter(this, new ArrayList<Category>(), "category_home");
        recyclerView.setAdapter(adapter);

        // Fills the new adapter with the kept sections so they appear without a new fetch.
        if(savedInstanceState != null && viewModel.getSections().size() != 0) {
            cachedUrl = savedInstanceState.getString("cachedURL");
            adapter.setItems(viewModel.getSections());
        }
    }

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
                query = getString(R.string.category_search) + s;
                // Hides the old categories until runSearch reloads them or shows them again.
                recyclerView.setVisibility(View.GONE);
                runSearch();
                // True marks the submit as handled, so SearchView launches no search intent of its
                // own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // called when the user types each letter
                return false;
            }
        });
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate only when the view model still has sections.
        outState.putString("cachedURL", cachedUrl);
        super.onSaveInstanceState(outState);
    }
}
