/*
 * Exercises XCApi and HttpGetRequest under Robolectric against the servers that StandIn provides;
 * setUp takes the Application from StandIn.start() and builds a fresh XCApi for each test. The
 * login tests feed logOn raw panel replies and then check the URLs the saved login goes into. The
 * decoding tests build replies with XCApi's own Gson, and the request tests run HttpGetRequest
 * against live addresses and wait for its callback. Config and GlobalVars preferences are set
 * directly where a test needs another server address, container or password.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pw.bribenix.xc.helpers.HttpGetRequest;
import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCEpgList;
import pw.bribenix.xc.helpers.XCSeriesInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The panel rules that the start-up rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class XCApiTest {
    Application app;
    XCApi api;

    @Before
    public void setUp() throws Exception {
        app = StandIn.start();
        api = new XCApi(app);
    }

    static String b64(String s) {
        // NO_WRAP keeps the encoded text on one line so it can sit inside a JSON string;
        // b64("News") gives the form that epgDecode must turn back into News.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void logOnAcceptsOnlyAuthOneAndKeepsTheLogin() {
        assertEquals("Login incorrect", api.logOn("{\"user_info\":{\"auth\":0,\"username\":\"demo\",\"password\":\"secret\"}}"));
        // auth counts only inside user_info, so a top-level auth gets the same refusal as an empty
        // body or non-JSON text, and none of them throws.
        assertEquals("Login incorrect", api.logOn("{\"auth\":0}"));
        assertEquals("Login incorrect", api.logOn(""));
        assertEquals("Login incorrect", api.logOn("<html>"));
        assertEquals("OK", api.logOn("{\"user_info\":{\"auth\":1,\"username\":\"demo\",\"password\":\"secret\"}}"));
        assertEquals(StandIn.PANEL + "/player_api.php?username=demo&password=secret", api.getAuthUrl());
        // A second XCApi built on the same Application reads the login back, so logOn keeps it
        // beyond the one instance.
        XCApi later = new XCApi(app);
        assertEquals("demo", later.login);
        assertEquals("secret", later.password);
    }

    @Test
    public void urlsCarryTheLoginCategoryAndContainer() {
        api.logOn("{\"user_info\":{\"auth\":1,\"username\":\"demo\",\"password\":\"secret\"}}");
        String auth = StandIn.PANEL + "/player_api.php?username=demo&password=secret";
        assertEquals(auth + "&action=get_live_streams", api.getListsUrl(XCApi.ContentTypes.TV, ""));
        assertEquals(auth + "&action=get_vod_streams&category_id=11", api.getListsUrl(XCApi.ContentTypes.VOD, "11"));
        assertEquals(auth + "&action=get_series_categories", api.getCategoriesUrl(XCApi.ContentTypes.SERIES));
        assertEquals(auth + "&action=get_series_info&series_id=501", api.getInfoUrl("501", XCApi.ContentTypes.SERIES));
        assertEquals(StandIn.PANEL + "/movie/demo/secret/1001.mkv", api.getMediaUrl(1001, XCApi.ContentTypes.VOD, "mkv"));
        // The two-argument getMediaUrl takes its container from Config, which is why the URL ends
        // in ts here.
        Config.Companion.setExt("ts");
        assertEquals(StandIn.PANEL + "/live/demo/secret/101.ts", api.getMediaUrl(101, XCApi.ContentTypes.TV));
    }

    @Test
    public void epgTitlesAndDescriptionsAreDecodedAndABadOneSpoilsTheList() {
        XCEpgList good = api.myGson().fromJson("{\"epg_listings\":[{\"title\":\"" + b64("News") + "\",\"description\":\"" + b64("Today") + "\"}]}", XCEpgList.class);
        XCEpgList decoded = api.epgDecode(good);
        assertEquals("News", decoded.getEpg_listings().get(0).getTitle());
        assertEquals("Today", decoded.getEpg_listings().get(0).getDescription());
        // A listing with no title makes epgDecode return null for the whole list rather than drop
        // only that entry.
        XCEpgList bad = api.myGson().fromJson("{\"epg_listings\":[{\"description\":\"\"}]}", XCEpgList.class);
        assertNull(api.epgDecode(bad));
    }

    @Test
    public void aSingleBackdropBecomesAList() {
        XCSeriesInfo single = api.myGson().fromJson("{\"seasons\":[],\"info\":{\"backdrop_path\":\"a.png\"}}", XCSeriesInfo.class);
        // A single backdrop string is wrapped in a one-element list, and a JSON array keeps its
        // order.
        assertEquals(new ArrayList<>(Arrays.asList("a.png")), api.XCSeriesInfoNormalize(single).getInfo().getBackdrop_path());
        XCSeriesInfo list = api.myGson().fromJson("{\"seasons\":[],\"info\":{\"backdrop_path\":[\"a.png\",\"b.png\"]}}", XCSeriesInfo.class);
        assertEquals(Arrays.asList("a.png", "b.png"), api.XCSeriesInfoNormalize(list).getInfo().getBackdrop_path());
    }

    @Test
    public void aFailedRequestIsNeverDelivered() throws Exception {
        List<Object> delivered = new ArrayList<>();
        new HttpGetRequest(delivered::add).execute(StandIn.PANEL + "/player_api.php?username=demo&password=wrong&action=get_live_streams");
        new HttpGetRequest(delivered::add).execute(StandIn.PANEL + "/player_api.php?username=demo&password=secret&action=get_live_categories");
        StandIn.waitFor("the good request", () -> delivered.size() == 1);
        // The pause after the first delivery gives a late callback for the refused request time to
        // show up as a second entry.
        StandIn.settle(500);
        assertEquals(1, delivered.size());
        assertTrue(delivered.get(0).toString().contains("News"));
    }

    @Test
    public void aReplyWithAnEmptyReasonIsDelivered() throws Exception {
        List<Object> delivered = new ArrayList<>();
        // The status line has no reason phrase, yet the body still arrives as the raw string.
        new HttpGetRequest(delivered::add).execute(StandIn.answerOnce("HTTP/1.1 200", "[]"));
        StandIn.waitFor("the reply", () -> delivered.size() == 1);
        assertEquals("[]", delivered.get(0));
    }

    @Test
    public void anErrorReplyGivesNoListAndNoGuide() throws Exception {
        // The panel address now points at a one-shot reply holding an error object, which
        // getTVList must turn into null instead of a list.
        Config.Companion.setMwurl(StandIn.answerOnce("HTTP/1.1 200 OK", "{\"error\":\"not found\"}"));
        assertNull(new XCApi(app).getTVList());
        assertNull(api.getVodList(""));
        // With the normal panel back, the preferences are set before a new XCApi is built, so that
        // instance uses the wrong password and the guide request is refused.
        Config.Companion.setMwurl(StandIn.PANEL);
        GlobalVars.setPref(app, "LOGIN", "demo");
        GlobalVars.setPref(app, "PASSWORD", "wrong");
        assertNull(new XCApi(app).getLongListEpg(101));
    }
}
