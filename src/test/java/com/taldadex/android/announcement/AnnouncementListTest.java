package com.taldadex.android.announcement;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import module.data.ApplicationPrefs;
import module.data.Session;
import module.service.HomePageService;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementListTest {

    @Test
    public void listsTheSocietysPublishedAnnouncements() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // as HomeFragment (issue 4) loads them before opening the list
        AtomicBoolean loaded = new AtomicBoolean();
        String params = "?parent=" + ApplicationPrefs.getInstance(activity).getParentId() + "&status=Y";
        HomePageService.getInstance(activity).getAnnouncement(params, list -> {
            Session.getInstance().getAnnouncementDetailList().clear();
            Session.getInstance().setAnnouncementDetailList(list);
            loaded.set(true);
        });
        waitUntil(loaded::get);

        AnnouncementList screen = Robolectric.setupActivity(AnnouncementList.class);
        assertEquals("Announcements", ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.announcement_recyclerview);
        assertEquals("[Water tank cleaning, Annual general meeting]", names(list, R.id.item_announcement_tv_title).toString());
        assertTrue(names(list, R.id.item_announcement_tv_data).get(1).contains("club house"));
        screen.findViewById(R.id.actionbar_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
