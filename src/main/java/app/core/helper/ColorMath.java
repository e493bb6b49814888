package app.core.helper;

import android.graphics.Color;

public class ColorMath {

    /**
     * Darkens a colour by the given share (0.2 = 20% darker), keeping its alpha.
     */
    public static int darken(int color, double factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = (float) (hsv[2] * (1 - factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
