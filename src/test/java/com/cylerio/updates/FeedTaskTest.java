/*
 * Tests FeedTask and CategoriesTask on bodies served by a short-lived local HttpServer, calling
 * doInBackground and onPostExecute directly on the test thread instead of running the AsyncTask.
 * feedOfAges builds a feed whose posts differ only in their dates, so the time-ago phrases
 * FeedTask produces can be checked one by one.
 */
package com.cylerio.updates;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTaskTest {
    /**
     * Written as every post's "epoc", and each date is NOW minus an age, so the expected phrases
     * hold only if ages are measured against epoc rather than the device clock.
     */
    private static final int NOW = 1800000000;

    /** Serves one feed whose posts are the given ages in seconds ("" for a post with no date). */
    private static List<FeedItem> feedOfAges(String... ages) throws Exception {
        JSONArray feed = new JSONArray();
        for (String age : ages) {
            // Ids run 0, 1, 2 as feed.length() grows; an empty age gives an empty date instead of
            // a number.
            feed.put(new JSONObject().put("id", feed.length()).put("category_image", "").put("category_name", "")
                    .put("title", "").put("epoc", String.valueOf(NOW))
                    .put("date", age.isEmpty() ? "" : String.valueOf(NOW - Integer.parseInt(age)))
                    .put("description", "").put("description_image", "").put("category_thumbnail", "")
                    .put("category_identifier", "").put("video_id", "").put("video_views", "null"));
        }
        JSONObject settings = new JSONObject().put("updateMessage", "").put("customMessage", "")
                .put("isUpdateMessage", "").put("isAlert", "");
        String body = new JSONObject().put("feed", feed).put("settings", new JSONArray().put(settings)).toString();
        // No listener is given, since only doInBackground runs and its list is returned.
        return served(body, new FeedTask(null)::doInBackground);
    }

    /** Serves this body at a new address while the load reads it. */
    private static <T> T served(String text, Function<String, T> load) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below to build the address; stop(0)
        // in finally frees it even when the load throws.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            return load.apply("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postDatesReadAsTimeAgoFromSecondsToYears() throws Exception {
        String[] expected = {"30 Seconds ago", "1 Minute ago", "5 Hours ago", "3 Days ago", "2 Weeks ago", "2 Months ago",
                "2 Years ago", "No Time "};
        // Worked ages: 60 s is 1 minute, 18000 s is 5 hours of 3600 s, 259200 s is 3 days of 86400
        // s, 1209600 s is 2 weeks of 604800 s.
        List<FeedItem> items = feedOfAges("30", "60", "18000", "259200", "1209600", "4213886", "50566632", "");
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], items.get(i).getDate().split("  -  ")[1]);
        }
        assertEquals(" 0  M", items.get(7).getDate().split("  -  ")[0]);
    }

    @Test
    public void aFeedOrCategoryListThatFailsToParseIsReportedAsAFailure() throws Exception {
        // A post with only an id and an empty settings list; both tasks must report
        // FAILED_OR_EMPTY through their listeners.
        String body = "{\"feed\":[{\"id\":1}],\"settings\":[]}";
        DownloadStatus[] reported = new DownloadStatus[2];
        FeedTask feed = new FeedTask((posts, status, views, update, custom, updateFlag, alertFlag) -> reported[0] = status);
        feed.onPostExecute(served(body, feed::doInBackground));
        CategoriesTask categories = new CategoriesTask((list, status) -> reported[1] = status);
        categories.onPostExecute(served(body, categories::doInBackground));
        assertEquals(DownloadStatus.FAILED_OR_EMPTY, reported[0]);
        assertEquals(DownloadStatus.FAILED_OR_EMPTY, reported[1]);
    }
}
