/*
 * Downloads the body of a URL as text with one HTTP GET and passes it, with a DownloadStatus, to a
 * DownloadCallback. doInBackground returns the body, or null on failure, and sets status to OK
 * only after the whole body has been read. onPostExecute then hands both to the listener.
 * executeSync runs the same two steps on the calling thread instead of through AsyncTask.
 */
package com.cylerio.updates;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FeedDownloadTask extends AsyncTask<String, Void, String> {
    /**
     * Starts as IDLE and is only ever changed to OK, so a failed download reports IDLE with a null
     * result.
     */
    DownloadStatus status = DownloadStatus.IDLE;
    private final DownloadCallback listener;

    /**
     * Callers implement this to receive the body, or null on failure, together with the status.
     */
    interface DownloadCallback {
        void onDownloadFinished(String result, DownloadStatus status);
    }

    public FeedDownloadTask(DownloadCallback listener) {
        this.listener = listener;
    }


    @Override
    protected String doInBackground(String... strings) {
        String data;
        // Only the first argument is used, so at least one URL has to be passed.
        String feedURL = strings[0];

        HttpURLConnection connection = null;
        try {
            URL url = new URL(feedURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            StringBuilder result = new StringBuilder();
            // The connection, and with it the stream, is closed in finally; the default charset is
            // used, and each line ends with "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }

            status = DownloadStatus.OK;
            data = result.toString();

        } catch (MalformedURLException e) {
            Log.e("DownloadData", "doInBackground: Invalid URL " + e.getMessage());
            // Every failure path returns null and leaves status unchanged.
            data = null;
        } catch (IOException e) {
            Log.e("DownloadData", "doInBackground: IO Exeption Reading Data" + e.getMessage());
            data = null;
        } catch (SecurityException e) {
            Log.e("DownloadData", "doInBackground: Security Exeption " + e.getMessage());
            data = null;
        } finally {
            // connection is still null when the URL is malformed, hence the check.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return data;
    }

    @Override
    protected void onPostExecute(String s) {
        if (listener != null) {
            listener.onDownloadFinished(s, status);
        }
    }

    /**
     * Blocks the caller for the whole download and calls the listener on that same thread; Android
     * rejects network access on the main thread, so this has to run elsewhere.
     */
    void executeSync(String url) {
        String result = doInBackground(url);
        onPostExecute(result);
    }
}
