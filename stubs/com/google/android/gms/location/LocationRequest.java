// Stand-in for Google Play services' LocationRequest: keeps what a request asks for.
package com.google.android.gms.location;

/**
 * Keeps a request's values unchecked and without getters, unlike the real LocationRequest, which
 * validates its builder's arguments and exposes them.
 */
public final class LocationRequest {
    private final int priority;
    private final long intervalMillis, minUpdateIntervalMillis;
    private final int maxUpdates;

    private LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, int maxUpdates) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.maxUpdates = maxUpdates;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private long minUpdateIntervalMillis;
        private int maxUpdates = Integer.MAX_VALUE;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
            this.minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            minUpdateIntervalMillis = millis;
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis, minUpdateIntervalMillis, maxUpdates);
        }
    }
}
