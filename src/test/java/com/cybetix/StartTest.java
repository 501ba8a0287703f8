/*
 * Checks what the launcher activity does on a cold start. With nothing remembered it stays on the
 * login screen; with the remembered-login flag set it finishes at once and starts the main screen,
 * which opens on the thermometer tab. Each test resets Harness and starts its server before
 * fetching the application.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cybetix.common.UserConfig;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.LoginActivity;
import com.cybetix.view.activity.MainNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The class is resolved from the manifest rather than named, so the first test also proves the
     * manifest's launcher is the login screen.
     */
    private Activity launch() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launch).setup().get();
    }

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(context.getString(R.string.login), ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rememberedLoginOpensTheThermometerTab() throws Exception {
        // Set before launch() because the assertion below expects the login activity to be
        // finishing as soon as setup() returns, so the flag is read during its lifecycle.
        UserConfig.putCheck(context, true);
        Activity login = launch();
        assertTrue(login.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue; a second call would give
        // the next one or null.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.thermometer), ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
        // currFragTag is static, so it holds the tag of the tab shown last, whichever activity set
        // it.
        assertEquals(context.getString(R.string.thermometer), MainNewActivity.currFragTag);
    }
}
