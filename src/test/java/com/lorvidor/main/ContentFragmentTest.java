/*
 * Tests ContentFragment, the paged news feed, against the store's getNews answers. openFeed opens
 * the feed as a page over the main tab, and settle advances the main looper until the refresh
 * layout is idle; the tests then read the adapter, rows and state panel. Load-more requests are
 * throttled by lastRequestTime, so the tests move it back a minute to let the next page through,
 * and rowKey carries the offset of the next page. loadNews is also called directly to check how
 * one page is parsed.
 */
package com.lorvidor.main;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.AppTestSupport;
import com.lorvidor.browser.util.NewInfo;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.stub.StoreServer;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest extends AppTestSupport {

    /**
     * Set by openFeed; the tests use it for started activities and for the connectivity service.
     */
    private MainActivity main;

    /** Opens the feed of one news type as a page over the main screen's tab. */
    private ContentFragment openFeed(String type) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab fragment must be committed before findFragmentById can return it. The second
        // flush attaches the feed so that its views exist when the test reads them.
        main.getSupportFragmentManager().executePendingTransactions();
        BaseFragment tab = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ContentFragment feed = (ContentFragment) tab.openPage(ContentFragment.class, "key", type);
        main.getSupportFragmentManager().executePendingTransactions();
        return feed;
    }

    /** Runs the main looper, animations included, until the condition holds. */
    private static void settle(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll moves the main looper clock by 100 ms, so delayed posts and refresh
            // animations finish without waiting on wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static boolean idle(ContentFragment feed) {
        // None means neither a refresh nor a load-more is still running.
        return feed.mRefreshLayout.getState() == RefreshState.None;
    }

    /** The state message shown in place of the list, or null when the list shows. */
    private static String stateText(ContentFragment feed) {
        for (int i = 0; i < feed.mLlStateful.getChildCount(); i++) {
            View child = feed.mLlStateful.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    private static View row(ContentFragment feed, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for rows off screen.
        return feed.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshesNewestFirstOpensATappedItemThrottlesAndLoadsTheNextPage() {
        ContentFragment feed = openFeed("toutiao");
        // first page: 5 news and one ad placeholder, sorted newest first
        settle(() -> feed.adapter.getItemCount() == 6 && idle(feed));
        assertEquals("周末出行提示", ((TextView) row(feed, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-05-20 08:30", ((TextView) row(feed, 0).findViewById(R.id.tv_rdate)).getText().toString());
        row(feed, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://news.example/toutiao/2.html", open.getDataString());

        // pulling up again within a minute asks nothing
        assertTrue(feed.mRefreshLayout.autoLoadMore());
        settle(() -> idle(feed));
        assertEquals(6, feed.adapter.getItemCount());

        // a minute later the next page (2 news and an ad) is appended
        feed.lastRequestTime -= 60 * 1000;
        assertTrue(feed.mRefreshLayout.autoLoadMore());
        settle(() -> feed.adapter.getItemCount() == 9 && idle(feed));
        // The store's rowkey is the start offset plus the items returned: the first page gives
        // 0+5=5, the second gives 5+2=7.
        assertEquals("7", feed.rowKey);

        // a pull past the end adds nothing
        feed.lastRequestTime -= 60 * 1000;
        assertTrue(feed.mRefreshLayout.autoLoadMore());
        settle(() -> idle(feed));
        // From offset 7 the store returns no items, so nothing is appended.
        assertEquals(9, feed.adapter.getItemCount());
    }

    @Test
    public void showsTheEmptyAndOfflineStatesAndRetries() {
        ContentFragment empty = openFeed("nothing");
        settle(() -> "暂无数据".equals(stateText(empty)) && idle(empty));
        // With no news of this type, load-more is refused.
        assertFalse(empty.mRefreshLayout.autoLoadMore());

        ContentFragment feed = openFeed("toutiao");
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the feed shows the offline message and loads nothing. The
        // previous network info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        settle(() -> "网络未连接，点击重试".equals(stateText(feed)) && idle(feed));
        assertEquals(0, feed.adapter.getItemCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Child 1 of the state panel is taken as the retry target. Clicking it with the network
        // back reloads the first page.
        feed.mLlStateful.getChildAt(1).performClick();
        settle(() -> feed.adapter.getItemCount() == 6);
        assertNull(stateText(feed));
    }

    @Test
    public void anItemMissingAFieldVoidsThePage() throws Exception {
        String full = "{url:'http://news.example/k/1.html', source:'s', imgList:['', ''], title:'t', date:'2024-05-01 10:00', category:'keji'}";
        StoreServer.setNews("keji", new JSONArray().put(new JSONObject(full)));
        // loadNews runs on the test thread and returns the parsed page. One news item gives two
        // entries, matching the one ad entry added per page in the feed test.
        List<NewInfo> page = new ContentFragment().loadNews("keji", null);
        assertEquals(2, page.size());
        // empty image URLs are dropped
        assertEquals(0, page.get(1).getImages().size());

        JSONObject broken = new JSONObject(full);
        broken.remove("title");
        StoreServer.setNews("keji", new JSONArray().put(new JSONObject(full)).put(broken));
        // A single item without a title makes the whole page null; the item is not simply dropped.
        assertNull(new ContentFragment().loadNews("keji", null));
    }
}
