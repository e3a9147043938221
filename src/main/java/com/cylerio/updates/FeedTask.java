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
    private String videoViews = "0";
    private DownloadStatus status = DownloadStatus.IDLE;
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

    private String formatTimeAgo(String currentTime, String postTime) {
        String output, hour, day, month;

        if (!postTime.equalsIgnoreCase("")) {

            int postT = Integer.parseInt(postTime);
            int curT = Integer.parseInt(currentTime);

            long dv = Long.valueOf(postTime) * 1000;// its need to be in milisecond
            Date df = new Date(dv);

            SimpleDateFormat df1 = new SimpleDateFormat("dd");
            SimpleDateFormat df2 = new SimpleDateFormat("MMM");


            day =  df1.format(df);
            month = df2.format(df);

            String time;
            int diff = curT - postT;

            if (diff < 60) {

                hour = String.valueOf(Math.round(diff));

                if (diff >= 2) {
                    time = hour + " Seconds";
                } else {
                    time = "1 Second ";
                }
            } else if (diff < 60 * 59) {

                hour = String.valueOf(Math.round(diff / 60));

                if (diff / 60 >= 2) {
                    time = hour + " Minutes";

                } else {
                    time = "1 Minute";
                }

            } else if (diff < 60 * 60 * 23) {

                hour = String.valueOf(Math.round(diff / (60 * 60)));

                if (diff / (60 * 60) >= 2) {
                    time = hour + " Hours";

                } else
                    time = "1 Hour";

            } else if (diff < 522800) {

                hour = String.valueOf(Math.round(diff / (60 * 60 * 24)));
                if (diff / (60 * 60 * 24) >= 2) {
                    time = hour + " Days";

                } else
                    time = "1 Day";
            } else if (diff < 2106943) {
                hour = String.valueOf(Math.round(diff / (60 * 60 * 24 * 7)));

                if (diff / (60 * 60 * 24 * 7) >= 2) {
                    time = hour + " Weeks";

                } else
                    time = "1 Week";
            } else if (diff < 29449983) {
                hour = String.valueOf(Math.round(diff / 2106943));
                if (diff / 2106943 >= 2) {
                    time = hour + " Months";

                } else
                    time = "1 Month";

            } else {
                hour = String.valueOf(Math.round(diff / 2106943 / 12));
                if (diff / 2106943 / 12 >= 2) {
                    time = hour + " Years";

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
        FeedDownloadTask downloadNewsData = new FeedDownloadTask(this);
        downloadNewsData.executeSync(params[0]);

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

                JSONObject jSon = settings.getJSONObject(0);
                updateMessage= jSon.getString("updateMessage");
                customMessage= jSon.getString("customMessage");
                updateFlag= jSon.getString("isUpdateMessage");
                alertFlag = jSon.getString("isAlert");


            } catch (JSONException jsone) {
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
            callback.onFeedLoaded(posts, status,videoViews,updateMessage,customMessage,updateFlag, alertFlag);
        }
    }
}
