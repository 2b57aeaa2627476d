/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_NONE = 0;
    public final String country;
    public final int typeFilter;

    private AutocompleteFilter(String country, int typeFilter) {
        this.country = country;
        this.typeFilter = typeFilter;
    }

    public static class Builder {
        private String country;
        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country, typeFilter);
        }
    }
}
