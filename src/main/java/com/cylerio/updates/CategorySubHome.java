/*
 * Lists the subcategories of one category. onCreate takes the category key and title from the
 * intent's string array, builds a URL from two string resources and the key, and starts a
 * CategoriesTask; onCategoriesLoaded stores the result in the FeedViewModel's sections and shows
 * it in a CategoryAdapter. lastLoadedUrl is saved across recreation and blocks a refetch while the
 * ViewModel still holds sections. A floating search button opens SearchCategoryActivity.
 */
package com.cylerio.updates;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CategorySubHome extends ToolbarActivity implements CategoriesTask.CategoriesCallback {
    private  CategoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays empty when the activity has no intent; otherwise buildUrl sets it.
     */
    private String url      = "";
    /**
     * fetchData compares against this, ignoring case; it becomes url only after a successful load.
     */
    private String lastLoadedUrl    = "INVALIDATED";
    private String categoryKey;
    private  String[] extras = new String[3];
    private FloatingActionButton searchButton;

    // Try again
    private LinearLayout tryAgainLayout;
    private Button tryAgainButton;
    private FeedViewModel viewModel;

    /**
     * Joins the cs base, a fixed database name from cs_category and the key. Example: key "music"
     * gives cs + "db=" + cs_category + "&tb=music".
     */
    private String buildUrl(String dataKey, int id) {
        return getString(R.string.cs).concat("db=" + getString(R.string.cs_category) + "&tb=" + dataKey);
    }

    // AdMobs
    private AdRequest adRequest;
    private AdView adView;

    // ProgressBar
    private ProgressBar progressBar;

    // Analytics
    private Tracker tracker;

    private void initAnalytics() {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Category Sub Home");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    private void fetchData() {
        if (!url.equalsIgnoreCase(lastLoadedUrl)) {
        new CategoriesTask(this).execute(url);
    }
    }

    @Override
    public void onCategoriesLoaded(List<Category> categories, DownloadStatus status) {
        // Success stores the list in the ViewModel and the adapter; failure keeps the progress bar
        // and shows the retry row.
        if (status == DownloadStatus.OK && categories != null) {
            viewModel.setSections(categories);
            adapter.setItems(categories);
            progressBar.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.GONE);
            lastLoadedUrl = url;

        } else {
            tryAgainLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_sub_home);

        // Search Button
        searchButton = findViewById(R.id.search_categorysub_button);

        // ADS
        adView = findViewById(R.id.subHomeBannerAd);

        //Analytics
        initAnalytics();

        // Admob App ID
        MobileAds.initialize(this,getString(R.string.admob_app_id));

        // Cached Data
        if (savedInstanceState != null && ViewModelProviders.of(this).get(FeedViewModel.class).getSections().size() != 0) {
            lastLoadedUrl = savedInstanceState.getString("cachedURL");
        }

        // Ads
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // ViewModel
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

        recyclerView = findViewById(R.id.category_sub_recyclerView);
        progressBar = findViewById(R.id.subCategoryProgressBar);

        Intent intent = getIntent();
        if(intent != null) {
            // Layout used here: [0] category key, [2] title.
            extras = intent.getStringArrayExtra("DATA_TRANSFER");
            categoryKey = extras[0];
            setTitle(extras[2]);
            url = buildUrl(categoryKey, 1);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter(this, new ArrayList<Category>(), "category_home");
        recyclerView.setAdapter(adapter);
        // The callback uses the try-again views assigned below, so the result must arrive after
        // onCreate returns.
        fetchData();

        //Reload previous data
        if(savedInstanceState != null && viewModel.getSections().size() != 0) {
            progressBar.setVisibility(View.GONE);
            adapter.setItems(viewModel.getSections());
        }
        tryAgainButton = findViewById(R.id.tryAgainButton_categorySubHome);
        tryAgainLayout = findViewById(R.id.tryAgainLayout_categorySubHome);
        // Try Again Button Click Listener
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainButton.setText(getString(R.string.connecting));
                fetchData();
            }
        };
        tryAgainButton.setOnClickListener(onClickListener);
        tryAgainLayout.setOnClickListener(onClickListener);

        // Onclick Listeners
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent i = new Intent(CategorySubHome.this, SearchCategoryActivity.class);
                startActivity(i);
            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity can skip refetching while the ViewModel keeps its
        // sections.
        outState.putString("cachedURL", lastLoadedUrl);
        super.onSaveInstanceState(outState);
    }
}
