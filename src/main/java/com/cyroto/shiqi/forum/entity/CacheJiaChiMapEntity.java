/*
 * Serializable wrapper for a list of Integer-keyed HashMaps of CacheJiaChiEntity. Java
 * serialization succeeds only if those entries are serializable too.
 */
package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CacheJiaChiMapEntity implements Serializable{

    private List<HashMap<Integer, CacheJiaChiEntity>> map;

    public List<HashMap<Integer, CacheJiaChiEntity>> getMap() {
        return map;
    }

    public void setMap(List<HashMap<Integer, CacheJiaChiEntity>> map) {
        this.map = map;
    }
}
