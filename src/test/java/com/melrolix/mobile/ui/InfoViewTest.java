/*
 * Tests the web screen that the query tab opens. Pages on the app's own server get desmobile and
 * client-type parameters, while pages on other hosts load unchanged. Login-only pages go through
 * LoginActivity when the user is logged out, and one outside host is handed to the system browser.
 * Confirming logout clears the saved login and returns to the home grid, and the back button and
 * back key return home.
 */
package com.melrolix.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.melrolix.mobile.util.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InfoViewTest extends AppTestCase {
    /**
     * The suffix that is expected after desmobile on every page loaded from the app's own server.
     */
    private static final String CLIENT = "&clientType=android1.0_480x800";
    private static final String PLAN = "http://localhost:18765/plan.html?requiredlogin=true";
    private MainActivity main;

    /** Opens the query tab's page in the web screen. */
    private InfoViewActivity openQuery() throws Exception {
        main = startApp();
        main.queryButton.performClick();
        return (InfoViewActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private WebView web() {
        return shown(main, R.id.infoview);
    }

    private boolean follow(String url) {
        // Calls the client's URL-override hook directly, as a link tapped in the page would.
        WebViewClient client = shadowOf(web()).getWebViewClient();
        return client.shouldOverrideUrlLoading(web(), url);
    }

    private static boolean back(InfoViewActivity info) {
        // Sends a back key-down to the activity and returns whether it handled it.
        return info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loggedOutLinksAndLoginOnlyPages() throws Exception {
        InfoViewActivity info = openQuery();
        // When logged out, desmobile is present but empty.
        assertEquals("http://localhost:18765/query.html?desmobile=" + CLIENT, loaded(main));
        // When logged out, the logout button is INVISIBLE rather than GONE, so it still takes up
        // its space.
        assertEquals(View.INVISIBLE, shown(main, R.id.logoutbutton).getVisibility());

        follow("http://localhost:18765/fee.html");
        assertEquals("http://localhost:18765/fee.html?desmobile=" + CLIENT, loaded(main));
        // A URL on another host loads exactly as given, with no parameters added.
        follow("http://other.example/page.html");
        assertEquals("http://other.example/page.html", loaded(main));

        follow(PLAN);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PLAN, login.getStringExtra("InfoURL"));

        // This host goes to the system browser through ACTION_VIEW, and the hook returns true so
        // that the web view does not load it itself.
        assertTrue(follow("http://wap.jf.10086.cn/m/index.html"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://wap.jf.10086.cn/m/index.html", browser.getDataString());
        assertNotNull(info);
    }

    @Test
    public void loggedInPagesCarryTheLoginAndLogoutClearsIt() throws Exception {
        App.getPre().putString("desmobile", "d8a1c3e5f7");
        // costurl is saved only to check that logout clears it too.
        App.getPre().putString("costurl", "http://localhost:18765/cost.html");
        openQuery();
        assertEquals("http://localhost:18765/query.html?desmobile=d8a1c3e5f7" + CLIENT, loaded(main));
        follow(PLAN);
        // When logged in, the login-only page loads in place, with desmobile and the client type
        // appended after its own query.
        assertEquals(PLAN + "&desmobile=d8a1c3e5f7" + CLIENT, loaded(main));

        View logout = shown(main, R.id.logoutbutton);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog logs out; idling the looper then lets the return to the home
        // screen run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", App.getPre().getString("desmobile"));
        assertEquals("", App.getPre().getString("costurl"));
        assertTrue(shown(main, R.id.homepage_gridview) instanceof GridView);
        // The home tab gets its selected background again, as changeView gives it for the category
        // home.
        assertNotNull(main.homeButton.getBackground());
    }

    @Test
    public void backButtonAndBackKeyReturnHome() throws Exception {
        InfoViewActivity info = openQuery();
        // On the page opened from the query tab, the back key leaves the web screen shown; only
        // the back button returns home.
        back(info);
        assertNotNull(shown(main, R.id.infoview));
        shown(main, R.id.backbutton).performClick();
        assertNotNull(shown(main, R.id.homepage_gridview));
        // Going home this way also clears the query tab's background.
        assertNull(main.queryButton.getBackground());

        ((GridView) shown(main, R.id.homepage_gridview)).performItemClick(null, 0, 0);
        InfoViewActivity fromHome = (InfoViewActivity) main.getLocalActivityManager().getCurrentActivity();
        // A page opened from the home grid handles the back key itself and returns to the grid.
        assertTrue(back(fromHome));
        assertNotNull(shown(main, R.id.homepage_gridview));
    }
}
