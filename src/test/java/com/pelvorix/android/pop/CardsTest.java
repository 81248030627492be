/*
 * Runs the home feed against a fake server that answers the card config, the likes list and the
 * like call, then checks what the feed shows and what its buttons do. Each test resets premium
 * state, the media store and the card manager, and points the config loader and the likes loader
 * at the server. It then calls start, which waits until the config is fetched and handled before
 * it builds the main window that the assertions read. A test may swap the served config through
 * the cards field before it calls start.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;
import com.file.android.filemanaget.R;
import com.pelvorix.android.biz.cards.cardfactory.CardListManager;
import com.pelvorix.android.biz.cards.cardfactory.RateLikeLoader;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.LogPageView;

import app.analysis.PremiumManager;
import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The CMS cards of the home feed, from the config server; likes at the likes service. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Four cards under the home page key: an ad, a function card whose button opens the log page,
     * a tip whose card_id tip1 is what the likes service answers for, and a recommend card for
     * another package. The page's dates bracket the test run, so the page is live.
     */
    private static final String CARDS = "{\"result_page\":[{\"page_key\":\"home_page_feed\","
            + "\"start_time\":\"2016.1.1\",\"end_time\":\"2038.1.1\",\"cards\":["
            + "{\"type\":\"ad\",\"seq\":0,\"style\":\"s011\",\"pid\":\"1\"},"
            + "{\"type\":\"function\",\"seq\":0,\"style\":\"s05\",\"title\":\"File Logger\","
            + "\"button\":\"VIEW NOW\",\"action\":\"page@log://\"},"
            + "{\"type\":\"tip\",\"seq\":1,\"style\":\"s07\",\"title\":\"Tip of the day\",\"card_id\":\"tip1\"},"
            + "{\"type\":\"recommend\",\"seq\":1,\"style\":\"s05\",\"title\":\"Get the editor\","
            + "\"button\":\"GET\",\"package\":\"com.example.editor\"}]}]}";

    private MockWebServer server;
    /**
     * Served at /card_list; a test replaces it before start to serve another config.
     */
    private String cards = CARDS;
    /**
     * Set on the server's dispatcher thread and polled from the test thread, hence volatile.
     */
    private volatile boolean cardsServed;
    private volatile boolean likesListed;

    @Before
    public void setUp() throws Exception {
        // Clears what an earlier test left behind: premium state, the fake media store, and the
        // singleton card list, which would otherwise keep the previous test's cards.
        PremiumSupport.reset();
        MediaStoreFake.install();
        CardListManager.getInstance().release();
        server = new MockWebServer();
        // Routes by path only, so query strings such as the like call's card parameter do not
        // change the answer; any other path gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/card_list")) {
                    cardsServed = true;
                    return new MockResponse().setBody(cards);
                }
                if (path.equals("/console/service/msgbox/list/")) {
                    likesListed = true;
                    // The like count the tip card shows first; the rate answer below gives one
                    // more.
                    return new MockResponse().setBody("[{\"card\":\"tip1\",\"rate\":41}]");
                }
                if (path.equals("/console/service/msgbox/rate/")) {
                    return new MockResponse().setBody("{\"rate\":42}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The config loader gets the base URL with a trailing slash, while the likes loader gets
        // scheme, host and port with none.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
        AppPreferences.getInstance().putString(RateLikeLoader.KEY_SERVER_URL,
                "http://" + server.getHostName() + ":" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Released again so the cards of this test do not reach the next one.
        CardListManager.getInstance().release();
    }

    /** Starts to the main window, with a new file in the log, the card config fetched; then starts again, with the cards. */
    private FileExplorerActivity start() throws Exception {
        StartPath.startToMain();
        MediaStoreFake.scan(SceneSupport.newFile("Download/notes.txt", 100));
        // The flag is declared on RemoteConfigLoader and read from the CardListManager singleton,
        // so the wait below ends only once the card config was served and its handling has
        // finished, not merely once it was requested.
        Field fetching = RemoteConfigLoader.class.getDeclaredField("fetching");
        fetching.setAccessible(true);
        PremiumSupport.waitFor(() -> {
            try {
                return cardsServed && !fetching.getBoolean(CardListManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // A main window built after the cards are in place; the one opened by startToMain came
        // before they existed.
        FileExplorerActivity main = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        StartPath.waitForList(main);
        return main;
    }

    private static RecyclerView openHome(FileExplorerActivity main, String shows) {
        // Tab 0 is the home page; the wait covers the feed filling in after the tab switch.
        HomePageTest.tab(main, 0);
        RecyclerView feed = main.findViewById(R.id.homePageContentView);
        PremiumSupport.waitFor(() -> texts(HomePageTest.layout(feed)).contains(shows));
        return feed;
    }

    private static List<String> texts(View v) {
        return AnalysisPageTest.texts(v, new ArrayList<>());
    }

    /** The view of the card whose title is shown. */
    private static View card(RecyclerView feed, String title) {
        // Only the children the RecyclerView has laid out are searched, so a card scrolled out of
        // view counts as not shown.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (texts(feed.getChildAt(i)).contains(title)) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not shown");
    }

    @Test
    public void theHomeFeedShowsTheConfigsCardsWhoseLikesAndButtonsWork() throws Exception {
        FileExplorerActivity main = start();
        RecyclerView feed = openHome(main, "Tip of the day");
        assertTrue(texts(feed).contains("Get the editor"));
        assertTrue(texts(feed).contains("File Logger"));

        // The likes of the tip come from the likes service; they show when the feed is shown again.
        PremiumSupport.waitFor(() -> likesListed);
        // Leaving the home tab and coming back rebuilds the feed, which is when the listed likes,
        // 41 for tip1, appear on the tip card.
        HomePageTest.tab(main, 1);
        feed = openHome(main, "41");
        TextView like = card(feed, "Tip of the day").findViewById(R.id.btn);
        assertEquals("41", like.getText().toString());
        like.performClick();
        assertEquals("42", like.getText().toString());
        RecordedRequest sent;
        // Earlier requests, such as the card config and the likes list, are queued first, so they
        // are skipped until the rate call comes up.
        do {
            sent = server.takeRequest(30, TimeUnit.SECONDS);
        } while (sent != null && !sent.getPath().startsWith("/console/service/msgbox/rate/"));
        // The card parameter carries the tip's card_id from the config.
        assertEquals("/console/service/msgbox/rate/?card=tip1", sent.getPath());
        // One like a day.
        like.performClick();
        assertEquals("42", like.getText().toString());

        // The function card's button opens its page in the main window.
        card(feed, "File Logger").findViewById(R.id.btn).performClick();
        StartPath.idle();
        assertTrue(main.getCurrentPage() instanceof LogPageView);
    }

    @Test
    public void aPaidUserGetsNoRecommendCard() throws Exception {
        PremiumSupport.installPlayStore();
        PremiumSupport.reset();
        // The subscription is set before start, so it is in place when the app starts.
        b.setPurchases("subs", Collections.singletonList(
                new f("GPA.3", "es_premiun_global1m_1211", "{\"orderId\":\"GPA.3\"}", "c2lnbg==")));
        FileExplorerActivity main = start();
        // Premium is confirmed before the feed is opened, so the missing recommend card is not due
        // to a feed built too early.
        PremiumSupport.waitFor(() -> PremiumManager.getInstance().isPremium());
        // The function card stays for paid users, so it marks the feed as filled.
        RecyclerView feed = openHome(main, "File Logger");
        assertFalse(texts(feed).contains("Get the editor"));
    }

    @Test
    public void aPageOutOfItsDatesGivesNoCards() throws Exception {
        // The page's second entry ended long ago: the first one stays.
        String function = "\"cards\":[{\"type\":\"function\",\"seq\":0,\"style\":\"s05\",\"title\":\"%s\"}]";
        // Two entries under the same page key built from one card template with only the title
        // changed through %s: the first is live, the second ended before the test runs.
        cards = "{\"result_page\":[{\"page_key\":\"home_page_feed\",\"start_time\":\"2016.1.1\","
                + "\"end_time\":\"2038.1.1\"," + String.format(function, "File Logger") + "},"
                + "{\"page_key\":\"home_page_feed\",\"start_time\":\"2016.1.1\",\"end_time\":\"2017.1.1\","
                + String.format(function, "Old news") + "}]}";
        // The swapped config is served because cards is set before start fetches it.
        RecyclerView feed = openHome(start(), "File Logger");
        assertFalse(texts(feed).contains("Old news"));
    }
}
