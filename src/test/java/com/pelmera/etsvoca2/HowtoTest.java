/*
 * Runs HowtoActivity under Robolectric with a "howto" extra and checks which guide drawable backs
 * its image view, then that pressing back sets result code 1 and finishes the activity.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowtoTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private static HowtoActivity howto(String which) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowtoActivity.class)
                .putExtra("howto", which);
        // setup() drives the activity through create, start and resume, so the image has already
        // been chosen from the extra when the view is read.
        return Robolectric.buildActivity(HowtoActivity.class, intent).setup().get();
    }

    private static int image(HowtoActivity howto) {
        // getCreatedFromResId gives the drawable resource id the background came from, so it can
        // be compared with R.drawable ids.
        return shadowOf(howto.findViewById(R.id.imgHowto).getBackground()).getCreatedFromResId();
    }

    /** The study or test guide image; back returns result 1. */
    @Test
    public void guideShowsItsImageAndBackReturnsOne() {
        assertEquals(R.drawable.howto_test_img, image(howto("test")));
        HowtoActivity howto = howto("study");
        assertEquals(R.drawable.howto_study_img, image(howto));
        howto.onBackPressed();
        assertEquals(1, shadowOf(howto).getResultCode());
        assertTrue(howto.isFinishing());
    }
}
