/*
 * Robolectric tests of MainActivity's five feed lists (live, home, top, category and series)
 * against the stub feed server: first pages, paging on scroll, pull-to-refresh, try-again layouts
 * while the server is down, rotation and restore. Progress is read from the lists' adapters, from
 * the visibility of progress bars and try-again layouts, and from messages logged under the
 * Analytics and Ads tags. The static helpers count, text, later, logged and announced are also
 * used by CategoryScreensTest and PostScreensTest.
 */
package com.cylerio.updates;

import static com.cylerio.updates.CategoryScreensTest.restored;
import static com.cylerio.updates.FeedServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {
    /**
     * Kept so a test can recreate or restore the same activity after startMain().
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() {
        FeedServer.start();
    }

    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The adapter's item count, which includes rows not laid out on screen; this is the number the
     * tests compare with page sizes.
     */
    static int count(View root, int recyclerId) {
        return ((RecyclerView) root.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    static String text(View root, int recyclerId, int position, int textId) {
        // Lays the rows out first, since the view holder of a row not yet laid out is null.
        later(20);
        RecyclerView list = root.findViewById(recyclerId);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Runs the main-looper tasks that fall due within the next millis of the simulated clock, such
     * as delayed posts; it does not wait for background threads, so it suits timers rather than
     * network loads.
     */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean logged(String tag, String text) {
        // Searches what ShadowLog captured under this tag for a message containing the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Counts the rows that the adapter tells its list of from now on, to check against the rows it holds. */
    static int[] announced(RecyclerView list) {
        // A one-element array, so the observer below can change the count it captured; it starts
        // at the count the adapter holds now.
        int[] rows = {list.getAdapter().getItemCount()};
        // Only range insertions and removals are tallied, so the tally matches the adapter's count
        // only when every change was announced that way; a change reported through onChanged alone
        // leaves it behind. For example, 15 rows and a page of 5 inserted give 20.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    /** Asserts that the feed in this list shows its first page, and its next one once scrolled to the end. */
    private void assertPaged(View root, int recyclerId, int firstTitle, int total) {
        waitFor(() -> count(root, recyclerId) >= 15);
        assertTrue(text(root, recyclerId, 0, R.id.postTitle).endsWith("#" + firstTitle));
        RecyclerView list = root.findViewById(recyclerId);
        int[] rows = announced(list);
        // After a second of simulated time the list must still hold exactly 15 rows: no further
        // page loads until it is scrolled.
        later(1000);
        assertEquals(15, count(root, recyclerId));
        // Showing row 14, the last of the first page, brings the next page; the live feed then
        // grows to 20 rows and the home feed to 16.
        list.scrollToPosition(14);
        later(1020);
        assertEquals(total, count(root, recyclerId));
        // The announced tally must agree, so the new rows were reported as inserted, with any
        // loading row inserted and removed on the way cancelling out.
        assertEquals(total, rows[0]);
        // Back to the top so row 0 is laid out for the text() calls that follow.
        list.scrollToPosition(0);
    }

    /** Whether every tab of this window lists its whole first page. */
    private static boolean allTabsLoaded(View root) {
        // First page sizes of each list: at least 15 for live and home, 8 top posts, 3 categories,
        // 6 series posts.
        return count(root, R.id.recycler_live) >= 15 && count(root, R.id.recycler_main) >= 15
                && count(root, R.id.recycler_top) == 8 && count(root, R.id.category_recyclerView) == 3
                && count(root, R.id.recycler_series) == 6;
    }

    private Intent searchOpened(MainActivity activity, int buttonId) {
        // Clicks the tab's search button and returns the intent it started.
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void liveFeedPagesRefreshesAndOpensSearch() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        assertPaged(root, R.id.recycler_live, 1, 20);
        assertEquals(View.GONE, activity.findViewById(R.id.liveFeed_ProgressBar).getVisibility());
        // The date reads as two digits, a word, "  -  ", then a count of hours or days followed by
        // "ago".
        assertTrue(text(root, R.id.recycler_live, 0, R.id.postDate).matches("\\d\\d \\w+  -  \\d+ (Hours|Days?) ago"));
        RecyclerView list = activity.findViewById(R.id.recycler_live);
        ImageView bundled = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryImage);
        // Created from the category_icon resource, so this row's category image is bundled rather
        // than downloaded.
        assertEquals(R.drawable.category_icon, shadowOf(bundled.getDrawable()).getCreatedFromResId());
        // Description visibility follows each post: row 0 shows it and row 3 hides it, which needs
        // row 3 scrolled into layout first.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postDescription).getVisibility());
        list.scrollToPosition(3);
        later(20);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.postDescription).getVisibility());
        assertTrue(logged("Analytics", "Live Feed"));
        assertTrue(logged("Ads", "banner loadAd"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.liveFeed_swipe);
        // The live fragment is taken as the first fragment the manager holds.
        LiveFragment live = (LiveFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Calls the refresh listener directly instead of a swipe gesture; the spinner must be on
        // at once and off once the reload ends, with the first page back.
        live.onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(count(root, R.id.recycler_live) >= 15);

        assertEquals(SearchActivity.class.getName(), searchOpened(activity, R.id.search_liveFeed_button).getComponent().getClassName());
    }

    @Test
    public void homeFeedShowsTheUpdateNoticeAndTheInterstitialAfterTwelveSeconds() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        assertPaged(root, R.id.recycler_main, 1, 16);
        TextView notice = activity.findViewById(R.id.updateMessage);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("A new version of the app is available", notice.getText().toString());

        // assertPaged has already run the clock for about two seconds, so 11 seconds more pass the
        // twelve-second mark after which the home interstitial is shown, and not before.
        assertFalse(logged("Ads", "interstitial show stub-interstitial-home"));
        later(11000);
        assertTrue(logged("Ads", "interstitial show stub-interstitial-home"));
        assertEquals(SearchActivity.class.getName(), searchOpened(activity, R.id.search_floating_button).getComponent().getClassName());
    }

    @Test
    public void topVideosFeedListsItsPostsAndOpensSearch() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.recycler_top) == 8);
        assertTrue(text(root, R.id.recycler_top, 0, R.id.postTitle).endsWith("#3"));
        assertTrue(logged("Analytics", "screenview"));
        assertEquals(SearchActivity.class.getName(), searchOpened(activity, R.id.search_trending_button).getComponent().getClassName());
    }

    @Test
    public void worldWideFeedListsItsPostsAndOpensWorldWideSearch() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.recycler_series) == 6);
        assertTrue(text(root, R.id.recycler_series, 0, R.id.postTitle).startsWith("Monsoon"));
        assertEquals(SearchActivityWorldWide.class.getName(),
                searchOpened(activity, R.id.search_series_button).getComponent().getClassName());
    }

    @Test
    public void aFeedThatFailsOffersTryAgainAndLoadsOnceTheServerAnswers() {
        // Stopped before the activity exists, so the first live load fails and its try-again
        // layout appears.
        FeedServer.stop();
        MainActivity activity = startMain();
        View retry = activity.findViewById(R.id.tryAgainLayout_liveFeed);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        FeedServer.start();
        Button button = activity.findViewById(R.id.tryAgainButton_liveFeed);
        // The button shows "Connecting…" as soon as it is clicked, and the layout hides once the
        // retried load brings the first page.
        button.performClick();
        assertEquals("Connecting…", button.getText().toString());
        waitFor(() -> retry.getVisibility() == View.GONE);
        assertTrue(count(activity.getWindow().getDecorView(), R.id.recycler_live) >= 15);
    }

    @Test
    public void aFailedRefreshStopsSpinningAndTryAgainFetchesOnceTheServerAnswers() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> allTabsLoaded(root));
        FeedServer.stop();
        // Per tab: swipe layout, try-again layout, try-again button and progress bar ids.
        int[][] tabs = {{R.id.liveFeed_swipe, R.id.tryAgainLayout_liveFeed, R.id.tryAgainButton_liveFeed, R.id.liveFeed_ProgressBar},
                {R.id.home_feed_swipe, R.id.tryAgainLayout_home, R.id.tryAgainButton_home, R.id.homeFeed_ProgressBar},
                {R.id.top_feed_swipe, R.id.tryAgainLayout_topFeed, R.id.tryAgainButton_topFeed, R.id.feedTop_ProgressBar},
                {R.id.category_feed_swipe, R.id.tryAgainLayout_category, R.id.tryAgainButton_category, R.id.feedCategory_ProgressBar},
                {R.id.tv_series_swipe, R.id.tryAgainLayout_news, R.id.tryAgainButton_news, R.id.feedSeries_ProgressBar}};
        for (int[] tab : tabs) {
            // Refreshes the fragment whose view holds this tab's swipe layout; each such fragment
            // must implement the refresh listener, or the cast throws.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getView() != null && fragment.getView().findViewById(tab[0]) != null) {
                    ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                }
            }
            SwipeRefreshLayout swipe = activity.findViewById(tab[0]);
            View retry = activity.findViewById(tab[1]);
            Button button = activity.findViewById(tab[2]);
            // A failed refresh must stop the spinner, show try-again and hide the progress bar; a
            // failed retry then puts the button back to "Try again".
            waitFor(() -> retry.getVisibility() == View.VISIBLE && !swipe.isRefreshing());
            assertEquals(View.GONE, activity.findViewById(tab[3]).getVisibility());
            button.performClick();
            assertEquals("Connecting…", button.getText().toString());
            waitFor(() -> button.getText().toString().equals("Try again"));
        }
        FeedServer.start();
        for (int[] tab : tabs) {
            View retry = activity.findViewById(tab[1]);
            // Clicks the try-again layout itself, not its button, which also retries; with the
            // server back each layout hides once its tab loads.
            retry.performClick();
            waitFor(() -> retry.getVisibility() == View.GONE);
        }
    }

    @Test
    public void aRestoredAppWhoseDataIsGoneLoadsEveryTabAgain() {
        View root = startMain().getWindow().getDecorView();
        // Waits for the series and category lists, then rebuilds the activity from saved state
        // alone; every tab must fetch its first page again.
        waitFor(() -> count(root, R.id.recycler_series) == 6 && count(root, R.id.category_recyclerView) == 3);
        View again = restored(controller.get()).getWindow().getDecorView();
        waitFor(() -> allTabsLoaded(again));
    }

    @Test
    public void rotationKeepsTheShownItemsWithoutFetchingAgain() {
        startMain();
        waitFor(() -> count(controller.get().getWindow().getDecorView(), R.id.recycler_series) == 6);
        // The server is down during recreate(), so the six rows, the hidden try-again layout and
        // the hidden progress bar all show that kept state was used with no fetch.
        FeedServer.stop();
        controller.recreate();
        MainActivity activity = controller.get();
        later(100);
        assertEquals(6, count(activity.getWindow().getDecorView(), R.id.recycler_series));
        assertEquals(View.GONE, activity.findViewById(R.id.tryAgainLayout_news).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feedSeries_ProgressBar).getVisibility());
        FeedServer.start();
    }
}
