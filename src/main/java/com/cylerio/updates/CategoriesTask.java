/*
 * Downloads a category feed off the main thread and turns its JSON "feed" array into Category
 * objects. doInBackground passes the URL to FeedDownloadTask with this task as its callback.
 * onDownloadFinished parses the text and stores the list and a status in fields. onPostExecute
 * then passes both fields to the CategoriesCallback on the main thread.
 */
package com.cylerio.updates;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<String, Void, List<Category>> implements
        FeedDownloadTask.DownloadCallback {

    /**
     * Stays null unless onDownloadFinished received OK status; after a parse error it keeps any
     * categories added before the failing entry.
     */
    private List<Category> categories;
    private boolean running = false;
    private DownloadStatus status = DownloadStatus.IDLE;

    interface CategoriesCallback
    {
        void onCategoriesLoaded(List<Category> categories, DownloadStatus status);
    }

    private CategoriesCallback callback;

    public CategoriesTask(CategoriesCallback callback) {
        this.callback = callback;
    }
    @Override
    protected List<Category> doInBackground(String... params) {

        running = true;
        // The value returned is the field as it stands when executeSync returns, so it is set only
        // if onDownloadFinished has run by then.
        new FeedDownloadTask(this).executeSync(params[0]);
        return categories;
    }

    @Override
    public void onDownloadFinished(String downloadedData, DownloadStatus status) {

        if(status == DownloadStatus.OK)
        {
            categories = new ArrayList<>();
            // A missing key in any entry ends the loop and turns the status into FAILED_OR_EMPTY;
            // e.g. a third entry without "category_name" leaves two categories in the list.
            try {
                JSONObject jSonObject = new JSONObject(downloadedData);
                JSONArray feed = jSonObject.getJSONArray("feed");

                for (int i = 0; i < feed.length(); i++) {

                    JSONObject jSon = feed.getJSONObject(i);
                    String id = jSon.getString("id");
                    String imageUrl = jSon.getString("category_image");
                    String name = jSon.getString("category_name");
                    String thumbUrl = jSon.getString("category_thumbnail");
                    String categoryIdentifier = jSon.getString("category_identifier");
                    String categoryFullName = jSon.getString("category_full_name");

                    Category category = new Category(id,imageUrl,name,categoryFullName,thumbUrl,categoryIdentifier);
                    categories.add(category);
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
                Log.e("GetCategoriesData", "onDownloadComplete: " +jsone.getMessage() );
                status = DownloadStatus.FAILED_OR_EMPTY;
            }
        }
        // A non-OK status from the downloader is stored unchanged, so the callback sees that
        // value.
        this.status = status;
    }

    @Override
    protected void onPostExecute(List<Category> result) {

        if(callback != null)
        {
            // Passes the categories field, which holds the same list that doInBackground returned.
            callback.onCategoriesLoaded(categories, status);
        }
    }
}
