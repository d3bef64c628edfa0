/*
 * Checks the tab bar of MainActivity: each tab loads its page from the local portal, sets the
 * title and moves the background mark from home to itself. Other tests cover reopening a tab, a
 * page key absent from the config, the share button's SMS intent and the exit prompt on back.
 */
package com.melrolix.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestCase {
    @Test
    public void tabsShowTheirPagesAndMarkTheTab() throws Exception {
        MainActivity main = startApp();
        // The three arrays are parallel: index i pairs a tab id with the page name in its URL and
        // the title it shows.
        int[] tabs = {R.id.querybutton, R.id.handlebutton, R.id.rechargebutton, R.id.otherbutton};
        String[] pages = {"query", "handle", "recharge", "other"};
        String[] titles = {"查询", "办理", "充值", "其他"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertTrue(loaded(main).startsWith("http://localhost:18765/" + pages[i] + ".html?desmobile="));
            assertEquals(titles[i], ((TextView) shown(main, R.id.itemtitle)).getText().toString());
            // A tab counts as marked when it has a background; home loses its own while any other
            // tab is chosen.
            assertNotNull(main.findViewById(tabs[i]).getBackground());
            assertNull(main.homeButton.getBackground());
        }
        // The loop ends on the other tab, so returning home must clear that tab's mark and show
        // the grid again.
        main.homeButton.performClick();
        assertNotNull(shown(main, R.id.homepage_gridview));
        assertNotNull(main.homeButton.getBackground());
        assertNull(main.otherButton.getBackground());
    }

    @Test
    public void tabReplacesItsEarlierPage() throws Exception {
        MainActivity main = startApp();
        main.queryButton.performClick();
        // Reopening query after handle must destroy this first page activity rather than keep it
        // alongside the new one.
        Activity first = main.getLocalActivityManager().getCurrentActivity();
        main.handleButton.performClick();
        main.queryButton.performClick();
        assertTrue(first.isDestroyed());
        assertTrue(loaded(main).startsWith("http://localhost:18765/query.html?desmobile="));
    }

    @Test
    public void pageMissingFromConfigToasts() throws Exception {
        // Renames the other page's key in the served config, so the other tab finds no page entry
        // and shows the parse error toast.
        serve(portalWith("<page key=\"other\"", "<page key=\"misc\""));
        MainActivity main = startApp();
        main.otherButton.performClick();
        assertEquals("解析网址可能出现错误，重新打开营业厅试一下。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheSmsComposer() throws Exception {
        MainActivity main = startApp();
        main.shareButton.performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(main.getString(R.string.SMSContent), sms.getStringExtra("sms_body"));
        // Sharing starts an activity but leaves home as the marked tab.
        assertNotNull(main.homeButton.getBackground());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = startApp();
        // Back is sent straight to onKeyDown; the dialog must be showing, not just built.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }
}
