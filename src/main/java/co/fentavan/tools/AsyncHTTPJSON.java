/*
 * Built on AsyncTask: doInBackground downloads and parses off the main thread, and onPostExecute
 * then passes the result to the callback.
 */
package co.fentavan.tools;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a URL and parses the body as a JSONObject, which is null on any failure. The URL is the
 * one given to execute, or else the one given to the constructor. The callback, if any, gets the
 * result on the main thread.
 */
public class AsyncHTTPJSON extends AsyncTask<String, Void, JSONObject> {
    private String url;
    private JSONCallback callback;

    public AsyncHTTPJSON() {
    }

    public AsyncHTTPJSON(String url, JSONCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            // A URL given to execute wins over the constructor's; with neither, new URL(null)
            // throws and the task yields null.
            InputStream is = new URL(urls.length > 0 ? urls[0] : url).openStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            is.close();
            // A body that is valid JSON but not an object, such as [1,2], also throws here and
            // ends as null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // With the no-argument constructor the callback stays null, so the result is dropped.
        if (callback != null) {
            callback.callback(json);
        }
    }
}
