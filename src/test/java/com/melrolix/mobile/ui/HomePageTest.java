/*
 * Tests the home page shown inside MainActivity. Menu grid items open pages directly, or go
 * through LoginActivity when they need a login and none is saved. An empty menu shows a
 * network-error toast. On short screens text banners rotate on the timer; on tall screens image
 * banners rotate on the timer and on flings, with dots that mark the shown banner. The banner
 * timer thread ends with the page, and the cost and flow buttons need a login.
 */
package com.melrolix.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melrolix.mobile.util.App;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomePageTest extends AppTestCase {
    private static HomePageActivity home(MainActivity main) {
        // The home page runs as MainActivity's current local activity.
        return (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The banner views in array order (the layout holds them last to first). */
    private static View banner(MainActivity main, int i) {
        ViewGroup banners = shown(main, R.id.banner_layout);
        // Banner i is child count-1-i, so with 3 children banner 0 is child 2.
        return banners.getChildAt(banners.getChildCount() - 1 - i);
    }

    private static void assertShown(MainActivity main, int count, int visible) {
        ViewGroup dots = shown(main, R.id.bannerpointgroup);
        for (int i = 0; i < count; i++) {
            // Only the banner at index visible must be VISIBLE; every other banner must be GONE.
            assertEquals("banner " + i, i == visible ? View.VISIBLE : View.GONE, banner(main, i).getVisibility());
            // Dots exist only on tall screens; when there are none, only visibility is checked.
            if (dots.getChildCount() > 0) {
                assertEquals("dot " + i, i == visible ? R.drawable.banner_point_selected : R.drawable.banner_point_unselected,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void menuGridOpensItemsOrAsksForLogin() throws Exception {
        MainActivity main = startApp();
        assertEquals("本月话费:--", ((TextView) shown(main, R.id.costtext)).getText().toString());
        GridView grid = shown(main, R.id.homepage_gridview);
        // The served menu is expected to give four items.
        assertEquals(4, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_itemtext);
        assertEquals("话费查询", name.getText().toString());

        // Item 1 links to a login-only page (requiredlogin=true). With no saved desmobile it opens
        // LoginActivity and passes the page URL as InfoURL.
        grid.performItemClick(null, 1, 0);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://localhost:18765/plan.html?requiredlogin=true", login.getStringExtra("InfoURL"));

        // Item 0 opens straight in the web screen, with an empty desmobile parameter appended.
        grid.performItemClick(null, 0, 0);
        assertTrue(loaded(main).startsWith("http://localhost:18765/fee.html?desmobile="));
    }

    @Test
    public void loggedInGridItemOpensWithoutLogin() throws Exception {
        // A saved desmobile counts as logged in; it is appended after the page's own query with &.
        App.getPre().putString("desmobile", "d8a1c3e5f7");
        MainActivity main = startApp();
        GridView grid = shown(main, R.id.homepage_gridview);
        grid.performItemClick(null, 1, 0);
        assertTrue(loaded(main).startsWith("http://localhost:18765/plan.html?requiredlogin=true&desmobile=d8a1c3e5f7"));
    }

    @Test
    public void emptyMenuToasts() throws Exception {
        // Renaming the menu group leaves the page with no menu items, which must produce this
        // toast.
        serve(portalWith("<group name=\"menu\"", "<group name=\"more\""));
        startApp();
        assertEquals("当前网络环境异常，请调整网络后再进行尝试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortScreenRotatesTextBanners() throws Exception {
        MainActivity main = startApp();
        assertEquals("本月流量包五折，快来办理！", ((TextView) banner(main, 0)).getText().toString());
        // Banner 1 is a ScrollingTextView that reports focus, so its marquee runs.
        assertTrue(banner(main, 1) instanceof ScrollingTextView && banner(main, 1).isFocused());
        assertShown(main, 2, 0);
        Handler timer = ReflectionHelpers.getField(home(main), "handler");
        // Each timer message moves to the next banner and wraps around: with two banners it goes
        // from 0 to 1, then from 1 back to 0.
        timer.handleMessage(timer.obtainMessage(0));
        assertShown(main, 2, 1);
        timer.handleMessage(timer.obtainMessage(0));
        assertShown(main, 2, 0);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void tallScreenShowsImageBannersWithDots() throws Exception {
        MainActivity main = startApp();
        assertEquals(3, ((ViewGroup) shown(main, R.id.bannerpointgroup)).getChildCount());
        assertShown(main, 3, 0);
        Handler timer = ReflectionHelpers.getField(home(main), "handler");
        timer.handleMessage(timer.obtainMessage(0));
        assertShown(main, 3, 1);
        // A positive x velocity steps back and a negative one steps forward, both wrapping around:
        // from 1 back to 0, from 0 back to 2, then from 2 forward to 0.
        home(main).onFling(null, null, 500, 0);
        assertShown(main, 3, 0);
        home(main).onFling(null, null, 500, 0);
        assertShown(main, 3, 2);
        home(main).onFling(null, null, -500, 0);
        assertShown(main, 3, 0);

        // Clicking a banner opens its URL in the web screen with desmobile appended.
        banner(main, 0).performClick();
        assertTrue(loaded(main).startsWith("http://localhost:18765/promo1.html?desmobile="));
    }

    /** The banner timer threads now running. */
    private static long timers() {
        // Counts live threads that have a HomePageActivity frame on their stack, which gives the
        // number of running banner timers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.toString(t.getStackTrace()).contains(HomePageActivity.class.getName())).count();
    }

    @Test
    public void bannerTimerStopsWithThePage() throws Exception {
        File banners = new File(RuntimeEnvironment.getApplication().getFilesDir(), "banner.xml");
        // banner.xml is placed in the app's files folder before the page is built.
        Files.copy(new File("stubs/portal/banner.xml").toPath(), banners.toPath());
        long running = timers();
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Counting from the baseline allows for threads left over from other tests; building the
        // page must add exactly one.
        await(() -> timers() == running + 1 ? true : null);
        page.destroy();
        // Destroying the page must end its timer thread, bringing the count back to the baseline.
        await(() -> timers() == running ? true : null);
    }

    @Test
    public void costAndFlowButtonsNeedLogin() throws Exception {
        MainActivity main = startApp();
        shown(main, R.id.costbutton).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // When logged out, the cost button opens LoginActivity with the key extra costurl instead
        // of loading a page.
        assertEquals("costurl", login.getStringExtra("key"));

        App.getPre().putString("desmobile", "d8a1c3e5f7");
        // When logged in with a saved flowurl, the flow button loads that URL directly with
        // desmobile appended.
        App.getPre().putString("flowurl", "http://localhost:18765/flow.html");
        shown(main, R.id.flowbutton).performClick();
        assertTrue(loaded(main).startsWith("http://localhost:18765/flow.html?desmobile=d8a1c3e5f7"));
    }
}
