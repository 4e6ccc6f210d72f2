/*
 * Round-trips the saved search history, the AQI map, an answer map and the blessing categories
 * through ObjectSaveUtil in a fresh Robolectric application. It checks the empty starting state
 * first, then saves each kind and reads it back, and finally checks that saving null after a list
 * leaves nothing to read.
 */
package com.cyroto.shiqi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectSaveUtilTest {

    @Test
    public void readsBackWhatWasSavedAndNullWhenAbsentOrCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ObjectSaveUtil.readSearchObject("searchQuestions", context));
        // When nothing is stored, getAqi gives an empty map rather than null, so the test can fill
        // that map and put it back.
        assertTrue(ObjectSaveUtil.getAqi(context).isEmpty());

        ObjectSaveUtil.saveSearchObject("searchQuestions", new ArrayList<>(Arrays.asList("天气", "加持")), context);
        Map<String, String> aqi = ObjectSaveUtil.getAqi(context);
        // The value is a timestamp and a number joined by a comma, and the read below expects it
        // back exactly as given.
        aqi.put("北京", "2017-03-01 08:00:00,75");
        ObjectSaveUtil.putAqi(aqi, context);
        HashMap<Integer, String> answers = new HashMap<>();
        answers.put(1, "page");
        ObjectSaveUtil.saveAnswerObject("answer.dat", answers, context);

        assertEquals(Arrays.asList("天气", "加持"), ObjectSaveUtil.readSearchObject("searchQuestions", context));
        assertEquals("2017-03-01 08:00:00,75", ObjectSaveUtil.getAqi(context).get("北京"));
        // Answers are keyed by Integer; get(1) relies on the key surviving the save with that
        // type.
        HashMap<Integer, String> read = ObjectSaveUtil.readAnswerObject("answer.dat", context);
        assertEquals("page", read.get(1));

        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", new ArrayList<String>(), context);
        // Saving null over the earlier empty list must clear the entry, so the read afterwards
        // gives null rather than an empty list.
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", null, context);
        List<String> cleared = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", context);
        assertNull(cleared);
    }
}
