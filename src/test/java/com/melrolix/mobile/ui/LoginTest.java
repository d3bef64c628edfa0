/*
 * Drives the login screen through Robolectric. openLogin starts the app and follows the flow
 * button to LoginActivity, and submit fills both fields, clicks login and returns the toast that
 * click raised. The tests cover the local validation messages and field length caps, the
 * forgot-password dialog and the auto-login label. They also check what a login against the portal
 * server on port 18765 leaves in App.getPre() and in the page the main screen loads.
 */
package com.melrolix.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    /**
     * Kept from openLogin so a test can later ask which page the main screen loaded after login.
     */
    private MainActivity main;

    /** The login screen that the flow button opens when logged out. */
    private LoginActivity openLogin() throws Exception {
        main = startApp();
        shown(main, R.id.flowbutton).performClick();
        return (LoginActivity) next(main);
    }

    private static String submit(LoginActivity login, String phone, String password) {
        EditText phoneField = login.findViewById(R.id.phonenumber);
        phoneField.setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        shadowOf(login).setCurrentFocus(phoneField);
        // Clearing earlier toasts first means the returned text can only come from this click, not
        // from a previous submit in the same test.
        ShadowToast.reset();
        login.findViewById(R.id.loginbutton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void validationToastsAndLengthWatchers() throws Exception {
        LoginActivity login = openLogin();
        // Ten digits give the length error; the next line keeps eleven characters but one is a
        // letter, so the content rule fails instead. The password pair works the same way: five
        // digits, then six characters ending in x.
        assertEquals(login.getString(R.string.usernamelengtherror), submit(login, "1380013800", "123456"));
        assertEquals(login.getString(R.string.usernamecontenterror), submit(login, "1380013800x", "123456"));
        assertEquals(login.getString(R.string.passwordlengtherror), submit(login, "13800138000", "12345"));
        assertEquals(login.getString(R.string.passwordcontenterror), submit(login, "13800138000", "12345x"));

        // The watchers cut input rather than reject it: fifteen digits keep the first eleven, and
        // an eight-digit password keeps its first six.
        EditText phone = login.findViewById(R.id.phonenumber);
        phone.setText("138001380001234");
        assertEquals("13800138000", phone.getText().toString());
        EditText password = login.findViewById(R.id.password);
        password.setText("12345678");
        assertEquals("123456", password.getText().toString());
    }

    @Test
    public void forgetPasswordAndAutoLoginText() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgetpassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("忘记服务密码，请持本人身份证到营业厅重置。", shadowOf(dialog).getMessage().toString());

        CheckBox autologin = login.findViewById(R.id.autologincheckbox);
        // Clicking the label, not the box, toggles the box each time.
        login.findViewById(R.id.autologintext).performClick();
        assertTrue(autologin.isChecked());
        login.findViewById(R.id.autologintext).performClick();
        assertFalse(autologin.isChecked());
    }

    @Test
    public void goodLoginSavesFiguresAndOpensTheKeyPage() throws Exception {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.autologincheckbox)).setChecked(true);
        submit(login, "13800138000", "123456");
        // The supplier yields null instead of false while the screen is open, so await only gets a
        // value once login has finished the activity.
        await(() -> login.isFinishing() ? true : null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        SharePreferenceUtil preference = App.getPre();
        assertEquals("d8a1c3e5f7", preference.getString("desmobile"));
        assertEquals("58.30", preference.getString("costtext"));
        assertEquals("1024", preference.getString("flowtext"));
        assertEquals("41.70", preference.getString("freetext"));
        assertTrue(preference.getBoolean("autologin"));
        assertEquals("123456", preference.getString("password"));
        // The server answers a good login with url2 pointing at flow.html. The main screen is
        // expected to load it with the returned desmobile added, since the flow button started
        // this login.
        String url = loaded(main);
        assertTrue(url, url.startsWith("http://localhost:18765/flow.html?desmobile=d8a1c3e5f7&clientType="));
    }

    @Test
    public void loginWithoutAutoLoginKeepsNoPassword() throws Exception {
        // Seeding a password first shows that a login with the box unticked erases a saved one
        // rather than just not writing it.
        App.getPre().putString("password", "123456");
        LoginActivity login = openLogin();
        submit(login, "13800138000", "123456");
        await(() -> login.isFinishing() ? true : null);
        assertEquals("", App.getPre().getString("password"));
        assertFalse(App.getPre().getBoolean("autologin"));
    }

    @Test
    public void wrongPasswordToastsTheServersReason() throws Exception {
        LoginActivity login = openLogin();
        // 654321 does not match the account, so the server replies logined false with this text as
        // errRsn. The login must toast it, store no desmobile and stay open.
        submit(login, "13800138000", "654321");
        assertEquals("服务密码错误，请重新输入", await(ShadowToast::getTextOfLatestToast));
        assertEquals("", App.getPre().getString("desmobile"));
        assertFalse(login.isFinishing());
    }
}
