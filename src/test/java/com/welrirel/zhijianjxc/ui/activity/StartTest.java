/*
 * Drives the launch screens under Robolectric against the shared TestServer and checks which
 * screen each one starts next. Each test seeds the "zhijianjxc" preferences through prefs, starts
 * a screen with launch, and reads the next started activity from its shadow through assertStarted.
 * The main looper is idled or advanced by hand so that posted work and timers run. The static
 * CommonConst fields that the app-info response fills are reset after every test, because they
 * outlive a test and the first-start test waits for webdir to become non-empty.
 */
package com.welrirel.zhijianjxc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.TestServer;
import com.welrirel.zhijianjxc.ui.view.AgreementDialog;
import com.welrirel.zhijianjxc.util.CommonConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start from the launcher: the splash screen's routing and app-info request, the welcome
 * guide and the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Path of the app-info request, used to read how many times TestServer has served it.
     */
    private static final String APP_INFO = "/ECP-OPEN/userInit/getApplication_conf.json";

    @Before
    public void setUp() throws Exception {
        // Called before each test so that the server the screens' requests reach is in place
        // before any screen is launched.
        TestServer.get();
    }

    @After
    public void tearDown() {
        // These statics outlive the test, so clearing them keeps the webdir wait in the
        // first-start test from ending at once when another test ran first.
        CommonConst.applicationResponse = null;
        CommonConst.webdir = "";
    }

    /**
     * Chooses the typed putter from the value's runtime type. Any value that is neither Boolean
     * nor Integer is cast to String, so other types throw ClassCastException.
     */
    private static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("zhijianjxc", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the screen launched next already reads the value.
        editor.commit();
    }

    private static Activity launch(Class<? extends Activity> screen) {
        // setup runs the activity through create, start and resume, so routing done while the
        // screen starts up has already happened when it is returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares class names, with null standing for no start, so a missing start fails as a
        // mismatch rather than a NullPointerException. getNextStartedActivity consumes the intent,
        // so each read sees the next one.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void firstStartGoesToTheGuideAndFetchesTheAppInfoOnce() throws Exception {
        // Counted before launching, because the server is shared and may already have served this
        // path.
        int before = TestServer.get().calls(APP_INFO);
        Activity splash = launch(SplashActivity.class);
        assertStarted(splash, WelcomeGuideActivity.class);
        assertTrue(splash.isFinishing());
        // The response arrives off the main thread, so this runs up to 100 rounds of idling the
        // main looper and sleeping 20 ms, about two seconds, until webdir is set.
        for (int i = 0; i < 100 && CommonConst.webdir.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("/h5/index.html", CommonConst.webdir);
        assertEquals(200, CommonConst.applicationResponse.getStatus());

        // Within two hours the request is not made again.
        launch(SplashActivity.class);
        // The pause gives a repeated request time to reach the server, so that the count can show
        // that none was made.
        Thread.sleep(300);
        assertEquals(before + 1, TestServer.get().calls(APP_INFO));
    }

    @Test
    public void skippedGuideWithNoLaunchGoesToTheMainScreen() {
        // With the guide skipped and no ad type stored, the splash routes straight to
        // MainActivity.
        prefs("isSkipBootPage", true);
        assertStarted(launch(SplashActivity.class), MainActivity.class);
    }

    @Test
    public void splashAdShowsTheSplashThenTheMainScreen() {
        prefs("isSkipBootPage", true);
        // Ad type 1 with a position ID makes the splash show a countdown instead of routing at
        // once.
        prefs("adv_type", 1);
        prefs("SplashPosID", "splash-1");
        Activity splash = launch(SplashActivity.class);
        // The skip label starts at 2, and the main screen is started only after the clock is
        // advanced by 2000 ms.
        assertEquals("点击跳过 2", ((TextView) splash.findViewById(R.id.skip_view)).getText().toString());
        // The splash requests permissions with code 1024. Robolectric records that as a started
        // activity carrying the permission action, which is consumed here so that the next read
        // shows no screen was started yet.
        assertEquals(1024, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances the main looper's clock by two seconds so that the countdown's delayed posts
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // Exactly one start follows the countdown.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void skippingTheSplashGoesToTheMainScreenAtOnce() {
        prefs("isSkipBootPage", true);
        prefs("adv_type", 2);
        prefs("SplashPosID", "splash-1");
        Activity splash = launch(SplashActivity.class);
        // Clicking skip starts MainActivity without advancing the clock.
        splash.findViewById(R.id.skip_view).performClick();
        assertStarted(splash, MainActivity.class);
    }

    /**
     * Moves the three-page guide to its last page and clicks the enter button there, then returns
     * the agreement dialog that the click shows. ViewPager keeps neighbouring pages as children
     * too, so the child whose button is VISIBLE is chosen. If none is visible, enter stays null
     * and the click throws.
     */
    private static AgreementDialog leaveTheGuide(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling lets the pager settle on page 2 before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        View enter = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_enter);
            if (button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        enter.performClick();
        // Leaving the guide stores the boot-page skip flag that the splash routes on.
        assertTrue(CommonConst.isSkipBootPage(guide));
        return (AgreementDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void guideLeadsToTheAgreementWhoseAcceptanceIsRemembered() {
        Activity guide = launch(WelcomeGuideActivity.class);
        AgreementDialog agreement = leaveTheGuide(guide);
        String content = ((TextView) agreement.findViewById(R.id.tv_sprint_content)).getText().toString();
        assertTrue(content.contains("《用户协议》") && content.contains("《隐私政策》"));
        agreement.findViewById(R.id.tv_dialog_ok).performClick();
        assertStarted(guide, MainActivity.class);
        assertTrue(CommonConst.isAgreeUserContract(guide));

        // The next start goes straight on.
        Activity again = launch(WelcomeGuideActivity.class);
        assertStarted(again, MainActivity.class);
        // The second launch shows no new dialog: the latest dialog is still the one from the first
        // launch.
        assertEquals(agreement, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementLeavesTheApp() {
        Activity guide = launch(WelcomeGuideActivity.class);
        leaveTheGuide(guide).findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(guide.isFinishing());
        // Refusing finishes the guide without starting another screen and without storing
        // agreement.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(CommonConst.isAgreeUserContract(guide));

        // Built with no title or text, the dialog still shows its buttons.
        AgreementDialog plain = new AgreementDialog(guide);
        plain.show();
        assertTrue(plain.isShowing());
        plain.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(plain.isShowing());
    }
}
