// Stand-in for com.sucho.placepicker.PlacePicker of the PlacePicker library (no registry serves
// it). The builder keeps only the initial point; the map, marker, colour and search options are
// accepted and ignored, since the stand-in picker has no map.
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {
    /**
     * Key of the AddressData in the picker's result Intent.
     */
    public static final String ADDRESS_INTENT = "ADDRESS_INTENT";
    static final String EXTRA_LATITUDE = "INITIAL_LATITUDE";
    static final String EXTRA_LONGITUDE = "INITIAL_LONGITUDE";

    public static class IntentBuilder {
        private double latitude;
        private double longitude;

        public IntentBuilder setLatLong(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public IntentBuilder showLatLong(boolean show) {
            return this;
        }

        public IntentBuilder setMapZoom(float zoom) {
            return this;
        }

        public IntentBuilder setAddressRequired(boolean required) {
            return this;
        }

        public IntentBuilder hideMarkerShadow(boolean hide) {
            return this;
        }

        public IntentBuilder setMarkerDrawable(int drawableRes) {
            return this;
        }

        public IntentBuilder setMarkerImageImageColor(int colorRes) {
            return this;
        }

        public IntentBuilder setFabColor(int colorRes) {
            return this;
        }

        public IntentBuilder setPrimaryTextColor(int colorRes) {
            return this;
        }

        public IntentBuilder setSecondaryTextColor(int colorRes) {
            return this;
        }

        public IntentBuilder setBottomViewColor(int colorRes) {
            return this;
        }

        public IntentBuilder setMapType(MapType mapType) {
            return this;
        }

        public IntentBuilder setPlaceSearchBar(boolean enabled, String apiKey) {
            return this;
        }

        public IntentBuilder onlyCoordinates(boolean only) {
            return this;
        }

        public IntentBuilder hideLocationButton(boolean hide) {
            return this;
        }

        public IntentBuilder disableMarkerAnimation(boolean disable) {
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            intent.putExtra(EXTRA_LATITUDE, latitude);
            intent.putExtra(EXTRA_LONGITUDE, longitude);
            return intent;
        }
    }
}
