// Stand-in for the Trialpay SDK, which no registry here serves: an event fired is logged; no
// offer wall is shown.
package com.trialpay.android;

import android.util.Log;

public class Trialpay {
    public static final Event event = new Event(null);

    public static class Event {
        private final String button;

        Event(String button) {
            this.button = button;
        }

        public Event buttonClicked(String button) {
            return new Event(button);
        }

        public void fire() {
            Log.d("Trialpay", "buttonClicked " + button);
        }
    }
}
