/*
 * Classifies three heat readings as safe, found or moving, from either parallel int arrays or a
 * list of HeatSource. The validateData overloads check the size-three precondition that
 * getHeatState relies on when it reads indexes 0 to 2.
 */
package com.weltarix.p2p.entity;

import java.util.List;

public class HeatAlarmState {
    public static final int SAFE_HEATSOURCE = 0;
    public static final int FOUND_HEATSOURCE = 1;
    public static final int MOVE_HEATSOURCE = 2;

    public static boolean validateData(int[] heatSourceList, int[] temperatureList) {
        return heatSourceList.length == 3 && temperatureList.length == 3;
    }

    public static boolean validateData(List<HeatSource> heatSourceList) {
        return heatSourceList != null && heatSourceList.size() == 3;
    }

    /**
     * Only temperatureList is read. All three zero gives SAFE; otherwise a zero first temperature
     * gives FOUND and a non-zero one MOVE, so {0, 35, 0} is FOUND and {30, 0, 0} is MOVE.
     */
    public static int getHeatState(int[] heatSourceList, int[] temperatureList) {
        if (temperatureList[0] == 0 && temperatureList[1] == 0
                && temperatureList[2] == 0) {
            return SAFE_HEATSOURCE;
        } else {
            return temperatureList[0] == 0 ? FOUND_HEATSOURCE
                    : MOVE_HEATSOURCE;
        }
    }

    /**
     * Same rule as the array overload, applied to each element's temperature field.
     */
    public static int getHeatState(List<HeatSource> heatSourceList) {
        if (heatSourceList.get(0).temperature == 0
                && heatSourceList.get(1).temperature == 0
                && heatSourceList.get(2).temperature == 0) {
            return SAFE_HEATSOURCE;
        } else {
            return heatSourceList.get(0).temperature == 0 ? FOUND_HEATSOURCE
                    : MOVE_HEATSOURCE;
        }
    }

}
