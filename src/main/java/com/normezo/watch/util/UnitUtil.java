/*
 * Converts between metric and imperial units for temperature, height, weight and distance with
 * fixed float factors, rounding to whole numbers where an int is returned and to half units for
 * display weight. Several conversions also log their input and result.
 */
package com.normezo.watch.util;

public class UnitUtil {

    public static final float FT_TO_M = 0.3048f;

    public static final int FT_TO_IN = 12;

    public static final float IN_TO_CM = 2.54f;

    public static final float CM_TO_IN = 0.3937008f;

    public static final float M_TO_FT = 3.28084f;

    public static final float KM_TO_MI = 0.6213712f;

    public static final float MI_TO_KM = 1.609344f;

    public static final float LB_TO_KG = 0.4535924f;

    public static final float KG_TO_LB = 2.204623f;

    private static final String LOG_TAG = "Util-Unit";

    public static int centigradeToFahrenheit(int t) {
        // Example: 37 gives 98.6, rounded to 99.
        return Math.round(t * 1.8f + 32);
    }

    public static int[] cmToFtIn(int cm) {
        float inches = cm * CM_TO_IN;
        int feet = (int) (inches / FT_TO_IN);
        // The rounded remainder can reach 12: 182 cm is 71.65 in, giving 5 ft and 11.65 rounded to
        // 12, which the carry below turns into 6 ft 0 in.
        int ins = Math.round(inches % FT_TO_IN);
        int[] ftIn;
        if (ins == FT_TO_IN) {
            feet++;
            ins = 0;
            ftIn = new int[]{feet, ins};
        } else {
            ftIn = new int[]{feet, ins};
        }
        Log.d(LOG_TAG, "<" + cm + "cm =>" + feet + "ft" + ins + "in>");
        return ftIn;
    }

    public static int ftInToCm(int ft, int in) {
        // Example: 5 ft 11 in is 71 in, times 2.54 is 180.34, rounded to 180.
        int cm = Math.round((ft * FT_TO_IN + in) * IN_TO_CM);
        Log.d(LOG_TAG, "<" + ft + "ft" + in + "in => " + cm + "cm>");
        return cm;
    }

    public static float getAccuracyWeight(float unAccuracyWeight, boolean useKgUnit) {
        float accuracyWeight;
        if (useKgUnit) {
            // Rounds to the nearest half unit: 70.3 doubles to 140.6, rounds to 141, and 141 / 2 +
            // 1 * 0.5 gives 70.5.
            int weight = Math.round(unAccuracyWeight * 2);
            accuracyWeight = weight / 2 + (weight % 2) * 0.5f;
        } else {
            int weight = Math.round(unAccuracyWeight * 2);
            accuracyWeight = weight / 2 + (weight % 2) * 0.5f;
        }
        return accuracyWeight;
    }

    public static int getDefaultUnit(boolean useKgUnit) {
        // 1 selects kilograms and 0 the other unit.
        return useKgUnit ? 1 : 0;
    }

    public static float jinToKg(float jin) {
        // One jin is counted as half a kilogram.
        float kg = jin / 2;
        Log.d(LOG_TAG, "<" + jin + "jin => " + kg + "kg>");
        return kg;
    }

    public static float kgToJin(float kg) {
        float jin = kg * 2;
        Log.d(LOG_TAG, "<" + kg + "kg => " + jin + "jin>");
        return jin;
    }

    public static float kgToLb(float kg) {
        float lb = kg * KG_TO_LB;
        Log.d(LOG_TAG, "<" + kg + "kg => " + lb + "lb>");
        return lb;
    }

    public static double kmToMi(double km) {
        // The float factor is widened, so the result carries only float precision from the
        // constant.
        double mi = km * ((double) KM_TO_MI);
        Log.d(LOG_TAG, "<" + km + "km => " + mi + "mi>");
        return mi;
    }

    public static float kmToMi(float km) {
        float mi = km * KM_TO_MI;
        Log.d(LOG_TAG, "<" + km + "km => " + mi + "mi>");
        return mi;
    }

    public static float lbToKg(float lb) {
        float kg = lb * LB_TO_KG;
        Log.d(LOG_TAG, "<" + lb + "lb => " + kg + "kg>");
        return kg;
    }

    public static float mToFt(float m) {
        return m * M_TO_FT;
    }

    public static int mToFt(int m) {
        // Rounded to the nearest whole foot, e.g. 100 m is 328.084, giving 328.
        return Math.round(m * M_TO_FT);
    }
}
