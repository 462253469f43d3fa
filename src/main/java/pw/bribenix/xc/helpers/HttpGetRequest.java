/*
 * Fetches a URL's body on a background thread with OkHttp and hands it to an AsyncResponse
 * delegate on the UI thread. doInBackground builds a new client for each request with 15-second
 * timeouts and picks cache headers from the caching flag. onPostExecute then passes on only a
 * non-null body, so only a 200 reply reaches the delegate. The URL is the first argument given to
 * execute.
 */
package pw.bribenix.xc.helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGetRequest extends AsyncTask<String, Void, String> {

    public AsyncResponse delegate = null;
    public boolean caching = false;

    public HttpGetRequest(AsyncResponse asyncResponse) {
        // Calls the two-argument constructor with caching turned on.
        this(asyncResponse, true);
        HttpGetRequest.this.delegate = asyncResponse;
    }

    public HttpGetRequest(AsyncResponse asyncResponse, boolean caching) {
        HttpGetRequest.this.caching = caching;
        HttpGetRequest.this.delegate = asyncResponse;
    }

    /**
     * Leaves the delegate null and caching off, so no result is delivered.
     */
    public HttpGetRequest() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is read, and calling execute with no arguments makes this line
        // throw.
        String stringUrl = strings[0];
        String result = null;
        // With caching on, a cached response up to 30 minutes old, or up to 30 minutes stale, may
        // be used; otherwise noCache makes the request check with the server.
        CacheControl cacheControl = caching ? new CacheControl.Builder().maxAge(30, TimeUnit.MINUTES).
                maxStale(30, TimeUnit.MINUTES).build() : new CacheControl.Builder().noCache().build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        Log.d("HTTP_HANDLER", "doInBackground: " + stringUrl);
        try {
            //Defining request and getting response from server
            Request request = new Request.Builder()
                    .cacheControl(cacheControl)
                    .url(stringUrl)
                    .get()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            // This call blocks until the reply arrives, which is why it must run here and not on
            // the UI thread.
            Response response = client.newCall(request).execute();

            // Anything other than 200 leaves the result null.
            if (response.code() == 200) {
                result = response.body().string();
                Log.d("HTTP_HANDLER", "doInBackground: " + result);
            }
            response.close();

        } catch (Exception e) {
            // Timeouts and I/O errors end up here and leave the result null, so the delegate gets
            // no call.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            // A failed request and a successful one with no callback look the same to the caller,
            // because nothing is delivered for a null result.
            if (result != null)
                delegate.processFinish(result);
        }
        super.onPostExecute(result);
    }
}
