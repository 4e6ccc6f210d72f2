package com.cyroto.shiqi.util;

/**
 * Fixed tables of the weather and calendar screens.
 */
public class DataManager {

    // ---- calendar members ----



    // ---- end of calendar members ----


    // ---- weather members ----



    // ---- end of weather members ----
}
