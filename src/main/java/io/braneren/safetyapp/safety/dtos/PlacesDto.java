/*
 * Parses the top-level places response into a numeric success flag and an array of root
 * PlaceObjects, each carrying its own subtree.
 */
package io.braneren.safetyapp.safety.dtos;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesDto {
    private double success;
    private PlaceObject[] places;

    public PlacesDto(JSONObject json) {
        this.success = json.optDouble("success");

        JSONArray arrayPlaces = json.optJSONArray("places");
        if(arrayPlaces != null) {
            int placesLength = arrayPlaces.length();
            this.places = new PlaceObject[placesLength];

            for(int i = 0; i < placesLength; i++) {
                PlaceObject item = new PlaceObject(arrayPlaces.optJSONObject(i));
                if(item != null) {
                    this.places[i] = item;
                }
            }
        }
    }

    public double getSuccess() {
        return success;
    }

    public PlaceObject[] getPlaces() {
        // Places are returned only when success is exactly 1.0; a missing success key makes
        // optDouble return NaN, so the result is null.
        return 1.0 == getSuccess() ? this.places : null;
    }
}
