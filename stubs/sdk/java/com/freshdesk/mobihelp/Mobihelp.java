// Stand-in for the Freshdesk Mobihelp SDK, which no registry here serves: no support service is
// reached; the feedback screen is a toast.
package com.freshdesk.mobihelp;

import android.content.Context;
import android.widget.Toast;

public class Mobihelp {
    public static void showFeedback(Context context) {
        Toast.makeText(context, "Feedback", Toast.LENGTH_SHORT).show();
    }
}
