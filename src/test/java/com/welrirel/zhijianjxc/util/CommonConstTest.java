/*
 * Checks CommonConst's launch bookkeeping in the "zhijianjxc" preferences, using a bare Activity
 * under Robolectric. getStartTimes returns the stored launch count and then advances it, and it
 * starts counting again when the stored zjversion is lower than the current one. showAd,
 * isFistOpen and the agreement flag are then checked against that count.
 */
package com.welrirel.zhijianjxc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch flags SplashActivity routes on, kept in the "zhijianjxc" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonConstTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so every test starts with no stored
        // count.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void launchCountFollowsTheManifestVersion() {
        // The first call returns 0 and the second returns 1, so the count is returned before it is
        // increased.
        assertEquals(0, CommonConst.getStartTimes(activity));
        assertEquals(1, CommonConst.getStartTimes(activity));
        // The first call also stores the current version, 5285, under zjversion.
        assertEquals(5285, activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE).getInt("zjversion", 0));

        // An older stored version starts the count again.
        activity.getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE).edit()
                .putInt("zjversion", 5284).putInt("startTimes", 9).commit();
        // Stored version 5284 with a count of 9 makes the count start again from 0, so ads are off
        // again.
        assertEquals(0, CommonConst.getStartTimes(activity));
        assertFalse(CommonConst.showAd(activity));
    }

    @Test
    public void adsShowFromTheEighthLaunch() {
        // Seven calls leave the count at 7, which is not yet enough for ads. The eighth call
        // raises it to 8, and showAd turns true.
        for (int i = 0; i < 7; i++) {
            CommonConst.getStartTimes(activity);
        }
        assertFalse(CommonConst.showAd(activity));
        CommonConst.getStartTimes(activity);
        assertTrue(CommonConst.showAd(activity));
    }

    @Test
    public void firstOpenIsTrueOnceAndClearsTheAgreement() {
        // With no launch recorded, isFistOpen is true once and also clears a stored agreement. The
        // second call returns false.
        CommonConst.setAgreeUserContract(activity, true);
        assertTrue(CommonConst.isFistOpen(activity));
        assertFalse(CommonConst.isAgreeUserContract(activity));
        assertFalse(CommonConst.isFistOpen(activity));
    }

    @Test
    public void firstOpenIsFalseOnceALaunchIsRecorded() {
        // Once a launch is counted, isFistOpen is false and leaves the agreement as set.
        CommonConst.getStartTimes(activity);
        CommonConst.setAgreeUserContract(activity, true);
        assertFalse(CommonConst.isFistOpen(activity));
        assertTrue(CommonConst.isAgreeUserContract(activity));
    }

    @Test
    public void bootPageSkipIsRemembered() {
        assertFalse(CommonConst.isSkipBootPage(activity));
        CommonConst.setSkipBootPage(activity, true);
        assertTrue(CommonConst.isSkipBootPage(activity));
    }
}
