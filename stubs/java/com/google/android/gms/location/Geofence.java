/*
 * Stand-in for Google Play services (play-services-location), not served here: a circular region
 * watched by GeofencingApi, made with Geofence.Builder.
 */
package com.google.android.gms.location;

/**
 * Builds a geofence that keeps its id, region, expiry and transition types, but build checks only
 * that a request id is set, while the Play services builder also rejects a geofence with no region
 * or no transition types.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return "Geofence[" + id + " " + latitude + "," + longitude + " r=" + radius
                            + " types=" + transitionTypes + " expires=" + expirationDuration + "]";
                }
            };
        }
    }
}
