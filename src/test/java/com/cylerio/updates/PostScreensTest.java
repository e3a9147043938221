/*
 * Robolectric tests of the screens reached from a post and from post search: YouTubeActivity with
 * its related videos and view count, CategoryHomePostObject opened from a post's header, and the
 * two post searches, SearchActivity and SearchActivityWorldWide. Each screen is built from the
 * intent that a tap actually started, through the helpers of CategoryScreensTest and FeedTabsTest.
 * Ad and loading timers run on the simulated clock through later(), while network loads are
 * awaited with waitFor().
 */
package com.cylerio.updates;

import static com.cylerio.updates.CategoryScreensTest.open;
import static com.cylerio.updates.CategoryScreensTest.restored;
import static com.cylerio.updates.CategoryScreensTest.root;
import static com.cylerio.updates.CategoryScreensTest.search;
import static com.cylerio.updates.CategoryScreensTest.tap;
import static com.cylerio.updates.FeedServer.waitFor;
import static com.cylerio.updates.FeedTabsTest.announced;
import static com.cylerio.updates.FeedTabsTest.count;
import static com.cylerio.updates.FeedTabsTest.later;
import static com.cylerio.updates.FeedTabsTest.logged;
import static com.cylerio.updates.FeedTabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {

    @Before
    public void startServer() {
        FeedServer.start();
    }

    /** Taps a view of the second post of the Live tab (post #2, T20, video02). */
    private static Intent tapLivePost(int viewId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(root(main), R.id.recycler_live) >= 15);
        // Row 1 is the second post; viewId chooses which part of the row is tapped, such as the
        // image or the category name.
        return tap(main, R.id.recycler_live, 1, viewId);
    }

    /**
     * Fails when the intent targets another screen, then builds the player from it.
     */
    private static ActivityController<YouTubeActivity> watch(Intent intent) {
        assertEquals(YouTubeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YouTubeActivity.class, intent).setup();
    }

    private static String shown(Activity activity, int textId) {
        return ((TextView) activity.findViewById(textId)).getText().toString();
    }

    @Test
    public void aPostImageOpensItsVideoWithRelatedVideosAndViewCount() {
        ActivityController<YouTubeActivity> controller = watch(tapLivePost(R.id.postImage));
        YouTubeActivity video = controller.get();
        later(20);
        // The player view is read as text and holds the post's video id.
        assertEquals("video02", shown(video, R.id.youtubePlayerView));
        assertEquals("Last over thriller in the T20 #2", shown(video, R.id.youtube_postTitle));
        assertEquals("T20", shown(video, R.id.youtube_categoryTitle));
        assertTrue(logged("Analytics", "YP - Last over thriller in the T20 #2"));

        later(2000);
        // Two related posts are listed, the first #10, and the count gets a thousands separator
        // and two spaces before "Views".
        waitFor(() -> count(root(video), R.id.youtube_recyclerView) == 2);
        assertEquals("Last over thriller in the T20 #10", text(root(video), R.id.youtube_recyclerView, 0, R.id.youtube_title));
        assertEquals("12,302  Views", shown(video, R.id.video_views));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_views).getVisibility());

        // Tapping a related video finishes the current player and starts a new one on video10.
        ActivityController<YouTubeActivity> related = watch(tap(video, R.id.youtube_recyclerView, 0, R.id.youtube_videoLayout));
        assertTrue(video.isFinishing());
        later(20);
        assertEquals("video10", shown(related.get(), R.id.youtubePlayerView));

        video.findViewById(R.id.search_youtubePlayer_button).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // The category header opens the posts screen of the playing post's category.
        video.findViewById(R.id.youtube_category_frameLayout).performClick();
        CategoryHomePostObject category = open(CategoryHomePostObject.class, shadowOf(video).getNextStartedActivity());
        assertEquals("T20", category.getTitle().toString());
    }

    @Test
    public void viewCountsGetThousandsSeparatorsAndAVideoWithoutACountHidesThem() {
        YouTubeActivity video = watch(tapLivePost(R.id.postImage)).get();
        String[][] counts = {{"123", "123  Views"}, {"1234", "1,234  Views"}, {"12345678", "12,345,678  Views"},
                {"123456789012345", "123,456,789,012,345  Views"}};
        for (String[] count : counts) {
            // Calls the feed listener directly with an empty list and only a view count;
            // 123456789012345 lies beyond int range yet is still grouped, so the count is not
            // handled as an int.
            video.onFeedLoaded(new ArrayList<FeedItem>(), DownloadStatus.OK, count[0], null, null, null, null);
            assertEquals(count[1], shown(video, R.id.video_views));
        }
        // video07 (post #7, the first "squad" result) has no view count, though the other videos
        // of its channel have one
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(results, "squad");
        waitFor(() -> count(root(results), R.id.search_recyclerView) == 3);
        // Row 0 of the squad results is post #7; after its related list loads, its view count line
        // is hidden.
        YouTubeActivity uncounted = watch(tap(results, R.id.search_recyclerView, 0, R.id.postImage)).get();
        later(2000);
        waitFor(() -> count(root(uncounted), R.id.youtube_recyclerView) == 2);
        assertEquals(View.GONE, uncounted.findViewById(R.id.video_views).getVisibility());
    }

    @Test
    public void contactAndPrivacyLinksOpenTheirOwnAddresses() {
        YouTubeActivity video = watch(tapLivePost(R.id.postImage)).get();
        video.findViewById(R.id.contact_us_text).performClick();
        // Each link starts an intent whose data address contains its own path word.
        assertTrue(shadowOf(video).getNextStartedActivity().getDataString().contains("contact"));
        video.findViewById(R.id.privacy_policy_text).performClick();
        assertTrue(shadowOf(video).getNextStartedActivity().getDataString().contains("privacy_policy"));
    }

    @Test
    public void landscapeIsFullScreenWithoutSearchAndStoppingDropsTheAdTimers() {
        ActivityController<YouTubeActivity> controller = watch(tapLivePost(R.id.postImage));
        YouTubeActivity video = controller.get();
        View search = video.findViewById(R.id.search_youtubePlayer_button);
        // Switching the qualifiers and calling configurationChange() turns the player in place: in
        // landscape the window is full screen and the search button is hidden, and back in
        // portrait it is shown again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        later(1000);
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(search.isShown());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        later(1000);
        assertTrue(search.isShown());

        // The log is cleared so only later messages count; five simulated minutes after stopping,
        // no video interstitial may be logged, so stopping must drop its timers.
        ShadowLog.clear();
        controller.pause().stop();
        later(300000);
        assertFalse(logged("Ads", "stub-interstitial-video"));
    }

    @Test
    public void aPostHeaderOpensThePostsOfItsCategory() {
        // Tapping the row's category name opens CategoryHomePostObject for T20, whose three posts
        // load again when it is restored from saved state alone.
        CategoryHomePostObject category = open(CategoryHomePostObject.class, tapLivePost(R.id.categoryName));
        assertEquals("T20", category.getTitle().toString());
        waitFor(() -> count(root(category), R.id.category_home_recyclerView) == 3);
        assertEquals("Last over thriller in the T20 #2", text(root(category), R.id.category_home_recyclerView, 0, R.id.postTitle));
        CategoryHomePostObject again = restored(category);
        waitFor(() -> count(root(again), R.id.category_home_recyclerView) == 3);
    }

    /**
     * Runs one search screen through paging and failure: for SearchActivity and "story", 15 rows
     * come first and scrolling to row 14 brings the total to 18; SearchActivityWorldWide with 6
     * and 6 has only one page, so scrolling adds nothing.
     */
    private static void assertSearchFinds(Class<? extends Activity> screen, String query, int firstPage, int total) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        // a result that fits on one page must not keep the next, longer one from paging
        search(activity, "summit");
        // Three summit results, then a second of simulated time so that search settles before the
        // paged query.
        waitFor(() -> count(root(activity), R.id.search_recyclerView) == 3);
        later(1000);
        search(activity, query);
        waitFor(() -> count(root(activity), R.id.search_recyclerView) >= firstPage);
        RecyclerView list = activity.findViewById(R.id.search_recyclerView);
        int[] rows = announced(list);
        // Shows the last row of the first page, the point at which the next page is asked for.
        list.scrollToPosition(firstPage - 1);
        later(20);
        // the first page, and the progress row once paging has begun
        assertTrue(count(root(activity), R.id.search_recyclerView) <= firstPage + 1);
        later(1000);
        // After a second the whole result is listed, and the tally of announced insertions matches
        // it.
        assertEquals(total, count(root(activity), R.id.search_recyclerView));
        assertEquals(total, rows[0]);

        // With the server down, resubmitting the same query keeps the rows visible and unchanged;
        // a different query only has to end the progress bar.
        FeedServer.stop();
        search(activity, query);
        later(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_recyclerView).getVisibility());
        assertEquals(total, count(root(activity), R.id.search_recyclerView));
        search(activity, "summit");
        waitFor(() -> activity.findViewById(R.id.search_ProgressBar).getVisibility() == View.GONE);
        FeedServer.start();

        search(activity, "zzz");
        // A query with no hits empties the list.
        waitFor(() -> count(root(activity), R.id.search_recyclerView) == 0);
    }

    @Test
    public void postSearchListsWhatTheServerFindsFifteenAPage() {
        assertSearchFinds(SearchActivity.class, "story", 15, 18);
    }

    @Test
    public void worldWideSearchListsOnlyWorldWidePosts() {
        assertSearchFinds(SearchActivityWorldWide.class, "story", 6, 6);
    }
}
