/*
 * Checks that getAllCategories(type) fills the static SoundsDataSource.categories with names of
 * that type only: of a type-5 and a type-3 category, only the type-5 name appears.
 */
package com.zenbeza.storyofend.db;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    @Test
    public void categoriesAreReadByType() {
        SoundsDataSource sounds = new SoundsDataSource(RuntimeEnvironment.getApplication());
        sounds.open();
        sounds.insertCategory("Audio", 5);
        sounds.insertCategory("Articles", 3);
        sounds.getAllCategories(5);
        assertArrayEquals(new String[] {"Audio"}, SoundsDataSource.categories);
        sounds.close();
    }
}
