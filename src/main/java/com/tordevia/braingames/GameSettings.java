/*
 * Holds global drawing constants and a zoom level that is kept between ZOOM_MIN_VALUE and
 * ZOOM_MAX_VALUE.
 */
package com.tordevia.braingames;

public class GameSettings {
    public static final boolean DEBUG = false;

    public static final int SIZE = 100;

    public static int X_OFFSET;
    public static int Y_OFFSET;

    private static final float ZOOM_MAX_VALUE = 3.0f;
    /**
     * Not final, so the lower zoom bound can change at run time.
     */
    public static float ZOOM_MIN_VALUE = 0.2f;
    private static float ZOOM = 1;

    public static float setZoom(float zoom){
        ZOOM = getZoom(zoom);

        return ZOOM;
    }

    public static float getZoom(){
        return ZOOM;
    }

    /**
     * Clamps without storing: 0.1 gives 0.2, 5 gives 3.0, and 1.5 is unchanged.
     */
    public static float getZoom(float value){
        float result = value;

        if(value < ZOOM_MIN_VALUE)
            result = ZOOM_MIN_VALUE;
        else if(value > ZOOM_MAX_VALUE)
            result = ZOOM_MAX_VALUE;

        return result;
    }
}
