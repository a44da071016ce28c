/*
 * Drives TalterelClient against AdServerStandIn, a local ad server started for each test, whose
 * recorded requests show what the client sent. Each test queues ads as JSON and calls init before
 * creating a client, then fetches. Impressions and conversions are sent in the background, so the
 * test idles the main looper and polls until the server has logged them or the ad is marked. The
 * last test stops the server first to check that a failed list request gives an empty list.
 */
package net.talterel.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;

import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.standin.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalterelClientTest {

    private final AdServerStandIn server = new AdServerStandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start(app);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the static server address on TalterelClient so the setting of one test does not
        // carry into the next.
        TalterelClient.setServerUrl(null);
        server.stop();
    }

    private static JSONObject ad(String articleId, String packageName) throws Exception {
        JSONObject ad = new JSONObject();
        ad.put("article_id", articleId);
        ad.put("type", "1");
        ad.put("title", "title " + articleId);
        ad.put("app_searcher", packageName);
        ad.put("reward", 0);
        ad.put("category_id", 1);
        return ad;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), running pending main-looper tasks each
     * round. On timeout it returns without failing, so the following assertEquals reports the
     * actual count.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fetchesAdsAndSendsImpressionAndConversion() throws Exception {
        server.addAd(ad("a1", "com.example.game"));
        TalterelClient.init(app);
        TalterelClient client = new TalterelClient();

        List<AdcAdData> ads = client.fetchAds();

        assertEquals(1, server.getListRequests().size());
        assertEquals(1, ads.size());
        AdcAdData fetched = ads.get(0);
        assertEquals("a1", fetched.getArticleId());
        assertEquals("title a1", fetched.getTitle());
        assertFalse(fetched.isInstalled());
        // The first list request asks for page 1 through the _page query parameter.
        assertEquals("1", server.getListRequests().get(0).query.get("_page"));

        client.sendImpression(fetched);
        await(server.getImpressions(), 1);
        assertEquals(1, server.getImpressions().size());
        for (int i = 0; i < 100 && !fetched.isImpSent(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(fetched.isImpSent());
        // A marked ad is not sent again.
        client.sendImpression(fetched);
        await(server.getImpressions(), 2);
        assertEquals(1, server.getImpressions().size());

        // The advertised app gets installed: the saved conversion is sent once.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        // The shadow package manager now reports the advertised package as installed, which
        // sendConversionData checks before sending the conversion saved for ad a1.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AdcConversionController.sendConversionData(client.getConfig());
        await(server.getConversions(), 1);
        assertEquals(1, server.getConversions().size());
        assertEquals("a1", server.getConversions().get(0).query.get("_article"));
        for (int i = 0; i < 100 && !AdcConversionController.isConversionSent(fetched, client.getConfig()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(AdcConversionController.isConversionSent(fetched, client.getConfig()));
    }

    @Test
    public void anAdTargetedWithoutItsOwnAppSearcherIsListed() throws Exception {
        JSONObject ad = ad("a2", null);
        // The ad's own app_searcher is null, and its app_target has type 2 with an empty
        // app_searcher list. The test requires such an ad to still be listed.
        ad.put("app_target", new JSONObject().put("type", 2).put("app_searcher", new JSONArray()));
        server.addAd(ad);
        TalterelClient.init(app);

        assertEquals(1, new TalterelClient().fetchAds().size());
    }

    @Test
    public void aFailedListRequestGivesNoAds() throws Exception {
        // Stopping the server before init makes the list request fail, and fetchAds must then
        // return an empty list rather than throw.
        server.stop();
        TalterelClient.init(app);
        TalterelClient client = new TalterelClient();

        assertTrue(client.fetchAds().isEmpty());
    }
}
