/*
 * Launches MyActivity twice in one test, destroying the first before starting the second, and
 * reads the counters FirebaseApp.store holds. The start counter must reach two and the
 * unique-player counter stay at one, as both launches share one install.
 */
package com.zaldelia.lifecode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.google.firebase.FirebaseApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ServicesTest {

    /** Two starts of one install: MyActivity's countGameStart counts both, countUniquePlayer the install once. */
    @Test
    public void statCountersCountStartsAndInstallOnce() throws Exception {
        ActivityController<MyActivity> first = Robolectric.buildActivity(MyActivity.class);
        // Each launch gets 200 ms of frames and main-looper messages before it is torn down or the
        // counters are read.
        Start.run(Start.launch(first), 200);
        first.pause().stop().destroy();
        Start.run(Start.launch(Robolectric.buildActivity(MyActivity.class)), 200);
        assertEquals(2, FirebaseApp.store.getLong("db/stat/gamestart", 0));
        assertEquals(1, FirebaseApp.store.getLong("db/stat/uniq players", 0));
    }
}
