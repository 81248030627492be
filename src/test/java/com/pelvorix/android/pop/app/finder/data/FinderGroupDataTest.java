/*
 * Checks, against the app resources Robolectric loads, that createGroup gives each group type a
 * numericKey that resolves to its title.
 */
package com.pelvorix.android.pop.app.finder.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinderGroupDataTest {

    /** A group's key is its title resource: each type reads its own title, Additional the default one. */
    @Test
    public void groupTitlesResolveThroughTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        // numericKey is a string resource id, so getString turns it into the shown title; an id
        // that is not a string would throw Resources.NotFoundException, and a wrong one would give
        // another title.
        assertEquals("Size", context.getString(FinderGroupData.createGroup(FinderGroupData.GroupType.Size).numericKey));
        assertEquals("Created by app",
                context.getString(FinderGroupData.createGroup(FinderGroupData.GroupType.AppCreated).numericKey));
        assertEquals("Additional",
                context.getString(FinderGroupData.createGroup(FinderGroupData.GroupType.Additional).numericKey));
    }
}
