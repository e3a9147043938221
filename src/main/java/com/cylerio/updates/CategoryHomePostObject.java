/*
 * Shows a paged list of feed items for one post's category, opened with a string array in the
 * intent. onCreate builds a request URL from a base string resource and a "database/table" key at
 * extras[4], and starts a FeedTask whose callback onFeedLoaded puts every item into the
 * FeedViewModel as pending and shows the first page. transferPage moves up to 15 pending items to
 * the displayed list, and the load-more callback adds a null loading row, then after two seconds
 * swaps it for the next page. lastLoadedUrl, saved across recreation, keeps fetchData from
 * reloading a URL whose items the ViewModel still holds.
 */
package com.cylerio.updates;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class CategoryHomePostObject extends ToolbarActivity implements FeedTask.FeedCallback {

    // URL
    private String url;

    // Widgets
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Overwritten by the intent's array; indices 1, 4 and 5 are read, so that array must have at
     * least 6 entries.
     */
    private String[] extras = new String[7];

    // Status
    private String lastLoadedUrl   = "INVALIDATED";

    private ImageView  thumbnail;

    private String  dataKey;
    private String  thumbnailName    = "";

    // ADMOB
    private AdRequest adRequest;
    private AdView adView;

    // Analytics
    private Tracker tracker;

    // Pagination
    protected Handler handler;
    private FeedAdapter adapter;
    /**
     * Items moved per page from pending to displayed.
     */
    private int pageSize = 15;

    // Try again
    private LinearLayout tryAgainLayout;
    private Button tryAgainButton;
    private FeedViewModel viewModel;

    // Build API URL
    private String buildUrl(String dataKey, int filtered) {
        String database;
        String table;
        String builtUrl;
        boolean hasSub = dataKey.contains("/");
        if (hasSub) {
            database = dataKey.substring(0, dataKey.indexOf("/"));
            // The table takes all text after the first slash, so "x/y/z" yields db "x" and tb
            // "y/z".
            table = dataKey.substring(dataKey.indexOf("/") + 1);
        } else {
            database = "";
            table = "";
        }
        builtUrl = url + "db=" + database + "&tb=" + table;


        return builtUrl;
    }

    /**
     * Moves min(pending size, 15) items from the front of pending to the end of displayed.
     * Example: 20 pending yields 15, then 5. reset replaces the adapter's whole list; otherwise
     * the caller sends the range notification.
     */
    private void transferPage(boolean reset) {
        List<FeedItem> temp = new ArrayList<>();
        if (viewModel.getPendingItems().size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                temp.add(viewModel.getPendingItems().get(i));
            }
        } else {
            for (int i = 0; i < viewModel.getPendingItems().size(); i++) {
                temp.add(viewModel.getPendingItems().get(i));
            }
        }
        viewModel.getDisplayedItems().addAll(temp);
        // Removal is by equality, so pending entries equal to a moved item are removed as well.
        viewModel.getPendingItems().removeAll(temp);

        if (reset) {
            adapter.replaceItems(viewModel.getDisplayedItems());
        }
    }
    private void initAnalytics() {
        // Works only if the app's Application class is AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Category Home");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    private void fetchData() {
        if (!url.equalsIgnoreCase(lastLoadedUrl)) {
        new FeedTask(this).execute(url);
    }
    }
    @Override
    public void onFeedLoaded(List<FeedItem> items, DownloadStatus status, String views, String updateMessage, String customMessage, String updateFlag, String alertFlag) {
        // On an OK status with a non-null list, the first page is shown and loading UI is hidden;
        // otherwise the progress bar and the retry row stay visible.
        if (status == DownloadStatus.OK && items != null) {
            viewModel.setPendingItems(items);
            transferPage(true);
            progressBar.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.GONE);
            // Recorded only on success, so the retry button can still refetch after a failure.
            lastLoadedUrl = url;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            tryAgainLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_home);

        // Analytics
        initAnalytics();

        // ViewModel: VM
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

        // Remember the cached url data
        if (savedInstanceState != null && viewModel.getDisplayedItems().size() != 0) {
            lastLoadedUrl = savedInstanceState.getString("cachedURL");
        }
        // Banner AD
        adView = findViewById(R.id.categoryHomeBannerAd);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        handler = new Handler();

        url = getString(R.string.ch);

        recyclerView = findViewById(R.id.category_home_recyclerView);
        thumbnail = findViewById(R.id.category_home_thumbnail);
        thumbnail = findViewById(R.id.category_home_thumbnail);
        progressBar = findViewById(R.id.categoryHomeProgressBar);

        Intent intent = getIntent();
        if(intent != null) {
            // Layout used here: [1] title, [4] data key, [5] thumbnail name.
            extras = intent.getStringArrayExtra("DATA_TRANSFER");
            dataKey   = extras[4];
            setTitle(extras[1]);
            thumbnailName = extras[5];
        }

        url = buildUrl(dataKey, 0);
        // The callback touches adapter and the try-again views, which are assigned below, so it
        // must run after onCreate returns.
        fetchData();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedAdapter(this, new ArrayList<FeedItem>(), false, recyclerView);
        recyclerView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        //Reload previous data
        if(savedInstanceState != null && viewModel.getDisplayedItems().size() != 0) {
            progressBar.setVisibility(View.GONE);
            adapter.replaceItems(viewModel.getDisplayedItems());
        }
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once pending is empty, no loading row is added.
                if (viewModel.getPendingItems().size() != 0) {
                    // A null element stands for the loading row.
                    viewModel.getDisplayedItems().add(null);
                    adapter.notifyItemInserted(viewModel.getDisplayedItems().size() - 1);
                    // After two seconds the null row is removed and a page is added. Example: 30
                    // shown plus the null at 30; removal leaves 30, so pageStart is 30, and a full
                    // page notifies range 30 with count 15.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.getDisplayedItems().remove(viewModel.getDisplayedItems().size() - 1);
                            adapter.notifyItemRemoved(viewModel.getDisplayedItems().size());
                            int pageStart = viewModel.getDisplayedItems().size();
                            transferPage(false);
                            adapter.notifyItemRangeInserted(pageStart, viewModel.getDisplayedItems().size() - pageStart);
                            // Re-arms the adapter so scrolling can request another page.
                            adapter.resetLoading();
                        }
                    }, 2000);
                }
            }
        });
        if (thumbnailName != null) {
            // A result of 0 means no drawable with that name exists in this package.
            int resID = getResources().getIdentifier(thumbnailName , "drawable", "com.cylerio.updates");
            if (resID != 0) {
                thumbnail.setImageResource(resID);
            } else {
                // Drawable not found: load the thumbnail remotely.
                // The placeholder image is shown while loading and if loading fails.
                Glide.with(this).load(thumbnailName).placeholder(R.drawable.placeholder_photo).error(R.drawable.placeholder_photo).into(thumbnail);
            }
        }
        tryAgainButton = findViewById(R.id.tryAgainButton_categoryHome);
        tryAgainLayout = findViewById(R.id.tryAgainLayout_categoryHome);
        // Try Again button click
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainButton.setText(getString(R.string.connecting));
                fetchData();
            }
        };
        tryAgainButton.setOnClickListener(onClickListener);
        tryAgainLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Paired with the ViewModel's items to decide on recreation whether to refetch.
        outState.putString("cachedURL", lastLoadedUrl);
        super.onSaveInstanceState(outState);
    }
}
