/*
 * Checks the app's entry points. The launcher opens WelcomeActivity, which shows the intro on the
 * first launch and forwards to MainActivity on later ones. A preference screen built on
 * AppCompatPreferenceActivity gets a working support action bar.
 */
package ro.dormeno.velotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dormeno.velotm.activities.AppCompatPreferenceActivity;
import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.activities.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheIntroOnceThenOpensMainActivity() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // On the first launch the intro stays open and starts nothing.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // The second launch in the same test sees the intro as already shown, so it finishes at
        // once and starts MainActivity.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A concrete subclass is needed because AppCompatPreferenceActivity is abstract.
     */
    public static class Settings extends AppCompatPreferenceActivity {
    }

    @Test
    public void preferenceScreenHasSupportActionBarTakingTheTitle() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // setTitle reaches the support action bar through onTitleChanged, which forwards the title
        // to the delegate.
        settings.setTitle("Settings");
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
    }
}
