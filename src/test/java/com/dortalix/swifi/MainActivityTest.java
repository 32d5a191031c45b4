package com.dortalix.swifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchListsTheSavedNetworks() {
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Office");
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", list.getAdapter().getItem(0));
        assertEquals("Office", list.getAdapter().getItem(1));
        assertEquals("Favorite Networks: (2/2)", ((TextView) activity.findViewById(R.id.tv_ntw)).getText().toString());
    }
}
