/*
 * Covers WelcomeActivity's start-up: fetching portal files into the files folder, the no-network
 * prompt, the system-closed notice that opens a browser, the new-version prompt, asset fallback
 * when downloads fail, and auto-login with a saved password. Each case changes the served data or
 * saved preferences before the welcome screen starts, then checks dialogs, toasts, stored values
 * or the next activity.
 */
package com.melrolix.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {
    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static WelcomeActivity welcome() {
        // setup runs the activity through create, start and resume, so its start-up checks have
        // already begun when this returns.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog() throws Exception {
        // Waits for a dialog; these dialogs follow the portal reply, so they may not exist yet
        // when setup returns.
        return await(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void startFetchesPortalFilesAndOpensMain() throws Exception {
        MainActivity main = startApp();
        for (String name : new String[] {"version.plist", "android_jx.xml", "banner.xml"}) {
            // Each fetched file must match the server's copy byte for byte.
            assertArrayEquals(name, read(new File("stubs/portal", name)), read(new File(main.getFilesDir(), name)));
        }
        // The forgot-password text reaches preferences during start-up, before any login.
        assertEquals("忘记服务密码，请持本人身份证到营业厅重置。", App.getPre().getString("forgetPwdTip"));
    }

    @Test
    public void noNetworkTellsTheUserAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the dialog is read right after setup, with no await.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity welcome = welcome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted before finishing is checked; no
        // next screen may have been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void closedSystemShowsTipAndOpensDownUrl() throws Exception {
        // Turns a true flag in the served files to false, which start-up treats as the system
        // being closed.
        serve(portalWith("<string>true</string>", "<string>false</string>"));
        // A phone whose browser is not the stock one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:18765/notice.html"));
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "other.browser";
        other.activityInfo.name = "other.browser.Main";
        other.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, other);
        WelcomeActivity welcome = welcome();
        AlertDialog dialog = awaitDialog();
        assertEquals("系统关闭提示", shadowOf(dialog).getTitle().toString());
        // The message ends with the notice URL, the same one the positive button must then open
        // before the welcome screen closes.
        assertEquals("系统维护中，详情请见 http://localhost:18765/notice.html", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(welcome).getNextStartedActivity();
        assertEquals("http://localhost:18765/notice.html", browser.getDataString());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void newerVersionAsksAndLaterGoesOn() throws Exception {
        serve(portalWith("<string>1.0</string>", "<string>1.0.1</string>"));
        WelcomeActivity welcome = welcome();
        AlertDialog dialog = awaitDialog();
        // The served 1.0.1 is newer than the app's 1.0, so the prompt names both; the negative
        // button must still lead on to MainActivity.
        assertEquals("当前版本1.0,最新版本1.0.1,是否立即更新到最新版本？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(next(welcome) instanceof MainActivity);
    }

    @Test
    public void failedDownloadsFallBackToAssets() throws Exception {
        // With nothing served every download fails, and the two config files must then be copies
        // of the ones in src/main/assets.
        serve(null);
        MainActivity main = startApp();
        for (String name : new String[] {"android_jx.xml", "banner.xml"}) {
            assertArrayEquals(name, read(new File("src/main/assets", name)), read(new File(main.getFilesDir(), name)));
        }
    }

    /** Saves an auto login with password, as a login with the box ticked does. */
    private static SharePreferenceUtil autoLogin(String password) {
        SharePreferenceUtil preference = App.getPre();
        preference.putBoolean("autologin", true);
        preference.putString("phone", "13800138000");
        preference.putString("password", password);
        return preference;
    }

    @Test
    public void autoLoginSavesFiguresAndOpensMain() throws Exception {
        // 123456 is the account's password on the server, so start-up logs in by itself and fills
        // the cost figure from the reply.
        SharePreferenceUtil preference = autoLogin("123456");
        MainActivity main = startApp();
        assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("d8a1c3e5f7", preference.getString("desmobile"));
        assertEquals("本月话费:58.30元", ((TextView) shown(main, R.id.costtext)).getText().toString());
    }

    @Test
    public void refusedAutoLoginToastsAndClearsLogin() throws Exception {
        // 000000 is refused; a stale desmobile is stored first to show the failed auto-login
        // clears it instead of leaving the old value.
        SharePreferenceUtil preference = autoLogin("000000");
        preference.putString("desmobile", "stale");
        startApp();
        assertEquals("自动登录失败!", ShadowToast.getTextOfLatestToast());
        assertEquals("", preference.getString("desmobile"));
    }
}
