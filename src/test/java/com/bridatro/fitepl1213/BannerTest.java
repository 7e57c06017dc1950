package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatro.fitepl1213.activity.InboxActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.bannermanager.BannerItem;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BannerTest extends FiTTestCase {

    @Before
    public void signIn() {
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    /** The banner views BannerManager has made, newest last (the page inside is the device's to render). */
    @SuppressWarnings("unchecked")
    private static List<BannerItem> banners() throws Exception {
        Field f = BannerManager.class.getDeclaredField("activeBanners");
        f.setAccessible(true);
        return (List<BannerItem>) f.get(BannerManager.getInstance());
    }

    @Test
    public void aHouseBannerShowsAndItsLinkOpensTheLinkedScreen() throws Exception {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            try {
                List<BannerItem> b = banners();
                return !b.isEmpty() && b.get(b.size() - 1).getBanner() != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals("Inbox", server().received("getBanner").get(0).get("pageid"));
        List<BannerItem> all = banners();
        WebView page = all.get(all.size() - 1).getBanner().findViewById(R.id.bannerWebView);
        String html = shadowOf(page).getLastLoadData().data;
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());

        // The page finishes loading: the banner shows on the screen.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "about:blank");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup slot = inbox.findViewById(R.id.bannerManagerView);
        assertEquals(1, slot.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());

        // A tap on its link opens the linked screen in the app.
        assertTrue(client.shouldOverrideUrlLoading(page, link.group(1)));
        assertEquals(NewsfeedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adNetworkBannersAndFailedRequestsLeaveTheSlotEmpty() throws Exception {
        server().replyNext("getBanner", "{\"bannertype\":\"Admob\"}");
        InboxActivity admob = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue(waitFor(() -> server().received("getBanner").size() == 1));
        server().replyNext("getBanner", "{\"bannertype\":\"MoPub\"}");
        InboxActivity mopub = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue(waitFor(() -> server().received("getBanner").size() == 2));
        server().failNext("getBanner", 500);
        InboxActivity failed = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue(waitFor(() -> server().received("getBanner").size() == 3));
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        for (InboxActivity screen : new InboxActivity[] {admob, mopub, failed}) {
            assertEquals(0, ((ViewGroup) screen.findViewById(R.id.bannerManagerView)).getChildCount());
        }
    }
}
