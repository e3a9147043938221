/*
 * Downloads a post feed and its settings block, turning each "feed" entry into a FeedItem with a
 * relative-time label. doInBackground runs FeedDownloadTask synchronously with this task as the
 * callback. onDownloadFinished parses the response into the items, videoViews and settings fields
 * plus a status. onPostExecute hands them all to the FeedCallback on the main thread. HomeFragment
 * and LiveFragment treat only an OK status with a non-null list as success.
 */
package com.cylerio.updates;

import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedTask extends AsyncTask<String, Void, List<FeedItem>> implements FeedDownloadTask.DownloadCallback  {

    private List<FeedItem> items;
    private boolean running = false;
    /**
     * Holds the video_views of the last parsed entry, since each loop pass overwrites it; stays
     * "0" when the feed array is empty or parsing never ran.
     */
    private String videoViews = "0";
    private DownloadStatus status = DownloadStatus.IDLE;
    /**
     * Filled from the first settings object; left null when the download or the parse fails before
     * they are read.
     */
    private String updateMessage,customMessage,updateFlag, alertFlag;

    interface FeedCallback
    {
        void onFeedLoaded(List<FeedItem> posts, DownloadStatus status, String views, String updateMessage,
                          String customMessage, String updateFlag, String alertFlag);
    }

    private FeedCallback callback;


    public FeedTask(FeedCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds "day month  -  N Units ago" from two epoch-second strings, taking the day and month
     * from postTime in the default time zone and locale; both strings must parse as int. An empty
     * postTime gives " 0  M  -  No Time ".
     */
    private String formatTimeAgo(String currentTime, String postTime) {
        String output, count, day, month;

        if (!postTime.equalsIgnoreCase("")) {

            int postSeconds = Integer.parseInt(postTime);
            int currentSeconds = Integer.parseInt(currentTime);

            // Widened to long before multiplying, so values above 2147483 seconds do not overflow
            // int when converted to milliseconds.
            long postMillis = Long.valueOf(postTime) * 1000;// its need to be in milisecond
            Date postDate = new Date(postMillis);

            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");


            day =  dayFormat.format(postDate);
            month = monthFormat.format(postDate);

            String time;
            // A post newer than currentTime gives a negative diff, which falls into the first
            // branch and reads "1 Second ".
            int diff = currentSeconds - postSeconds;

            // Each band divides with integer arithmetic, so counts truncate and Math.round changes
            // nothing; e.g. diff 5399 falls in the hour band and 5399 / 3600 = 1 gives "1 Hour
            // ago", while 7200 gives "2 Hours ago".
            if (diff < 60) {

                count = String.valueOf(Math.round(diff));

                if (diff >= 2) {
                    time = count + " Seconds";
                } else {
                    time = "1 Second ";
                }
            } else if (diff < 60 * 59) {

                count = String.valueOf(Math.round(diff / 60));

                if (diff / 60 >= 2) {
                    time = count + " Minutes";

                } else {
                    time = "1 Minute";
                }

            } else if (diff < 60 * 60 * 23) {

                count = String.valueOf(Math.round(diff / (60 * 60)));

                if (diff / (60 * 60) >= 2) {
                    time = count + " Hours";

                } else
                    time = "1 Hour";

            } else if (diff < 522800) {

                count = String.valueOf(Math.round(diff / (60 * 60 * 24)));
                if (diff / (60 * 60 * 24) >= 2) {
                    time = count + " Days";

                } else
                    time = "1 Day";
            } else if (diff < 2106943) {
                count = String.valueOf(Math.round(diff / (60 * 60 * 24 * 7)));

                if (diff / (60 * 60 * 24 * 7) >= 2) {
                    time = count + " Weeks";

                } else
                    time = "1 Week";
            } else if (diff < 29449983) {
                count = String.valueOf(Math.round(diff / 2106943));
                if (diff / 2106943 >= 2) {
                    time = count + " Months";

                } else
                    time = "1 Month";

            } else {
                count = String.valueOf(Math.round(diff / 2106943 / 12));
                if (diff / 2106943 / 12 >= 2) {
                    time = count + " Years";

                } else
                    time = "1 Year";
            }
            output = time + " ago";

        } else {
            day = " 0";
            month = " M";
            output = "No Time ";
        }

        output = day + " " + month + "  -  " + output;

        return output;
    }
    @Override
    protected List<FeedItem> doInBackground(String... params) {

        running = true;
        new FeedDownloadTask(this).executeSync(params[0]);

        return items;
    }

    @Override
    public void onDownloadFinished(String downloadedData, DownloadStatus status) {


        if(status == DownloadStatus.OK)
        {
            items = new ArrayList<>();
            try {
                JSONObject jSonObject = new JSONObject(downloadedData);
                JSONArray feed = jSonObject.getJSONArray("feed");
                JSONArray settings = jSonObject.getJSONArray("settings");

                for (int i = 0; i < feed.length(); i++) {

                    JSONObject jSon = feed.getJSONObject(i);
                    int id = jSon.getInt("id");
                    String imageUrl = jSon.getString("category_image");
                    String name = jSon.getString("category_name");
                    String title = jSon.getString("title");


                    String epoc = jSon.getString("epoc");
                    String date = jSon.getString("date");
                    // formatTimeAgo treats epoc as the current time and date as the post time, so
                    // "date" must hold epoch seconds.
                    date = formatTimeAgo(epoc,date);
                    String content = jSon.getString("description");
                    String bigImageUrl = jSon.getString("description_image");
                    String thumbUrl = jSon.getString("category_thumbnail");
                    String categoryIdentifier = jSon.getString("category_identifier");
                    String videoId=  jSon.getString("video_id");
                    videoViews = jSon.getString("video_views");


                    FeedItem item = new FeedItem(id,imageUrl,name,thumbUrl,date,title,content,bigImageUrl,categoryIdentifier,videoId);
                    items.add(item);
                }

                // Read after the loop, so an empty settings array throws here and marks the whole
                // response FAILED_OR_EMPTY even though items is already filled.
                JSONObject jSon = settings.getJSONObject(0);
                updateMessage= jSon.getString("updateMessage");
                customMessage= jSon.getString("customMessage");
                updateFlag= jSon.getString("isUpdateMessage");
                alertFlag = jSon.getString("isAlert");


            } catch (JSONException jsone) {
                // items keeps the entries parsed before the error and is still what doInBackground
                // returns.
                Log.e("GetPostData", "onDownloadComplete: " + "error in parsing Json"+ jsone.getMessage());
                status = DownloadStatus.FAILED_OR_EMPTY;
            }
        }
        this.status = status;
    }

    @Override
    protected void onPostExecute(List<FeedItem> posts) {

        if(callback != null)
        {
            // posts is the list doInBackground returned, which is null when the download status
            // was not OK.
            callback.onFeedLoaded(posts, status,videoViews,updateMessage,customMessage,updateFlag, alertFlag);
        }
    }
}
