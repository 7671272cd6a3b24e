/*
 * Walks the app screen by screen under Robolectric, starting from the launcher activity the
 * package manager resolves. Each pass runs the main looper, captures the showing dialog or else
 * the activity window, and hands that view to print, which writes a PNG outline and lists its
 * texts. The next screen is the next activity the app started; when there is none, the next
 * configured tap text is clicked and the started activities are checked again. The walk ends after
 * ten screens, when the taps run out, or when a tap text can't be found.
 */
package com.welrirel.zhijianjxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Starts the app in its host (README: the start command, not part of the tests): the server
 * stand-in on the port the build reserved, the app pointed at it, the manifest's launcher
 * activity launched under Robolectric, and each activity it starts followed in turn. Every screen
 * is printed (the texts it shows) and drawn as a wireframe PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // TestServer.get() creates the server on its first call, so it is listening before the
        // launched activity sends any request.
        System.out.println("server stand-in: " + "http://127.0.0.1:" + TestServer.get().getPort());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The launcher intent doubles as the first activity to build.
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // What the person taps when a screen waits for them, in order (-Dstart.taps=...).
        String[] taps = System.getProperty("start.taps", "立即体验,同意").split(",");
        int tap = 0;
        Activity activity = null;
        // Capped at ten screens so that activities which keep starting one another can't loop
        // forever.
        for (int screen = 1; screen <= 10; screen++) {
            // A null next means the tap started no activity, so the same activity is captured
            // again, for example after a dialog closes.
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            // Lets the app's replies and timers (the splash waits 2 s) come in.
            for (int i = 0; i < 10; i++) {
                // Ten rounds of 300 ms advance the paused looper's clock by 3 s, past the splash's
                // 2 s wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                // The real sleep gives work on other threads time to post its results to the
                // looper.
                Thread.sleep(50);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is still showing wins over the activity window; one that was dismissed
            // falls back to the activity.
            View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            // Names come out as, for example, "01-SomeActivity", with "-dialog" appended when the
            // dialog was captured.
            print(shown, String.format("%02d-%s%s", screen, activity.getClass().getSimpleName(), shown == activity.getWindow().getDecorView() ? "" : "-dialog"), dir);
            do {
                // Intents with no component (implicit ones) are drained and skipped, because no
                // activity class can be built from them.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next != null && next.getComponent() == null);
            if (next == null) {
                // The tap index moves on even when the text isn't found, but the walk ends in that
                // case anyway.
                if (tap == taps.length || !tap(shown, taps[tap++])) {
                    return;
                }
                // Runs the work the click posted, so an activity it starts shows up in the next
                // query.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    private static void print(View shown, String name, File dir) throws Exception {
        StringBuilder texts = new StringBuilder();
        // BufferedImage rejects a zero size, so a view that was never laid out still gets a 1x1
        // image.
        BufferedImage image = new BufferedImage(Math.max(1, shown.getWidth()), Math.max(1, shown.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        draw(shown, g, texts);
        g.dispose();
        File png = new File(dir, name + ".png");
        ImageIO.write(image, "png", png);
        System.out.println("== " + name + "\n" + texts + "   [" + png.getPath() + "]");
    }

    /** Taps the shown view with that text; pages of a pager are swiped through to find it. */
    private static boolean tap(View shown, String text) {
        // Each round checks the current page, then moves the first pager found on by one page and
        // idles it so the new page is laid out.
        for (int swipe = 0; swipe < 5; swipe++) {
            View found = find(shown, text);
            if (found != null) {
                System.out.println("-- tap " + text);
                found.performClick();
                return true;
            }
            ViewPager pager = findPager(shown);
            if (pager == null) {
                return false;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so a view that is not shown is never tapped even when its
        // text matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, including styled text; the first match
        // in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewPager findPager(View view) {
        // Visibility isn't checked here, so the first pager in the tree is swiped even when it is
        // hidden.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Outlines each shown view and writes the texts it shows, as a person would read them. */
    private static void draw(View view, Graphics2D g, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect r = new Rect();
        // Global coordinates place every view in the window's frame, which matches the image drawn
        // from the decor view.
        view.getGlobalVisibleRect(r);
        g.setColor(new Color(0xB0B8C4));
        g.setStroke(new BasicStroke(1));
        g.drawRect(r.left, r.top, r.width(), r.height());
        String text = null;
        if (view instanceof WebView) {
            // A WebView is shown by the URL it last loaded, not by its page content.
            text = "[web app] " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString();
        }
        if (text != null) {
            // Newlines are flattened so each view's text stays on one line of the printed listing.
            texts.append("   ").append(text.replace('\n', ' ')).append('\n');
            g.setColor(Color.BLACK);
            // The 4 and 16 pixel offsets put the baseline of the 14 pt text inside the view's box,
            // near its top left.
            g.drawString(text, r.left + 4, r.top + 16);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are drawn after their parent, so their outlines and text land on top of
                // it.
                draw(((ViewGroup) view).getChildAt(i), g, texts);
            }
        }
    }
}
