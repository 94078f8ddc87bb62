// Stand-in for the Woobi SDK, which no registry here serves: the board request is logged; no
// offer wall is shown.
package com.woobi;

import android.content.Context;
import android.util.Log;

public class Woobi {
    public static void showWoobiBoard(Context context, String appId, String clientId) {
        Log.d("Woobi", "showWoobiBoard " + appId + " for " + clientId);
    }
}
