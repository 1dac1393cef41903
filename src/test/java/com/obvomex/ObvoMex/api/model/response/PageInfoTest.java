package com.obvomex.ObvoMex.api.model.response;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageInfoTest {

    @Test
    public void pageNumberIsTheSecondPartOfThePageIdAndSurvivesAParcel() {
        PageInfo page = new PageInfo("next-token", "feed-3-abc");
        assertEquals(3, page.getPageNumber());
        assertEquals(-1, new PageInfo("next-token", "feed").getPageNumber());
        assertEquals(-1, new PageInfo("next-token", null).getPageNumber());

        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PageInfo read = PageInfo.CREATOR.createFromParcel(parcel);
        assertEquals(page, read);
        assertEquals("next-token", read.next);
    }
}
