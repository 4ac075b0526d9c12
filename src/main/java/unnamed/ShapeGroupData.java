/*
 * Parses a shape group from JSON recursively. The items in its "it" array are parsed the same way
 * and kept in order, and the group takes its "nm" name.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of shape items ("ty": "gr", items in "it").
 */
public class ShapeGroupData {
    private final String name;
    private final List<Object> items;

    public ShapeGroupData(String name, List<Object> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Returns the shape item the JSON describes, or null for a type this parser doesn't know.
     */
    public static Object fromJson(JSONObject json, LottieComposition composition) {
        // Only "gr" is recognised, so a nested item is kept only if it is itself a group; other
        // items are dropped instead of failing the parse.
        if (!"gr".equals(json.optString("ty"))) {
            return null;
        }
        List<Object> items = new ArrayList<>();
        // A missing or non-array "it" gives an empty item list, and a missing "nm" gives an empty
        // name.
        JSONArray array = json.optJSONArray("it");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object item = fromJson(array.optJSONObject(i), composition);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return new ShapeGroupData(json.optString("nm"), items);
    }
}
