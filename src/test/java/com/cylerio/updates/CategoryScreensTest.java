/*
 * Robolectric tests that walk the category screens against the stub feed server: the category tab
 * of MainActivity, a category's sub-categories in CategorySubHome, a sub-category's posts in
 * CategoryHomeCategoryObject, and SearchCategoryActivity. Each step taps a row with tap(), checks
 * which screen the started intent targets, and builds that screen from the same intent with
 * open(), so screens are chained the way a user reaches them. The static helpers root, tap, open,
 * restored and search are shared with PostScreensTest. Tests that stop the server start it again
 * before the steps that need it.
 */
package com.cylerio.updates;

import static com.cylerio.updates.FeedServer.waitFor;
import static com.cylerio.updates.FeedTabsTest.count;
import static com.cylerio.updates.FeedTabsTest.later;
import static com.cylerio.updates.FeedTabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /**
     * Runs before every test; start() returns at once when the feed address already answers, so a
     * server launched by an earlier test is reused.
     */
    @Before
    public void startServer() {
        FeedServer.start();
    }

    /**
     * The window's decor view, used as the root for count() and text() because the lists sit
     * inside fragments and layouts below it.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the row at this position of the list and returns the intent the tap started. */
    static Intent tap(Activity activity, int recyclerId, int position, int viewId) {
        // Runs 20 ms of main-looper work so the list lays out its rows;
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, and the next
        // line would then throw.
        later(20);
        RecyclerView list = activity.findViewById(recyclerId);
        // A viewId of 0 clicks the whole row; any other id clicks that child view of the row.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // The intent the click asked to start, as the shadow recorded it, or null if the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once when the tap led to a different screen, instead of building the wrong
        // activity from that intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen anew from its saved state, with new view models, as after the process was killed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T restored(T activity) {
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);
        // setup(saved) hands the bundle to the new instance's create and restore calls; because
        // this is a new controller, nothing the first instance retained reaches the second.
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView it meets, or null when
     * there is none, in which case search() throws.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Submits a query in the action bar's search view. */
    static void search(Activity activity, String query) {
        later(20);
        // Passing true submits the query, as pressing the search key would, rather than only
        // typing it.
        searchView(root(activity)).setQuery(query, true);
    }

    /**
     * Opens MainActivity, waits for its three top categories, and taps the first, Cricket,
     * returning the intent for its sub-category screen.
     */
    private static Intent tapCricket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(root(main), R.id.category_recyclerView) == 3);
        return tap(main, R.id.category_recyclerView, 0, 0);
    }

    @Test
    public void categoryTabListsTheTopCategoriesAndOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(root(main), R.id.category_recyclerView) == 3);
        assertEquals("Cricket", text(root(main), R.id.category_recyclerView, 0, R.id.category_categoryName));
        assertEquals("World", text(root(main), R.id.category_recyclerView, 2, R.id.category_categoryName));
        RecyclerView list = main.findViewById(R.id.category_recyclerView);
        ImageView bundled = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_categoryImage);
        // A drawable created from a resource id shows that this row's image came from a bundled
        // drawable, not a download.
        assertEquals(R.drawable.trending_icon, shadowOf(bundled.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.search_category_button).performClick();
        assertEquals(SearchCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCategoryOpensItsSubCategoriesAndASubCategoryItsPosts() {
        // The Cricket intent opens a screen titled with the category's name that lists its two
        // sub-categories.
        CategorySubHome sub = open(CategorySubHome.class, tapCricket());
        assertEquals("Cricket", sub.getTitle().toString());
        waitFor(() -> count(root(sub), R.id.category_sub_recyclerView) == 2);
        assertEquals("Test Matches", text(root(sub), R.id.category_sub_recyclerView, 0, R.id.category_categoryName));

        // Row 1, T20, opens the posts screen, whose title and first post both name T20.
        CategoryHomeCategoryObject posts = open(CategoryHomeCategoryObject.class, tap(sub, R.id.category_sub_recyclerView, 1, 0));
        assertEquals("T20", posts.getTitle().toString());
        waitFor(() -> count(root(posts), R.id.category_home_recyclerView) == 3);
        assertEquals("Last over thriller in the T20 #2", text(root(posts), R.id.category_home_recyclerView, 0, R.id.postTitle));
        ImageView thumbnail = posts.findViewById(R.id.category_home_thumbnail);
        // Waits until the header image is a bitmap not created from the placeholder resource, that
        // is, until a downloaded thumbnail has been set.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_photo);

        sub.findViewById(R.id.search_categorysub_button).performClick();
        assertEquals(SearchCategoryActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDataKeyWithoutSlashAsksForEmptyDbAndTb() {
        // The four strings follow the order CategoryAdapter hands on: id, thumbnail, name and data
        // key; the key "plain" has no slash to split into db and tb.
        Intent intent = new Intent().setClassName("com.cylerio.updates", CategoryHomeCategoryObject.class.getName())
                .putExtra("DATA_TRANSFER", new String[] {"9", "placeholder_photo", "Plain", "plain"});
        CategoryHomeCategoryObject posts = open(CategoryHomeCategoryObject.class, intent);
        ImageView thumbnail = posts.findViewById(R.id.category_home_thumbnail);
        assertEquals(R.drawable.placeholder_photo, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        // An empty answer must end the loading spinner with no rows while the try-again layout
        // stays hidden, so it is not shown as a failure.
        waitFor(() -> posts.findViewById(R.id.categoryHomeProgressBar).getVisibility() == View.GONE);
        assertEquals(0, count(root(posts), R.id.category_home_recyclerView));
        assertEquals(View.GONE, posts.findViewById(R.id.tryAgainLayout_categoryHome).getVisibility());
    }

    @Test
    public void categorySearchListsWhatTheServerFindsAndKeepsTheSameQuery() {
        ActivityController<SearchCategoryActivity> controller = Robolectric.buildActivity(SearchCategoryActivity.class).setup();
        SearchCategoryActivity activity = controller.get();
        search(activity, "foot");
        waitFor(() -> count(root(activity), R.id.search_category_recyclerView) == 3);
        assertEquals("Football", text(root(activity), R.id.search_category_recyclerView, 0, R.id.category_categoryName));

        // With the server gone, resubmitting the query already shown must leave its three rows
        // visible after 100 ms, though any fetch would fail.
        FeedServer.stop();
        search(activity, "foot");
        later(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_category_recyclerView).getVisibility());
        assertEquals(3, count(root(activity), R.id.search_category_recyclerView));
        // A new query while the server is down only has to stop the progress bar; the server then
        // comes back before the tap, since the opened screen fetches its posts.
        search(activity, "cup");
        waitFor(() -> activity.findViewById(R.id.search_category_ProgressBar).getVisibility() == View.GONE);
        FeedServer.start();

        // Row 1 of the list opens the posts screen of Premier League.
        CategoryHomeCategoryObject posts = open(CategoryHomeCategoryObject.class,
                tap(activity, R.id.search_category_recyclerView, 1, 0));
        assertEquals("Premier League", posts.getTitle().toString());

        search(activity, "zzz");
        // A query the server finds nothing for empties the list.
        waitFor(() -> count(root(activity), R.id.search_category_recyclerView) == 0);
    }

    @Test
    public void rotationKeepsTheSubCategoriesWithoutFetchingAgain() {
        // Built on a controller of its own so recreate() can be called on it.
        ActivityController<CategorySubHome> controller = Robolectric.buildActivity(CategorySubHome.class, tapCricket()).setup();
        waitFor(() -> count(root(controller.get()), R.id.category_sub_recyclerView) == 2);
        // Stopping the server first means the rows after recreate() can only come from state kept
        // across it: recreate() carries view models over as a configuration change does, so no
        // fetch starts and the progress bar stays hidden.
        FeedServer.stop();
        controller.recreate();
        later(100);
        assertEquals(2, count(root(controller.get()), R.id.category_sub_recyclerView));
        assertEquals(View.GONE, controller.get().findViewById(R.id.subCategoryProgressBar).getVisibility());
        FeedServer.start();
    }

    @Test
    public void restoredCategoryScreensWhoseDataIsGoneLoadAgain() {
        CategorySubHome sub = open(CategorySubHome.class, tapCricket());
        waitFor(() -> count(root(sub), R.id.category_sub_recyclerView) == 2);
        // restored() gives the screen none of the old view models, so its two rows must come from
        // a fresh fetch from the running server.
        CategorySubHome subAgain = restored(sub);
        waitFor(() -> count(root(subAgain), R.id.category_sub_recyclerView) == 2);

        // The tap goes to the first sub screen, which is still built and laid out.
        CategoryHomeCategoryObject posts = open(CategoryHomeCategoryObject.class, tap(sub, R.id.category_sub_recyclerView, 1, 0));
        waitFor(() -> count(root(posts), R.id.category_home_recyclerView) == 3);
        CategoryHomeCategoryObject postsAgain = restored(posts);
        waitFor(() -> count(root(postsAgain), R.id.category_home_recyclerView) == 3);
    }
}
