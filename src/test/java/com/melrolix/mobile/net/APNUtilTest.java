/*
 * Tests APNUtil.setProxy against an APN row served by a test content provider registered under the
 * telephony authority. Each case sets the row's apn and proxy values, runs setProxy on a new HTTP
 * client, and reads back the client's default proxy parameter. A wap APN with a proxy host should
 * set that host on port 8080. A net APN, an empty proxy, or having no mobile network info should
 * leave the proxy unset.
 */
package com.melrolix.mobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.melrolix.mobile.ui.AppTestCase;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class APNUtilTest extends AppTestCase {
    /** The phone's preferred APN row, as the telephony provider gives it. */
    public static class Carriers extends ContentProvider {
        /**
         * Static so proxyFor can set them before Robolectric creates the provider; every query
         * reads their current values.
         */
        static String apn;
        static String proxy;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "apn", "type", "proxy", "port", "user", "password"});
            // Port 8080 and an empty user and password are the same in every row, so only apn and
            // proxy differ between cases.
            cursor.addRow(new Object[] {1, apn, "default", proxy, "8080", "", ""});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Object proxyFor(String apn, String proxy) {
        Carriers.apn = apn;
        Carriers.proxy = proxy;
        // Registered under the telephony authority so that queries to it reach Carriers.
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        Context context = RuntimeEnvironment.getApplication();
        DefaultHttpClient client = new DefaultHttpClient();
        APNUtil.setProxy(context, client);
        // This is null when setProxy set no proxy on the client.
        return client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    @Test
    public void wapApnSetsItsProxy() {
        // The upper-case name shows that the APN is matched regardless of case.
        assertEquals(new HttpHost("proxy.apn.test", 8080), proxyFor("CMWAP", "proxy.apn.test"));
    }

    @Test
    public void netApnOrWapApnWithoutProxySetsNone() {
        // A net APN sets no proxy even when the row has a proxy host.
        assertNull(proxyFor("cmnet", "proxy.apn.test"));
        assertNull(proxyFor("cmwap", ""));
    }

    @Test
    public void noMobileRadioSetsNone() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile network info cleared, no proxy is set even for a wap APN that has one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertNull(proxyFor("cmwap", "proxy.apn.test"));
    }
}
