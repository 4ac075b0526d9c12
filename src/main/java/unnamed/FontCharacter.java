/*
 * Holds one glyph of an animation font and builds it from JSON: the nested parser reads the
 * character, size, width, style, family and shape groups, and the glyph is hashed by character,
 * family and style only.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontCharacter {
  public final List<ShapeGroupData> shapes;
  public final char character;
  public final int size;
  public final double width;
  public final String style;
  public final String fontFamily;

  public FontCharacter(List<ShapeGroupData> shapes, char character, int size, double width,
      String style, String fontFamily) {
    this.shapes = shapes;
    this.character = character;
    this.size = size;
    this.width = width;
    this.style = style;
    this.fontFamily = fontFamily;
  }

  public List<ShapeGroupData> getShapes() {
    return shapes;
  }

  public double getWidth() {
    return width;
  }

  @Override public int hashCode() {
    return hashOf(character, fontFamily, style);
  }

  /**
   * Combines the three keys with factor 31 as ((character * 31) + family hash) * 31 + style hash;
   * size and width take no part, and a null family or style throws.
   */
  public static int hashOf(char character, String fontFamily, String style) {
    return ((0 + character) * 31 + fontFamily.hashCode()) * 31 + style.hashCode();
  }

  public static class FontCharacterParser {
    public static FontCharacter parse(JSONObject json, LottieComposition composition) {
      String characterStr = json.optString("ch");
      // Only the first char of "ch" is kept; charAt throws if that string has no characters.
      char character = characterStr.charAt(0);
      int size = json.optInt("size");
      double width = json.optDouble("w");
      String style = json.optString("style");
      String fFamily = json.optString("fFamily");
      // optJSONObject returns null when "data" is absent, so this call then throws
      // NullPointerException; an absent "shapes" array instead leaves the empty list below.
      JSONArray shapes = json.optJSONObject("data").optJSONArray("shapes");
      List<ShapeGroupData> shapeGroups = Collections.emptyList();
      if (shapes != null) {
        shapeGroups = new ArrayList<>(shapes.length());
        for (int i = 0; i < shapes.length(); i++) {
          ShapeGroupData group = (ShapeGroupData) ShapeGroupData.fromJson(shapes.optJSONObject(i),
              composition);
          shapeGroups.add(group);
        }
      }

      return new FontCharacter(shapeGroups, character, size, width, style, fFamily);
    }
  }
}
