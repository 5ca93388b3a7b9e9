// Stand-in for the Behance SDK's user profile (the SDK is not served): built from the setting behance.profile = "First|Last|Occupation|Company|City|State|Country|ImageUrl".
package com.behance.sdk;

public class BehanceSDKUserProfile {
    static final String DEFAULT_PROFILE = "Color|User|Designer|Studio|San Jose|CA|USA|";

    public static class Place {
        private final String displayName;

        Place(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final String[] fields;

    private BehanceSDKUserProfile(String[] fields) {
        this.fields = fields;
    }

    /** Reads the setting now; empty parts (other than the names) read as absent. */
    static BehanceSDKUserProfile fromSetting() {
        String[] parts = System.getProperty("behance.profile", DEFAULT_PROFILE).split("\\|", -1);
        String[] fields = new String[8];
        for (int i = 0; i < fields.length; i++) {
            String part = i < parts.length ? parts[i].trim() : "";
            fields[i] = part.isEmpty() && i > 1 ? null : part;
        }
        return new BehanceSDKUserProfile(fields);
    }

    public String getFirstName() {
        return fields[0];
    }

    public String getLastName() {
        return fields[1];
    }

    public String getOccupation() {
        return fields[2];
    }

    public String getCompany() {
        return fields[3];
    }

    public Place getCity() {
        return place(fields[4]);
    }

    public Place getState() {
        return place(fields[5]);
    }

    public Place getCountry() {
        return place(fields[6]);
    }

    public String getProfileImageUrl() {
        return fields[7];
    }

    private static Place place(String name) {
        return name == null ? null : new Place(name);
    }
}
