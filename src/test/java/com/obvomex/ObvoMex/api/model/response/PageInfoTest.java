/*
 * Checks how PageInfo reads a page number from its page id: the second dash-separated part, e.g. 3
 * from "feed-3-abc", and -1 when there is no second part or no id.
 */
package com.obvomex.ObvoMex.api.model.response;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageInfoTest {

    @Test
    public void pageNumberIsTheSecondPartOfThePageId() {
        assertEquals(3, new PageInfo("next-token", "feed-3-abc").getPageNumber());
        assertEquals(-1, new PageInfo("next-token", "feed").getPageNumber());
        assertEquals(-1, new PageInfo("next-token", null).getPageNumber());
    }
}
