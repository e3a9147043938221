/*
 * Plays one YouTube video and shows its title, category and view count, plus a list of related
 * videos. That list comes from a feed whose URL is built from the channel and video ids passed in
 * the DATA_TRANSFER extra. onCreate reads that array, starts the player and posts timed Handler
 * tasks that load the feed and load and show two interstitial ads. onStop cancels those tasks, and
 * onRestart reposts only the feed load, and only while it has not finished. onFeedLoaded fills the
 * list and view count or shows a retry panel, and landscape switches the window to full screen.
 */
package com.cylerio.updates;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, FeedTask.FeedCallback {
    private String feedUrl;
    private String channelId;
    /**
     * This default stays only when no intent is present; otherwise onCreate replaces it from the
     * DATA_TRANSFER array.
     */
    private String videoId = "KZlskyT8rdc";
    private String apiKey;
    private YouTubePlayerView playerView;
    private TextView postTitle;
    private TextView categoryTitle;
    private TextView viewsText;
    private TextView contactText;
    private TextView privacyText;
    private ProgressBar progressBar;
    private ImageView categoryImage;
    private FrameLayout categoryLayout;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private Handler handler;
    private FloatingActionButton searchButton;
    private LinearLayout tryAgainLayout;
    private Button tryAgainButton;
    /**
     * The default length of 6 is used only when no intent arrives; otherwise the intent's array
     * replaces it, and onCreate reads indexes 0, 1, 2, 4 and 6 from it, so that array needs at
     * least seven entries.
     */
    private String[] transferData = new String[6];

    private Tracker tracker;

    private InterstitialAd firstAd;
    private InterstitialAd secondAd;
    private AdRequest firstAdRequest;
    private AdRequest secondAdRequest;

    /**
     * The four Runnables are kept as fields so that onStop can remove exactly these posts from the
     * handler.
     */
    private Runnable firstAdTask;
    private Runnable secondAdTask;
    private Runnable feedTask;
    private Runnable delayedAdTask;

    // Inserts thousands separators into the raw view count
    private void formatViewCount(String views) {
        // For lengths 4 to 15, digits are grouped in threes from the right, and the first group
        // takes length mod 3 digits, or 3 when that is 0. Example: "1234567" has length 7 and
        // becomes "1,234,567". A string of 3 or fewer digits, or of 16 or more, is shown
        // unchanged.
        CharSequence formattedView = views;

        switch (views.length()) {
            case 4:
                formattedView = views.substring(0, 1) + "," + views.substring(1, 4);
                break;
            case 5:
                formattedView = views.substring(0, 2) + "," + views.substring(2, 5);
                break;
            case 6:
                formattedView = views.substring(0, 3) + "," + views.substring(3, 6);
                break;
            case 7:
                formattedView = views.substring(0, 1) + "," + views.substring(1, 4) + "," + views.substring(4, 7);
                break;
            case 8:
                formattedView = views.substring(0, 2) + "," + views.substring(2, 5) + "," + views.substring(5, 8);
                break;
            case 9:
                formattedView = views.substring(0, 3) + "," + views.substring(3, 6) + "," + views.substring(6, 9);
                break;
            case 10:
                formattedView = views.substring(0, 1) + "," + views.substring(1, 4) + "," + views.substring(4, 7) + "," + views.substring(7, 10);
                break;
            case 11:
                formattedView = views.substring(0, 2) + "," + views.substring(2, 5) + "," + views.substring(5, 8) + "," + views.substring(8, 11);
                break;
            case 12:
                formattedView = views.substring(0, 3) + "," + views.substring(3, 6) + "," + views.substring(6, 9) + "," + views.substring(9, 12);
                break;
            case 13:
                formattedView = views.substring(0, 1) + "," + views.substring(1, 4) + "," + views.substring(4, 7) + "," + views.substring(7, 10) + "," + views.substring(10, 13);
                break;
            case 14:
                formattedView = views.substring(0, 2) + "," + views.substring(2, 5) + "," + views.substring(5, 8) + "," + views.substring(8, 11) + "," + views.substring(11, 14);
                break;
            case 15:
                formattedView = views.substring(0, 3) + "," + views.substring(3, 6) + "," + views.substring(6, 9) + "," + views.substring(9, 12) + "," + views.substring(12, 15);
                break;
            default:
        }

        // Two spaces separate the number from the label, as in "1,234,567  Views".
        viewsText.setText(formattedView + "  Views");
    }

    private void setupAnalytics() {
        // The cast requires the app's Application class to be AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        Intent intent = getIntent();
        if (intent != null) {
            // Index 2 is the same entry that onCreate shows as the post title.
            transferData = intent.getStringArrayExtra("DATA_TRANSFER");
            Log.d("YouTubeActivity", "getAnalyticsTracer: tmp " + transferData[2]);
        }
        // A screen view is sent only when that title is present, under the name "YP - " followed
        // by the title.
        if (transferData[2] != null) {
            tracker.setScreenName("YP - " + transferData[2]);
            Log.d("YouTubeActivity", "getAnalyticsTracer: tmp " + transferData[2]);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_base);
        // Ads are initialised before any InterstitialAd below is created or loaded.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        setupAnalytics();

        searchButton = findViewById(R.id.search_youtubePlayer_button);

        firstAd = new InterstitialAd(this);
        secondAd = new InterstitialAd(this);

        firstAd.setAdUnitId(getString(R.string.youtube_InterstitialAd));
        firstAdRequest = new AdRequest.Builder().build();
        // The first ad starts loading now so that it can be ready when firstAdTask shows it.
        firstAd.loadAd(firstAdRequest);

        handler = new Handler();

        firstAdTask = new Runnable() {
            @Override
            public void run() {
                firstAd.show();
            }
        };

        secondAdTask = new Runnable() {
            @Override
            public void run() {
                secondAd.show();
            }
        };

        apiKey = getString(R.string.yapi);
        feedUrl = getString(R.string.yp);

        feedTask = new Runnable() {
            @Override
            public void run() {
                loadFeed();
            }
        };

        delayedAdTask = new Runnable() {
            @Override
            public void run() {
                secondAd.setAdUnitId(getString(R.string.youtube_InterstitialAd));
                secondAdRequest = new AdRequest.Builder().build();
                secondAd.loadAd(secondAdRequest);
            }
        };

        // Timeline from creation: feed load at 2 s, second ad request at 30 s, first ad shown at
        // 80 s and second ad shown at 280 s. The second ad's unit id is set only in delayedAdTask,
        // so that task has to run before secondAdTask.
        handler.postDelayed(firstAdTask, 80000);
        handler.postDelayed(secondAdTask, 280000);
        handler.postDelayed(delayedAdTask, 30000);
        handler.postDelayed(feedTask, 2000);

        playerView = findViewById(R.id.youtubePlayerView);
        // Initialising the player reports back through onInitializationSuccess or
        // onInitializationFailure below.
        playerView.initialize(apiKey, this);

        recyclerView = findViewById(R.id.youtube_recyclerView);
        postTitle = findViewById(R.id.youtube_postTitle);
        categoryImage = findViewById(R.id.youtube_categoryImage);
        categoryLayout = findViewById(R.id.youtube_category_frameLayout);
        categoryTitle = findViewById(R.id.youtube_categoryTitle);
        privacyText = findViewById(R.id.privacy_policy_text);
        contactText = findViewById(R.id.contact_us_text);
        viewsText = findViewById(R.id.video_views);
        progressBar = findViewById(R.id.youtube_ProgressBar);

        Intent intent = getIntent();
        if (intent != null) {
            transferData = intent.getStringArrayExtra("DATA_TRANSFER");
            // Index 6 is the video id and index 4 the channel id; the feed URL becomes the
            // resource value, then the channel id, then "&v=" and the video id.
            videoId = transferData[6];
            channelId = transferData[4];
            feedUrl = feedUrl + channelId + "&v=" + videoId;
        }

        // Index 2 fills the post title and index 1 the category title.
        postTitle.setText(transferData[2]);
        categoryTitle.setText(transferData[1]);

        // Index 0 names the category image. If it matches a drawable in this package, that
        // drawable is used; otherwise Glide loads it, centre-cropped at 0.3 thumbnail size, with
        // one placeholder while loading and another on error.
        int imageReference = getResources().getIdentifier(transferData[0], "drawable", "com.cylerio.updates");
        if (imageReference != 0) {
            categoryImage.setImageResource(imageReference);
        } else {
            Glide.with(this)
                    .load(transferData[0])
                    .centerCrop()
                    .thumbnail(0.3f)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder_photo)
                    .into(categoryImage);

        }

        View.OnClickListener categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeActivity.this, CategoryHomePostObject.class);
                // The whole received array is passed on unchanged to the category screen.
                intent.putExtra("DATA_TRANSFER", transferData);
                startActivity(intent);
            }
        };

        categoryLayout.setOnClickListener(categoryClickListener);
        categoryTitle.setOnClickListener(categoryClickListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(this, new ArrayList<FeedItem>());
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list scrolls with its enclosing scrolling layout instead
        // of on its own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        tryAgainButton = findViewById(R.id.tryAgainButton_youtube);
        tryAgainLayout = findViewById(R.id.tryAgainLayout_youtube);
        // Hidden until a feed load fails.
        tryAgainLayout.setVisibility(View.GONE);

        View.OnClickListener tryAgainListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainButton.setText(getString(R.string.connecting));
                // A retry fetches at once, without the 2 s delay used at start.
                loadFeed();
            }
        };

        tryAgainButton.setOnClickListener(tryAgainListener);
        tryAgainLayout.setOnClickListener(tryAgainListener);

        // An activity created in landscape goes full screen at once; later rotations are handled
        // in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/cricket_updates_contact/"));
                startActivity(intent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/cricket_updates_privacy_policy/"));
                startActivity(intent);
            }
        });
    }

    /**
     * Only the end of a video is acted on: it shows the first interstitial, the same ad
     * firstAdTask shows at 80 s.
     */
    YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            firstAd.show();
        }

        @Override
        public void onLoaded(String videoId) {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    private void loadFeed() {
        new FeedTask(this).execute(feedUrl);
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows the player library's dialog with request code 1; any other
        // error shows its description in a long toast.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format("error occurred while initializing YouTube player (%1$s)", result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        // The listener is set before the video loads so that the end of this video is caught.
        player.setPlayerStateChangeListener(playerStateChangeListener);

        // When restored is true the player resumes its earlier video, and loading it again would
        // restart it.
        if (!restored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onFeedLoaded(List<FeedItem> items, DownloadStatus status, String viewCount, String updateMessage, String customMessage, String updateFlag, String alertFlag) {
        // Success needs both a list and OK status; otherwise the retry panel appears and its
        // button text is reset.
        if (items != null && status == DownloadStatus.OK) {
            progressBar.setVisibility(View.GONE);
            adapter.replaceItems(items);
            // The view count arrives as a string; the literal "null", matched case-insensitively,
            // hides the count instead of formatting it.
            if (!viewCount.equalsIgnoreCase("null")) {
                formatViewCount(viewCount);
                Log.d("YouTubeActivity", "mmmmmm -   " + viewCount);
            } else {
                viewsText.setVisibility(View.GONE);
            }
            tryAgainLayout.setVisibility(View.GONE);
        } else {
            tryAgainLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setText(getString(R.string.try_again));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape the search button is hidden, and in portrait it is shown without full screen.
            searchButton.hide();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            searchButton.show();
        }
    }

    @Override
    protected void onStop() {
        // Removing all four posts keeps pending ads and the feed load from firing while the
        // activity is not visible; onRestart reposts only the feed load, so cancelled ads are not
        // shown later.
        handler.removeCallbacks(firstAdTask);
        handler.removeCallbacks(secondAdTask);
        handler.removeCallbacks(feedTask);
        handler.removeCallbacks(delayedAdTask);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop drops a feed load that has not run yet; while the spinner shows, none has
        // finished, so the load is posted again.
        if (progressBar.getVisibility() == View.VISIBLE) {
            handler.postDelayed(feedTask, 2000);
        }
    }
}
