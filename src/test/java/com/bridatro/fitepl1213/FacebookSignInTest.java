package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.LandingPageActivity;
import com.bridatro.fitepl1213.activity.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook sign-in with the real SDK: the Facebook app's part (the login result) is handed back to
 * the landing page, and the SDK's Graph calls go to the stand-in.
 */
public class FacebookSignInTest extends AccountTestCase {

    private static final String DOMAIN = "standin.test";
    private static boolean routed;

    @Before
    public void routeGraphToTheStandIn() throws Exception {
        FacebookSdk.setFacebookDomain(DOMAIN);
        if (!routed) {
            routed = true;
            URL https = new URL("https://" + DOMAIN + "/");  // keeps the JDK's own https handler
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!u.getHost().equals("graph." + DOMAIN)) {
                        return new URL(https, u.toExternalForm()).openConnection();
                    }
                    return new GraphConnection(u, new URL(server().baseUrl() + "graph" + u.getFile()));
                }
            });
        }
    }

    /** Clicks the Facebook button and answers the Facebook app's part with a login for this token. */
    private LandingPageActivity logIn(String token) throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        click(landing, "Sign in with Facebook");
        ShadowActivity.IntentForResult login;
        do {
            login = shadowOf(landing).getNextStartedActivityForResult();
        } while (!FacebookActivity.class.getName().equals(login.intent.getComponent() == null ? null : login.intent.getComponent().getClassName()));
        assertEquals(64206, login.requestCode);

        Bundle extras = login.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Object request = extras.getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                List.of("public_profile", "email", "user_friends"), null, null, AccessTokenSource.TEST_USER, null, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method tokenResult = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(landing).receiveResult(login.intent, Activity.RESULT_OK, data);
        return landing;
    }

    @Test
    public void aFacebookUserSignsInAndReachesHome() throws Exception {
        LandingPageActivity landing = logIn("fbtoken-1");
        assertTrue(startedUntil(landing, FiTHomeScreen.class).contains(FiTHomeScreen.class.getName()));
        assertEquals("S1001", Utils.RestoreCurrentSessionId(app()));
        assertEquals("fb1001", Utils.getStoredStringKey(app(), "fbuserid"));
        assertEquals("fbtoken-1", server().received("checkd/sociallogin").get(0).get("token"));
    }

    @Test
    public void aFailedProfileRequestShowsFacebooksMessage() throws Exception {
        // Graph refuses a token it doesn't know.
        logIn("fbtoken-unknown");
        assertTrue(waitFor(() -> !server().received("graph/me").isEmpty()));
        assertEquals("Bad Request", alertMessage());
        assertTrue(server().received("checkd/sociallogin").isEmpty());
    }

    @Test
    public void aCancelledLoginSaysSo() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        click(landing, "Sign in with Facebook");
        ShadowActivity.IntentForResult login;
        do {
            login = shadowOf(landing).getNextStartedActivityForResult();
        } while (login.requestCode != 64206);
        shadowOf(landing).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.facebookoperationcancelled), ShadowToast.getTextOfLatestToast());
    }

    /** A Graph call sent to the stand-in over plain HTTP. The SDK asks for chunked mode, which the JDK refuses on GET: it is dropped. */
    private static class GraphConnection extends HttpURLConnection {
        private final HttpURLConnection http;

        GraphConnection(URL graph, URL local) throws IOException {
            super(graph);
            http = (HttpURLConnection) local.openConnection();
        }

        @Override public void setChunkedStreamingMode(int chunkLength) { }
        @Override public void setRequestProperty(String key, String value) { http.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return http.getRequestProperty(key); }
        @Override public void setRequestMethod(String method) throws ProtocolException { super.setRequestMethod(method); http.setRequestMethod(method); }
        @Override public void setDoOutput(boolean doOutput) { http.setDoOutput(doOutput); }
        @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
        @Override public OutputStream getOutputStream() throws IOException { return http.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        @Override public InputStream getErrorStream() { return http.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return http.getResponseMessage(); }
        @Override public void connect() throws IOException { http.connect(); }
        @Override public void disconnect() { http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
    }
}
