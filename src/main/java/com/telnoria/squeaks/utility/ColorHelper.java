/*
 * Turns color text into Android ARGB ints and resolves color resources without a caller-supplied
 * Context. parseColor trims and lowercases its input, passes anything starting with '#' straight
 * to Color.parseColor, and otherwise looks the text up in a static table of CSS color names that
 * is built once when the class loads. getColor hands resource ids to ContextCompat through the
 * application instance. The table is filled only in the static initializer and only read
 * afterwards, and every key is lowercase so that it lines up with the lowercasing in parseColor.
 */
package com.telnoria.squeaks.utility;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.telnoria.squeaks.SqueaksApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A helper class for making working with colors easier. */
public class ColorHelper {
    /** A map containing all of the color strings at https://developer.mozilla.org/en-US/docs/Web/CSS/color_value. */
    private static final Map<String, String> _colorMap = new HashMap<>();

    /** Populates the colors map. */
    static {
        // Keys must stay lowercase with no spaces, because parseColor trims and lowercases its
        // argument before the lookup and a mixed-case key would never match. Each value is a
        // six-digit hex string, so Color.parseColor gives it full opacity.
        _colorMap.put("aliceblue", "#F0F8FF");
        _colorMap.put("antiquewhite", "#FAEBD7");
        _colorMap.put("aqua", "#00FFFF");
        _colorMap.put("aquamarine", "#7FFFD4");
        _colorMap.put("azure", "#F0FFFF");
        _colorMap.put("beige", "#F5F5DC");
        _colorMap.put("bisque", "#FFE4C4");
        _colorMap.put("black", "#000000");
        _colorMap.put("blanchedalmond", "#FFEBCD");
        _colorMap.put("blue", "#0000FF");
        _colorMap.put("blueviolet", "#8A2BE2");
        _colorMap.put("brown", "#A52A2A");
        _colorMap.put("burlywood", "#DEB887");
        _colorMap.put("cadetblue", "#5F9EA0");
        _colorMap.put("chartreuse", "#7FFF00");
        _colorMap.put("chocolate", "#D2691E");
        _colorMap.put("coral", "#FF7F50");
        _colorMap.put("cornflowerblue", "#6495ED");
        _colorMap.put("cornsilk", "#FFF8DC");
        _colorMap.put("crimson", "#DC143C");
        // Same value as "aqua"; several names in the table are aliases, so one color can be
        // reached under more than one key.
        _colorMap.put("cyan", "#00FFFF");
        _colorMap.put("darkblue", "#00008B");
        _colorMap.put("darkcyan", "#008B8B");
        _colorMap.put("darkgoldenrod", "#B8860B");
        // Every gray shade in the table is entered under both the "gray" and the "grey" spelling,
        // so input in either spelling resolves to the same hex value; a new gray shade needs both
        // keys to keep that true.
        _colorMap.put("darkgray", "#A9A9A9");
        _colorMap.put("darkgrey", "#A9A9A9");
        _colorMap.put("darkgreen", "#006400");
        _colorMap.put("darkkhaki", "#BDB76B");
        _colorMap.put("darkmagenta", "#8B008B");
        _colorMap.put("darkolivegreen", "#556B2F");
        _colorMap.put("darkorange", "#FF8C00");
        _colorMap.put("darkorchid", "#9932CC");
        _colorMap.put("darkred", "#8B0000");
        _colorMap.put("darksalmon", "#E9967A");
        _colorMap.put("darkseagreen", "#8FBC8F");
        _colorMap.put("darkslateblue", "#483D8B");
        _colorMap.put("darkslategray", "#2F4F4F");
        _colorMap.put("darkslategrey", "#2F4F4F");
        _colorMap.put("darkturquoise", "#00CED1");
        _colorMap.put("darkviolet", "#9400D3");
        _colorMap.put("deeppink", "#FF1493");
        _colorMap.put("deepskyblue", "#00BFFF");
        _colorMap.put("dimgray", "#696969");
        _colorMap.put("dimgrey", "#696969");
        _colorMap.put("dodgerblue", "#1E90FF");
        _colorMap.put("firebrick", "#B22222");
        _colorMap.put("floralwhite", "#FFFAF0");
        _colorMap.put("forestgreen", "#228B22");
        // Same value as "magenta" further down, another alias pair.
        _colorMap.put("fuchsia", "#FF00FF");
        _colorMap.put("gainsboro", "#DCDCDC");
        _colorMap.put("ghostwhite", "#F8F8FF");
        _colorMap.put("gold", "#FFD700");
        _colorMap.put("goldenrod", "#DAA520");
        _colorMap.put("gray", "#808080");
        _colorMap.put("grey", "#808080");
        _colorMap.put("green", "#008000");
        _colorMap.put("greenyellow", "#ADFF2F");
        _colorMap.put("honeydew", "#F0FFF0");
        _colorMap.put("hotpink", "#FF69B4");
        _colorMap.put("indianred", "#CD5C5C");
        _colorMap.put("indigo", "#4B0082");
        _colorMap.put("ivory", "#FFFFF0");
        _colorMap.put("khaki", "#F0E68C");
        _colorMap.put("lavender", "#E6E6FA");
        _colorMap.put("lavenderblush", "#FFF0F5");
        _colorMap.put("lawngreen", "#7CFC00");
        _colorMap.put("lemonchiffon", "#FFFACD");
        _colorMap.put("lightblue", "#ADD8E6");
        _colorMap.put("lightcoral", "#F08080");
        _colorMap.put("lightcyan", "#E0FFFF");
        _colorMap.put("lightgoldenrodyellow", "#FAFAD2");
        _colorMap.put("lightgray", "#D3D3D3");
        _colorMap.put("lightgrey", "#D3D3D3");
        _colorMap.put("lightgreen", "#90EE90");
        _colorMap.put("lightpink", "#FFB6C1");
        _colorMap.put("lightsalmon", "#FFA07A");
        _colorMap.put("lightseagreen", "#20B2AA");
        _colorMap.put("lightskyblue", "#87CEFA");
        _colorMap.put("lightslategray", "#778899");
        _colorMap.put("lightslategrey", "#778899");
        _colorMap.put("lightsteelblue", "#B0C4DE");
        _colorMap.put("lightyellow", "#FFFFE0");
        _colorMap.put("lime", "#00FF00");
        _colorMap.put("limegreen", "#32CD32");
        _colorMap.put("linen", "#FAF0E6");
        _colorMap.put("magenta", "#FF00FF");
        _colorMap.put("maroon", "#800000");
        _colorMap.put("mediumaquamarine", "#66CDAA");
        _colorMap.put("mediumblue", "#0000CD");
        _colorMap.put("mediumorchid", "#BA55D3");
        _colorMap.put("mediumpurple", "#9370DB");
        _colorMap.put("mediumseagreen", "#3CB371");
        _colorMap.put("mediumslateblue", "#7B68EE");
        _colorMap.put("mediumspringgreen", "#00FA9A");
        _colorMap.put("mediumturquoise", "#48D1CC");
        _colorMap.put("mediumvioletred", "#C71585");
        _colorMap.put("midnightblue", "#191970");
        _colorMap.put("mintcream", "#F5FFFA");
        _colorMap.put("mistyrose", "#FFE4E1");
        _colorMap.put("moccasin", "#FFE4B5");
        _colorMap.put("navajowhite", "#FFDEAD");
        _colorMap.put("navy", "#000080");
        _colorMap.put("oldlace", "#FDF5E6");
        _colorMap.put("olive", "#808000");
        _colorMap.put("olivedrab", "#6B8E23");
        _colorMap.put("orange", "#FFA500");
        _colorMap.put("orangered", "#FF4500");
        _colorMap.put("orchid", "#DA70D6");
        _colorMap.put("palegoldenrod", "#EEE8AA");
        _colorMap.put("palegreen", "#98FB98");
        _colorMap.put("paleturquoise", "#AFEEEE");
        _colorMap.put("palevioletred", "#D87093");
        _colorMap.put("papayawhip", "#FFEFD5");
        _colorMap.put("peachpuff", "#FFDAB9");
        _colorMap.put("peru", "#CD853F");
        _colorMap.put("pink", "#FFC0CB");
        _colorMap.put("plum", "#DDA0DD");
        _colorMap.put("powderblue", "#B0E0E6");
        _colorMap.put("purple", "#800080");
        _colorMap.put("rebeccapurple", "#663399");
        _colorMap.put("red", "#FF0000");
        _colorMap.put("rosybrown", "#BC8F8F");
        _colorMap.put("royalblue", "#4169E1");
        _colorMap.put("saddlebrown", "#8B4513");
        _colorMap.put("salmon", "#FA8072");
        _colorMap.put("sandybrown", "#F4A460");
        _colorMap.put("seagreen", "#2E8B57");
        _colorMap.put("seashell", "#FFF5EE");
        _colorMap.put("sienna", "#A0522D");
        _colorMap.put("silver", "#C0C0C0");
        _colorMap.put("skyblue", "#87CEEB");
        _colorMap.put("slateblue", "#6A5ACD");
        _colorMap.put("slategray", "#708090");
        _colorMap.put("slategrey", "#708090");
        _colorMap.put("snow", "#FFFAFA");
        _colorMap.put("springgreen", "#00FF7F");
        _colorMap.put("steelblue", "#4682B4");
        _colorMap.put("tan", "#D2B48C");
        _colorMap.put("teal", "#008080");
        _colorMap.put("thistle", "#D8BFD8");
        _colorMap.put("tomato", "#FF6347");
        _colorMap.put("turquoise", "#40E0D0");
        _colorMap.put("violet", "#EE82EE");
        _colorMap.put("wheat", "#F5DEB3");
        _colorMap.put("white", "#FFFFFF");
        _colorMap.put("whitesmoke", "#F5F5F5");
        _colorMap.put("yellow", "#FFFF00");
        // The map is complete before any static method of the class can run, because the static
        // initializer finishes during class initialization.
        _colorMap.put("yellowgreen", "#9ACD32");
    }

    /**
     * A static wrapper method around ContextCompat.getColor to allow retrieving a color in a static context.
     *
     * @param colorResId The resource identifier of the color to retrieve.
     * @return The color value of the color.
     */
    public static int getColor(int colorResId) {
        // Resolves the resource through the application instance, so it can be called from static
        // code with no Context at hand; the result is the packed ARGB color, not the resource id.
        return ContextCompat.getColor(SqueaksApplication.getApplicationInstance(), colorResId);
    }

    /**
     * Parses a color hex string value or a color name.
     *
     * @param color Either a hex color string or a color name.
     * @return The integral representation of the color.
     */
    public static int parseColor(String color) {
        // Null is rejected up front with an IllegalArgumentException; without this check the trim
        // call below would fail with a NullPointerException instead.
        if (color == null) {
            throw new IllegalArgumentException("Argument was null.");
        }

        color = color.trim().toLowerCase(Locale.ROOT);

        // Hex input skips the table. Color.parseColor accepts #RRGGBB and #AARRGGBB in either
        // letter case, so "#FF0000" lowered to "#ff0000" still parses, and it throws
        // IllegalArgumentException for any other hex shape, such as "#F00".
        if (color.startsWith("#")) {
            return Color.parseColor(color);
        }

        // Names resolve through the table and then reuse the hex parser: "rebeccapurple" maps to
        // "#663399", which parses to an opaque color.
        if (_colorMap.containsKey(color)) {
            return Color.parseColor(_colorMap.get(color));
        }

        // Reached by any text that neither starts with '#' nor is a table key, including a blank
        // string and functional forms such as "rgb(0, 0, 0)".
        throw new IllegalArgumentException("Color not recognized.");
    }
}
