/*
 * Calls the portal REST API. It builds each URL from baseurl and GlobalVars.user_id, fetches it
 * through APIreq with the bearer token from GlobalVars.access_token, and parses the JSON with Gson
 * or org.json. APIreq returns "{}" on a non-200 reply or an IO error, so callers get empty results
 * instead of exceptions. The nested classes match the JSON shapes that Gson fills.
 */
package pw.bribenix.xc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StalkerAPI {

    String baseurl = "https://portal.example/stalker_portal";
    String accountstatus;
    public OkHttpClient client;

    /**
     * Common status and error fields that other response types extend.
     */
    class RTAnswer{
        public String status = "";
        public String error = "";
    }

    class RTVEPGItem{
        public int    id;
        public String name;
        public int    start;
    }

    class RRadio extends RTAnswer{
        public ArrayList<RRadioChannel> results;
    }

    class RRadioChannel{
        public int number;
        public String name;
        public String url;
    }

    Gson myGson(){
        return new com.google.gson.GsonBuilder()
                .create();
    }

    /**
     * Reads "results" as text; if parsing fails, link stays "". For example, ".../index.m3u8?t=1"
     * becomes ".../mpegts?t=1".
     */
    public String GetTVProgramURL(String program_id){
        String url = baseurl + "/api/api_v2.php?_resource=users/" + GlobalVars.user_id + "/epg/" + program_id + "/link";
        String response = APIreq(url);

        String link = "";
        try {
            link = new JSONObject(response).get("results").toString();
        } catch (JSONException e) {
        }
        link = link.replace("index.m3u8","mpegts");

        return link;
    }

    /**
     * Channels are taken only when status equals "OK", and a missing result or status raises a
     * NullPointerException that is caught, leaving the empty list. With status "OK" and no results
     * field, the value returned is null.
     */
    public ArrayList getRadioList(){
        String url = String.format("%s/api/api_v2.php?_resource=/radio/%s/radio-channels", baseurl, String.valueOf(GlobalVars.user_id));
        String response = APIreq(url);

        RRadio result = new RRadio();
        ArrayList<RRadioChannel> channels = new ArrayList<RRadioChannel>();
        result = myGson().fromJson(response, RRadio.class);
        try {
            if (result.status.equals("OK")) channels = result.results;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Builds a new client for each call with 10-second connect and read timeouts, disables caching
     * and sends the JSON Accept and Bearer Authorization headers.
     */
    private String APIreq(String url){

        String res = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS).
                        build();
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder().noCache().build())
                .addHeader("Accept", "application/json")
                .addHeader("Authorization","Bearer " + GlobalVars.access_token)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // The body is read only for 200; any other code closes the response and yields "{}".
            if (response.code() == 200)
                res = response.body().string();
            else {
                response.close();
                res = "{}";
            }
        } catch (IOException e) {
            res = "{}";
        }
        return res;
    }


    /**
     * Sets the account status URL and a client with the same 10-second timeouts.
     */
    StalkerAPI(){
        accountstatus = baseurl + "/api/api_v2.php?_resource=/users/current";
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS).
                        build();
    }
}
