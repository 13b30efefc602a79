/*
 * Drives the SDK's HTTP retry paths against StubServer, which answers 404 for these paths and logs
 * each request as host and path. post_2 retries by its tag: login tries each of two hosts twice,
 * while get_sign_up_info retries on another address that succeeds. BN_RetryRequest and
 * RetryRequest retry every 5 s of looper time and give up after four attempts.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.network.BN_RetryRequest;
import com.jaltano.sdk.union.network.RetryRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

public class RetryTest extends GameTestBase {

    /**
     * Holds every handler result in arrival order, as "success body" or "failure status".
     */
    private final List<String> results = new ArrayList<>();

    private TextHttpResponseHandler handler() {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                results.add("success " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                results.add("failure " + statusCode);
            }
        };
    }

    private int count(String request) {
        return Collections.frequency(StubServer.requests(), request);
    }

    private void assertFourAttemptsThenFailure(final String request) throws Exception {
        // Results already recorded are counted first, so only the new call's answer is looked for.
        final int answered = results.size();
        for (int attempt = 1; attempt <= 3; attempt++) {
            final int expected = attempt;
            // the failed attempt has set its 5 s timer
            waitUntil(() -> count(request) == expected && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
            assertEquals(answered, results.size());
            idleFor(5000);
        }
        waitUntil(() -> results.size() == answered + 1);
        assertEquals("failure 404", results.get(answered));
        // Each call uses its own path, so the cumulative request log gives a separate count for
        // each call.
        assertEquals(4, count(request));
    }

    @Test
    public void retriesSwitchHostsAndStopAfterTheirAttempts() throws Exception {
        // login: twice on the given host, twice on the other one, then the failure
        AsyncHttpClientInstance.post_2("https://oauth.sdk.example/gone", new RequestParams(), "login", handler());
        waitUntil(() -> results.size() == 1);
        assertEquals("failure 404", results.get(0));
        assertEquals(Arrays.asList("oauth.sdk.example/gone", "oauth.sdk.example/gone",
                "oauth2.sdk.example/gone", "oauth2.sdk.example/gone"), StubServer.requests());

        // the sign-up suggestion retries on the quick-register address
        AsyncHttpClientInstance.post_2("https://oauth2.sdk.example/gone", new RequestParams(), "get_sign_up_info", handler());
        waitUntil(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("success {\"ret\":1"));
        // Requests 0 to 3 were the login retries and request 4 was the first attempt here, so the
        // retry is request 5.
        assertEquals("oauth.sdk.example/user/quickRegV3", StubServer.requests().get(5));

        // BN_RetryRequest's GET and POST and RetryRequest's GET: again every 5 s, four attempts, then the failure
        BN_RetryRequest.retryGet("http://tj.stats.example/gone", new RequestParams(), 1, handler());
        assertFourAttemptsThenFailure("tj.stats.example/gone");
        BN_RetryRequest.retryPost("http://tj.stats.example/away", new RequestParams(), 1, handler());
        assertFourAttemptsThenFailure("tj.stats.example/away");
        RetryRequest.retryGet("http://tj.stats.example/lost", new RequestParams(), 1, handler());
        assertFourAttemptsThenFailure("tj.stats.example/lost");
    }
}
