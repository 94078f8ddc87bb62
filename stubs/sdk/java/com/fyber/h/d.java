// Stand-in for the Fyber SDK, which no registry here serves: the offer wall request. It always
// answers with an intent for the offer wall; no offers are fetched.
package com.fyber.h;

import android.content.Context;
import android.content.Intent;

public class d {
    public static final String ACTION_OFFER_WALL = "com.fyber.stub.OFFER_WALL";

    private final e callback;

    private d(e callback) {
        this.callback = callback;
    }

    public static d a(e callback) {
        return new d(callback);
    }

    public d c() {
        return this;
    }

    public void a(Context context) {
        callback.onAdAvailable(new Intent(ACTION_OFFER_WALL));
    }
}
