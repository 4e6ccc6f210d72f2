/*
 * Builds a lookup table from integer keys 1 to 10 to display strings, mostly hour ranges. Every
 * getDressData call creates a fresh HashMap, so callers may change the result without affecting
 * later calls.
 */
package com.cyroto.shiqi.weather.weatherinner;

import java.util.HashMap;

public class DressDataManager {


    public HashMap<Integer,String> getDressData(){
        HashMap<Integer,String> dressDatas = new HashMap<>();
        dressDatas.put(4,"7:00-20:00");
        dressDatas.put(1,"7:00-9:00；16:30-18:30");
        dressDatas.put(2,"周末以及节假日不限行");
        dressDatas.put(3,"7:00-20:00");
        dressDatas.put(4,"7:00-19:00");
        dressDatas.put(5,"6:00-24:00");
        dressDatas.put(6,"7:00-22:00");
        dressDatas.put(7,"6:30-19:00");
        dressDatas.put(8,"7:00-21:00");
        dressDatas.put(9,"7:00-20:00");
        dressDatas.put(10,"6:00-20:00");

        return dressDatas;
    }

}
