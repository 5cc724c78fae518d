/*
 * Robolectric walk-throughs of the secondary screens: the intro slides of WelcomeActivity, the
 * tabs and pager of GuideActivity, and the Guide, About and Paypoints screens opened from
 * MainActivity's toolbar menu. Views are found by their visible text with withText and driven
 * through Fixtures.tap, so the tests follow what a user sees instead of view ids.
 */
package ro.dormeno.velotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dormeno.velotm.activities.AboutActivity;
import ro.dormeno.velotm.activities.GuideActivity;
import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.activities.PaypointsActivity;
import ro.dormeno.velotm.activities.WelcomeActivity;
import ro.dormeno.velotm.util.LocationProvider;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the first view in the window whose text contains the given string, ignoring case, or
     * null if none does.
     */
    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void introWalksTheSlidesAsksForLocationThenOpensMainActivity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The Next button is looked up once and reused for every step of the walk.
        View next = withText(welcome, "Next");
        assertTrue(withText(welcome, welcome.getString(R.string.tutorial_page_1_title)).isShown());

        Fixtures.tap(next);
        assertTrue(withText(welcome, "Location based information").isShown());
        // The details link opens a dialog that explains why the app asks for location.
        Fixtures.tap(withText(welcome, "Need more details?"));
        assertEquals("Why we need your location?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // On the location slide, Next does not move on. It asks for the permission, and only the
        // granted answer advances to the second tutorial page.
        Fixtures.tap(next);
        assertTrue(withText(welcome, "Location based information").isShown());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Fixtures.grantRequested(welcome)[0]);
        assertTrue(withText(welcome, welcome.getString(R.string.tutorial_page_2_title)).isShown());
        // The grant asks for updates at once: the next fix arrives with no trip to the background.
        StationListTest.moveTo(new double[]{45.7563, 21.2267});
        assertEquals(45.7563, LocationProvider.getInstance().getLastLocation().getLatitude(), 0);

        // Two more taps reach the fifth page. The tap after that ends the intro with a toast,
        // starts MainActivity and finishes the welcome screen.
        Fixtures.tap(next);
        Fixtures.tap(next);
        assertTrue(withText(welcome, welcome.getString(R.string.tutorial_page_5_title)).isShown());
        Fixtures.tap(next);
        assertEquals(welcome.getString(R.string.tutorial_quote), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void guideTabsAndPagerStayInStep() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActionBar bar = guide.getSupportActionBar();
        int[] titles = {R.string.title_step1, R.string.title_step2, R.string.title_step3, R.string.title_step4,
                R.string.title_step5, R.string.title_step6, R.string.title_step7};
        assertEquals(7, bar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Tab labels are the step titles upper-cased with the default locale.
            assertEquals(guide.getString(titles[i]).toUpperCase(Locale.getDefault()), bar.getTabAt(i).getText());
        }
        ViewPager pager = guide.findViewById(R.id.pager);
        // Selecting tab 3 moves the pager to page 3, and moving the pager to page 5 selects tab 5,
        // so the two stay linked in both directions.
        bar.selectTab(bar.getTabAt(3));
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(5);
        assertEquals(5, bar.getSelectedNavigationIndex());
    }

    /** Picks a toolbar menu item on MainActivity and starts the screen it opens. */
    private static Activity openFromMenu(int item, Class<? extends Activity> expected) {
        // Each call builds a fresh MainActivity. performIdentifierAction returns true only if the
        // item was found and performed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The target screen is built from the intent MainActivity started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void menuOpensGuidePaypointsAndAbout() {
        openFromMenu(R.id.action_guide, GuideActivity.class);
        Activity about = openFromMenu(R.id.action_about, AboutActivity.class);
        assertEquals(about.getString(R.string.about_text), ((TextView) withText(about, "VeloTM shows")).getText().toString());
        Activity paypoints = openFromMenu(R.id.action_paypoints, PaypointsActivity.class);
        // The paypoints content is a single ListView, the first child of android.R.id.content. Its
        // nine rows each pair a name with its opening hours.
        ListView list = (ListView) ((android.view.ViewGroup) paypoints.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Take Ionescu: L-D 06:00 - 21:30", list.getAdapter().getItem(0));
    }
}
