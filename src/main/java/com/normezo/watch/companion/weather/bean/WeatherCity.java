/*
 * Converts to and from small JSON objects for storage in preferences. toJson writes the name when
 * present and the coordinates only when both are numbers. fromJson reads them back and returns
 * null for null or malformed text.
 */
package com.normezo.watch.companion.weather.bean;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place to get the weather of: a named city, or a position whose city the cloud finds.
 */
public class WeatherCity {
    public String name;
    public double latitude;
    public double longitude;

    public WeatherCity(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static WeatherCity fromLocation(Location location) {
        // Locations carry no name, so weather requests for them go by coordinates.
        return new WeatherCity(null, location.getLatitude(), location.getLongitude());
    }

    public static WeatherCity fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Missing coordinates come back as NaN, which toJson then leaves out; for example,
            // {"name":"Paris"} gives name Paris with NaN latitude and longitude.
            return new WeatherCity(object.optString("name", null), object.optDouble("latitude"), object.optDouble("longitude"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            // putOpt skips a null name, so a city with only a position has no name key.
            JSONObject object = new JSONObject().putOpt("name", name);
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                object.put("latitude", latitude).put("longitude", longitude);
            }
            return object.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
