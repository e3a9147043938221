/*
 * Shows the home feed in a RecyclerView fifteen items at a time, with pull-to-refresh, a retry
 * panel, search, a banner ad, a delayed interstitial and an optional update message. A FeedTask
 * fetch ends in onFeedLoaded, which refills the FeedViewModel's pending list and moves the first
 * page into its displayed list. Scrolling to the end fires the load-more listener, which moves
 * further pages after a one-second delay. cachedUrl records the last successful URL so fetchFeed
 * can skip a download the retained ViewModel already covers, and it is saved across state loss.
 * The viewModel field is set only in onActivityCreated, so every path that uses it relies on that
 * having run.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment  implements FeedTask.FeedCallback, SwipeRefreshLayout.OnRefreshListener  {

    private RecyclerView recyclerView;
    /**
     * Carries only the delayed load-more runnables, so onFeedLoaded can clear it without touching
     * the interstitial timer on delayHandler.
     */
    protected Handler handler;
    protected Handler delayHandler;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private ProgressBar progressBar;
    private LinearLayout tryAgainLayout;
    private Button tryAgainButton;
    private FeedAdapter feedAdapter;
    private String feedUrl;
    /**
     * "INVALIDATED" marks that no load has succeeded; fetchFeed downloads whenever this differs
     * from feedUrl, ignoring case.
     */
    private  String cachedUrl = "INVALIDATED";
    private FeedViewModel viewModel;
    /**
     * Upper bound on how many items the first page after a load and each load-more step move.
     */
    private  int pageSize = 15;
    private Tracker tracker;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest ;
    private AdRequest interstitialRequest;
    private FloatingActionButton searchButton;
    private TextView updateMessageView;
    private Runnable adRunnable;


    /**
     * Moves up to pageSize items from the head of the pending list to the end of the displayed
     * list; e.g. 40 pending items give pages of 15, 15 and 10. With fullList the adapter receives
     * the whole displayed list; otherwise the caller must send the matching notify calls.
     */
    private void loadNextPage(boolean fullList) {

        List<FeedItem> itemsToAdd = new ArrayList<FeedItem>();

        if(viewModel.getPendingItems().size() > pageSize){
            for (int i = 0; i < pageSize; i++) {
                itemsToAdd.add(viewModel.getPendingItems().get(i));
            }
        }else {
            for (int i = 0; i < viewModel.getPendingItems().size(); i++) {
                itemsToAdd.add(viewModel.getPendingItems().get(i));
            }
        }
        viewModel.getDisplayedItems().addAll(itemsToAdd);
        // removeAll drops every pending element equal to a moved one, so what is removed depends
        // on the items' equality rather than their position.
        viewModel.getPendingItems().removeAll(itemsToAdd);

        if(fullList){
            feedAdapter.replaceItems(viewModel.getDisplayedItems());
        }
    }

    private void setupAnalytics()
    {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Home");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {

        // Cancels the scheduled interstitial so it is not shown after the fragment is destroyed.
        delayHandler.removeCallbacks(adRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        rootView = layoutInflater.inflate(R.layout.feed_home, viewGroup, false);

        // cachedUrl is restored only when the ViewModel still holds displayed items; if the
        // ViewModel was lost it stays "INVALIDATED" and fetchFeed downloads again.
        if(savedInstance != null && ViewModelProviders.of(this).get(FeedViewModel.class).getDisplayedItems().size() != 0)
        {
            cachedUrl = savedInstance.getString("cachedURL");
        }

        updateMessageView = rootView.findViewById(R.id.updateMessage);

        setupAnalytics();
        bannerAd = rootView.findViewById(R.id.feedBannerAd);
        MobileAds.initialize(rootView.getContext(),getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        interstitialAd = new InterstitialAd(rootView.getContext());
        interstitialAd.setAdUnitId(getString(R.string.first_InterstitialAd));

        interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        delayHandler = new Handler();

        adRunnable = new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        };

        // Shows the interstitial 12000 ms after each view creation unless onDestroy removes the
        // runnable first.
        delayHandler.postDelayed(adRunnable, 12000);



        feedUrl  = getString(R.string.hFeed);
        handler = new Handler();

            recyclerView = rootView.findViewById(R.id.recycler_main);
            refreshLayout = rootView.findViewById(R.id.home_feed_swipe);
            progressBar = rootView.findViewById(R.id.homeFeed_ProgressBar);
            searchButton = rootView.findViewById(R.id.search_floating_button);


            refreshLayout.setOnRefreshListener(this);

            layoutManager= new LinearLayoutManager(rootView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            feedAdapter = new FeedAdapter(rootView.getContext(), new ArrayList<FeedItem>(),true, recyclerView);
            recyclerView.setAdapter(feedAdapter);

        // The result arrives later in onFeedLoaded, which uses viewModel, assigned in
        // onActivityCreated.
        fetchFeed();

        // Listener for loading more feed items.
        feedAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // With nothing pending, no placeholder is added and resetLoading is not called.
                if(viewModel.getPendingItems().size() != 0){
                    // A null entry at the end is announced as an inserted row while the next page
                    // waits 1000 ms.
                    viewModel.getDisplayedItems().add(null);
                    feedAdapter.notifyItemInserted(viewModel.getDisplayedItems().size() - 1);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder is removed first so that pageStart is the index
                            // where new items begin; e.g. 15 items plus the null at index 15 gives
                            // notifyItemRemoved(15), pageStart 15, and a range insert of up to 15
                            // rows from index 15.
                            viewModel.getDisplayedItems().remove(viewModel.getDisplayedItems().size() - 1);
                            feedAdapter.notifyItemRemoved(viewModel.getDisplayedItems().size());
                            int pageStart = viewModel.getDisplayedItems().size();
                            loadNextPage(false);
                            feedAdapter.notifyItemRangeInserted(pageStart, viewModel.getDisplayedItems().size() - pageStart);
                            // resetLoading runs only after the new rows are announced, so the next
                            // scroll to the end can request another page.
                            feedAdapter.resetLoading();

                        }
                    },1000);

                }
            }
        });

        // Listener for SearchButton.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(rootView.getContext(), SearchActivity.class);
                rootView.getContext().startActivity(searchIntent);

            }
        });

        tryAgainButton = rootView.findViewById(R.id.tryAgainButton_home);
        tryAgainLayout = rootView.findViewById(R.id.tryAgainLayout_home);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure cachedUrl is "INVALIDATED", so this fetchFeed call starts a
                // download.
                tryAgainButton.setText(getString(R.string.connecting));
                fetchFeed();
            }
        };

        tryAgainButton.setOnClickListener(buttonListener);
        tryAgainLayout.setOnClickListener(buttonListener);

        return rootView;
    }

    @Override
    public void onFeedLoaded(List<FeedItem> posts, DownloadStatus status, String views, String updateMessage, String customMessage, String updateFlag, String alertFlag) {

       if(status == DownloadStatus.OK && posts != null) {
           tryAgainLayout.setVisibility(View.GONE);

           // Drops any pending load-more runnable so it cannot remove the last entry of the fresh
           // list, which would no longer be a placeholder.
           handler.removeCallbacksAndMessages(null);
           viewModel.getPendingItems().clear();
           viewModel.getDisplayedItems().clear();
           viewModel.getPendingItems().addAll(posts);
           loadNextPage(true);

           progressBar.setVisibility(View.GONE);
           refreshLayout.setRefreshing(false);
           // Marks this URL as loaded so later fetchFeed calls, such as one from a recreated view,
           // skip the download.
           cachedUrl = feedUrl;

           // The message shows only when updateFlag differs from "versioncode8", ignoring case,
           // and alertFlag is "true"; nothing here hides the view again, so a later load without
           // the alert leaves it visible.
           if(updateFlag!= null && !updateFlag.equalsIgnoreCase("versioncode8") && alertFlag.equalsIgnoreCase("true"))
           {
               updateMessageView.setVisibility(View.VISIBLE);
               updateMessageView.setText(updateMessage);
           }
       }
       else
       {
            tryAgainLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            // Resetting the sentinel lets the retry button's fetchFeed start a new download.
            cachedUrl = "INVALIDATED";

       }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null) {
            viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);

            // Reattaches the adapter to the displayed list kept by the ViewModel across
            // recreation; the progress bar stays visible until items exist, either here or in
            // onFeedLoaded.
            if(viewModel.getPendingItems() != null){
                feedAdapter.replaceItems(viewModel.getDisplayedItems());
                if(viewModel.getDisplayedItems().size() != 0){
                    progressBar.setVisibility(View.GONE);
                }


            }
        }
    }

    private void fetchFeed()
    {
        // Skips the download when feedUrl equals cachedUrl, ignoring case, which happens only
        // after a successful load of this URL.
        if(!feedUrl.equalsIgnoreCase(cachedUrl)) {
            new FeedTask(this).execute(feedUrl);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always downloads, bypassing the cachedUrl check that fetchFeed applies.
        refreshLayout.setRefreshing(true);
        FeedTask task = new FeedTask(this);
        task.execute(feedUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle output) {

        // Saved under "cachedURL", the key onCreateView reads back.
        output.putString("cachedURL",cachedUrl);
        super.onSaveInstanceState(output);
    }

}
