// Stand-in for the product's analytics service (Avo/Mixpanel), which is not rebuilt:
// it keeps each event the app's AnalyticsTracker sends, in memory, and sends nothing anywhere.
package stubs.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AnalyticsService {

    public static final class Event {
        public final String name;
        public final List<Object> properties;

        Event(String name, Object[] properties) {
            this.name = name;
            this.properties = Collections.unmodifiableList(Arrays.asList(properties));
        }

        @Override
        public String toString() {
            return name + properties;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    private AnalyticsService() {
    }

    public static synchronized void send(String name, Object... properties) {
        events.add(new Event(name, properties == null ? new Object[0] : properties));
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
