/*
 * Routes a city name to its city rule object and forwards limit-time and plate-number queries to
 * it. Each query builds a fresh object by checking the name lists in a fixed order, so the first
 * list containing the name wins. Anything unmatched falls back to LimitDefult.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Date;

public class LimitUtil {
    private static LimitCityImp getLimitCityByCity(String city) {
        LimitCityImp limitCityImp;
        // contains does a substring test on the whole list, so partial names also match. For
        // example, "西青区" is not in any earlier list and hits the Tianjin list. A null city throws
        // NullPointerException.
        if (beijing.contains(city)) {
            limitCityImp = new LimitBeijing();
        } else if (hangzhou.contains(city)) {
            limitCityImp = new LimitHangZhou();
        } else if (guiyang.contains(city)) {
            limitCityImp = new LimitGuiYang();
        } else if (chengdu.contains(city)) {
            limitCityImp = new LimitChengDu();
        } else if (tianjin.contains(city)) {
            limitCityImp = new LimitTianjin();
        } else if (nanchang.contains(city)) {
            limitCityImp = new LimitNanChang();
        } else if (wuhan.contains(city)) {
            limitCityImp = new LimitWuHan();
        }else if (haerbin.contains(city)) {
            limitCityImp = new LimitHaErBin();
        }else if (jinan.contains(city)) {
            limitCityImp = new LimitJINan();
        }else if (lanzhou.contains(city)) {
            limitCityImp = new LimitLanZhou();
        }else if (changchun.contains(city)) {
            limitCityImp = new LimitChangChun();
        }
        else {
            limitCityImp = new LimitDefult();
        }
        return limitCityImp;
    }

    public static String getLimitTime(String city, Date date) {
        // Because each call creates a new instance, per-object state such as a calendar is not
        // carried between queries.
        LimitCityImp limitCityImp = getLimitCityByCity(city);
        return limitCityImp.getLimitTime(date);
    }

    public static String getLimitNUm(String city, Date date) {
        LimitCityImp limitCityImp = getLimitCityByCity(city);
        return limitCityImp.getLImitNUm(date);
    }
                                                                                         /**
                                                                                          * Names are separated by full-width commas, but the
                                                                                          * check never splits on them, so only substring
                                                                                          * presence matters.
                                                                                          */
                                                                                         private static final String beijing = "北京，北京市，北京首都国际机场，Beijing";
    private static final String hangzhou = "杭州，杭州萧山国际机场，萧山区，杭州市，Hangzhou";
    private static final String guiyang = "贵阳市，Guiyang";
    private static final String chengdu = "成都双流国际机场，成都，Chengdu，成都市";
    private static final String tianjin = "大任庄（天津市西青区大任庄），河北屯镇（天津市武清区河北屯镇），天津市，天津滨海国际机场，杨柳青镇（天津市西青区杨柳青镇），闫各庄（天津市宝坻区闫各庄），杨家泊镇（天津市滨海新区），造甲城（天津市宁河县造甲城），中心桥（天津滨海新区），Tianjin";
    private static final String nanchang = "南昌市，南昌，Nanchang";
    private static final String wuhan = "武汉，武汉天河国际机场，武汉市";
    private static final String haerbin="哈尔滨太平国际机场，五常（黑龙江省哈尔滨市五常市），哈尔滨市，Harbin";
    private static final String jinan = "济南遥墙国际机场，济南，Jinan，济南市";
    private static final String lanzhou = "兰州中川机场，兰州，兰州市，Lanzhou";
    private static final String changchun = "长春，长春市，长春龙嘉国际机场，Changchun";
}
