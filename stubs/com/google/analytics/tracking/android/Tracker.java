// Stand-in for Google Analytics v2 Tracker: no analytics service here, so events are not sent.
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
