// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker.
// No network: both methods do nothing (hits are dropped).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
