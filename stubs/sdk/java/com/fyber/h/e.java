// Stand-in for the Fyber SDK, which no registry here serves: the offer wall request callback.
package com.fyber.h;

import android.content.Intent;

import com.fyber.ads.b_2;

public interface e {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(b_2 adFormat);

    void onRequestError(f requestError);
}
