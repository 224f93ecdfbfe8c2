/*
 * Tests ApiHttpMap against the backend by calling /MerchantList with a signed-in user's uid and
 * then with an unknown uid. Each call's listener stores the reply text and status for the
 * assertions.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.xiantao.Host;
import com.google.gson.Gson;
import com.pelvinor.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiHttpMapTest {

    /**
     * One-slot arrays let the anonymous listener hand back its results.
     */
    private final String[] reply = new String[1];
    private final int[] status = new int[1];

    /** The listener gets the whole reply and its status, for a known and for an unknown user. */
    @Test
    public void listenerGetsTheWholeReplyAndItsStatus() throws Exception {
        Host.signIn("13800000000", "123456");
        // The signed-in token serves as the uid here.
        send(Constant.mUToken);
        assertEquals(1, status[0]);
        // The reply must be the whole JSON text, parsable as MerchListModel with a non-empty data
        // list.
        assertTrue(new Gson().fromJson(reply[0], MerchListModel.class).data.size() > 0);

        send("no-such-user");
        // An unknown uid still gets a reply, with status 0.
        assertEquals(0, status[0]);
    }

    private void send(String uid) {
        // Cleared first so the wait below only ends on this call's reply.
        reply[0] = null;
        ApiHttpMap httpMap = new ApiHttpMap();
        httpMap.putDataMap("uid", uid);
        httpMap.setHttpListener("/MerchantList", new ApiHttpMap.HttpListener() {
            @Override
            public void onSuccess(String data, int s) {
                reply[0] = data;
                status[0] = s;
            }
        });
        assertTrue(Host.idleUntil(() -> reply[0] != null));
    }
}
