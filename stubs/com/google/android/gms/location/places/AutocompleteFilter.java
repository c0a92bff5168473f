// Stand-in for Google Places' AutocompleteFilter: narrows autocomplete by country (the type filter is kept but not applied).
package com.google.android.gms.location.places;

/**
 * In this stub only the country can be read back, and only from inside its package; an unset
 * builder gives a null country and type filter 0.
 */
public final class AutocompleteFilter {

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "AutocompleteFilter{typeFilter=" + typeFilter + ", country=" + country + "}";
    }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
