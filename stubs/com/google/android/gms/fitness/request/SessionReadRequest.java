// Stand-in for SessionReadRequest of Google Fit (play-services-fitness of the support-library era, not served here):
// the time interval whose sessions to read.
package com.google.android.gms.fitness.request;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {
    private final long startMillis;
    private final long endMillis;

    private SessionReadRequest(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private long startMillis;
        private long endMillis;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }

        /**
         * Any interval builds here, even one left unset; Google Fit's builder throws
         * IllegalArgumentException unless the start is positive and the end comes after it.
         */
        public SessionReadRequest build() {
            return new SessionReadRequest(startMillis, endMillis);
        }
    }
}
