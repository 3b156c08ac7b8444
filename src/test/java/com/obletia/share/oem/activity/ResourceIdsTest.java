/*
 * Checks that the packaged resources and the R class agree. For every field of every R inner class
 * except styleable, it looks the resource up by name and type at run time and compares the id with
 * the field's constant. Mismatches are collected, so a single failure lists all of them.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource that the packaged resources hold carries the number that the given R.java gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void everyPackagedResourceHasItsRJavaNumber() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute arrays and indices rather than resource ids, so
            // getIdentifier has nothing to match for it.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getFields()) {
                String name = f.getName();
                int id = res.getIdentifier(name, type.getSimpleName(), "com.obletia.share.oem.activity");
                // A style field name uses underscores where the resource name has dots, e.g. a
                // field Theme_Light is looked up again as Theme.Light.
                if (id == 0 && type.getSimpleName().equals("style"))
                    id = res.getIdentifier(name.replace('_', '.'), "style", "com.obletia.share.oem.activity");
                // Fields with no packaged resource are skipped and not counted.
                if (id == 0) continue;
                found++;
                if (id != f.getInt(null)) wrong.add(type.getSimpleName() + "/" + name);
            }
        }
        // Guards against a pass where every lookup returned 0 and nothing was compared.
        assertTrue("no packaged resource was found", found > 0);
        assertEquals("resources numbered apart from R.java", new ArrayList<String>(), wrong);
    }
}
