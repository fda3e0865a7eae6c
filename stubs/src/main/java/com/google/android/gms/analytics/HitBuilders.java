/*
 * Stand-in for Google Analytics' HitBuilders (an analytics service, not to be had here).
 * An event builder that collects its fields into the map that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // Plain keys here; the real builder uses &ec, &ea and &el.
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
