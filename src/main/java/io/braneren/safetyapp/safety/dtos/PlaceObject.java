/*
 * Builds one node of a place tree from a JSON object. Id, level, name, enterpriseId and parent
 * come from optional lookups, so a missing key gives an empty string or 0. Each entry of the
 * "children" array becomes a child node through this same constructor, so the whole subtree is
 * built recursively, and the source JSON is kept for getJson.
 */
package io.braneren.safetyapp.safety.dtos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceObject {
    private JSONObject json;
    private String id;
    private int level;
    private String name;
    private String enterpriseId;

    private String parent;
    private PlaceObject[] children;

    public PlaceObject(JSONObject json) {
        this.json = json;
        this.id = json.optString("id");
        this.level = json.optInt("level");
        this.name = json.optString("name");
        this.enterpriseId = json.optString("enterpriseId");
        this.parent = json.optString("parent");

        // children stays null when the key is absent or not an array; SpinnerHelper tests for null
        // before descending.
        JSONArray arrayChildren = json.optJSONArray("children");
        if(arrayChildren != null) {
            int childrenLength = arrayChildren.length();
            this.children = new PlaceObject[childrenLength];
            for(int i = 0; i < childrenLength; i++) {

                try {
                    // getJSONObject throws JSONException for a non-object entry; it is printed and
                    // that slot stays null, so the array keeps one slot per JSON entry.
                    PlaceObject item = new PlaceObject(arrayChildren.getJSONObject(i));
                    if(item != null) {
                        this.children[i] = item;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public PlaceObject[] getChildren() {
        return children;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

}
