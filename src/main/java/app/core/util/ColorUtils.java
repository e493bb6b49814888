package app.core.util;

import android.graphics.Color;

/**
 * Colour helpers for theme colours given as strings such as "#1976D2".
 */
public class ColorUtils {

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * The text/icon colour that reads on the given background: white on dark, black on light.
     */
    public static int getContrastColor(String background) {
        int color = Color.parseColor(background);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
