// Stand-in for Google Play services' AutocompleteFilter: holds the place type filter. The stand-in
// place list holds only towns, which the geocode filter (1007) the app asks for admits.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {

        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
