/*
 * A base for app tests run under Robolectric. Before each test it serves the stubs/portal folder
 * over HTTP, switches off one platform flag so that LocalActivityManager works, and clears
 * App.preferences. Helpers let tests serve a changed copy of that folder, run the main looper
 * until a result appears, build started activities the way the platform would, and read views from
 * the screen MainActivity shows.
 */
package com.melrolix.mobile.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.melrolix.mobile.util.App;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/** Runs the app under Robolectric against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Only one server runs at a time, because serve always stops the current one before starting
     * another.
     */
    static PortalServer portal;

    @AfterClass
    public static void stopPortal() {
        // After each test class the server is stopped and left stopped.
        serve(null);
    }

    /** Restarts the portal stand-in on dir; null leaves it stopped. */
    protected static void serve(File dir) {
        if (portal != null) {
            portal.stop();
            // Cleared before the new start, so a start that throws leaves no reference to a server
            // that is already stopped.
            portal = null;
        }
        try {
            portal = dir == null ? null : PortalServer.start(dir);
        } catch (Exception e) {
            // Wrapped as unchecked so that @Before and static helpers can call serve without
            // declaring exceptions.
            throw new RuntimeException(e);
        }
    }

    /** A copy of the stand-in's data folder with from replaced by to in its files. */
    static File portalWith(String from, String to) throws Exception {
        File dir = Files.createTempDirectory("portal").toFile();
        // Only these four files are copied, so any other file in stubs/portal is absent from the
        // returned folder.
        for (String name : new String[] {"version.plist", "android_jx.xml", "banner.xml", "accounts.txt"}) {
            String text = new String(Files.readAllBytes(new File("stubs/portal", name).toPath()), UTF_8);
            // Every occurrence of from is replaced as plain text, not parsed as XML.
            Files.write(new File(dir, name).toPath(), text.replace(from, to).getBytes(UTF_8));
        }
        return dir;
    }

    @Before
    public void hostActivityGroup() {
        serve(new File("stubs/portal"));
        // The host's part: LocalActivityManager fails on SDK 35 unless this platform flag is off.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // Static state like this would otherwise carry over from one test to the next in the same
        // JVM.
        App.preferences = null;
    }

    /** Runs the main looper until value gives non-null, for at most 20 seconds. */
    protected static <T> T await(Callable<T> value) throws Exception {
        // 400 rounds with a 50 ms sleep each give the 20-second limit. The looper is idled first
        // in each round so that posted work runs before value is checked.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Builds the activity that from started last, as the platform would. */
    static Activity next(Activity from) throws Exception {
        // Waits because the activity may be started by posted work rather than at once.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view with id in the screen that MainActivity shows. */
    static <T extends View> T shown(MainActivity main, int id) {
        // Child 0 is the screen that changeView added, since it clears the area before adding a
        // single view.
        return main.viewGroupLayout.getChildAt(0).findViewById(id);
    }

    /** The URL that the web screen shown in MainActivity loaded last. */
    static String loaded(MainActivity main) {
        return shadowOf((WebView) shown(main, R.id.infoview)).getLastLoadedUrl();
    }

    /** Starts the app from WelcomeActivity and gives the MainActivity it opens. */
    static MainActivity startApp() throws Exception {
        return (MainActivity) next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }
}
