/*
 * Shows a five-slide intro on first launch and opens MainActivity when it finishes. The stored
 * tutorial flag reads true until onCreate writes false, so later launches jump straight to
 * MainActivity. The second slide asks for fine and coarse location. Its permission result is
 * passed to the shared LocationProvider so that location updates start during this run.
 */
package ro.dormeno.velotm.activities;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.util.LocationProvider;
import ro.dormeno.velotm.util.PreferencesStore;

public class WelcomeActivity extends MaterialIntroActivity {

    private PreferencesStore preferences = PreferencesStore.getInstance();

    @Override
    public void onFinish() {
        // Runs the inherited onFinish() before showing the quote and opening MainActivity.
        super.onFinish();
        // The quote is shown as a long toast before MainActivity opens; this activity itself is
        // not finished here.
        Toast.makeText(this, this.getString(R.string.tutorial_quote), Toast.LENGTH_LONG).show();

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Location granted on its slide asks for updates at once, so the next fix orders the station
     * list on this same run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // onBecameForeground checks the permissions again, so nothing is requested if both were
        // denied.
        LocationProvider.getInstance().onBecameForeground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTutorialShown defaults to true, so a true value means the intro has not been seen yet.
        // False means it has, and MainActivity opens instead.
        if (!preferences.isTutorialShown()) {
            Intent mapScreenIntent = new Intent(this, MainActivity.class);
            startActivity(mapScreenIntent);
            // finish() does not return early, so the slides below are still added before the
            // activity closes.
            finish();
        } else {
            // Writing false here marks the intro as seen, so the next launch takes the branch
            // above.
            preferences.saveTutorialShown(false);
        }

        // The slides are added in this order, and the second one carries the location permission
        // request.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.primaryDark)
                .buttonsColor(R.color.accent)
                .image(R.drawable.intro1)
                .title(getString(R.string.tutorial_page_1_title))
                .description(getString(R.string.tutorial_page_1_bottom_text))
                .build());
        // The permission slide asks for both fine and coarse location, matching the two checks
        // that LocationProvider accepts. Its message button, labelled "Need more details?", opens
        // a dialog that explains why location is needed.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.primaryDark)
                .buttonsColor(R.color.accent)
                .neededPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
                .image(R.drawable.station_card)
                .title("Location based information")
                .description("Organized informations based on your location. Therefore we need access to your location in order to correctly display information!")
                .build(),new MessageButtonBehaviour(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(WelcomeActivity.this)
                                .setTitle("Why we need your location?")
                                .setMessage("In order to displayed the station cards ordered so you don't have to search for the nearest station we need to access you location in order to determine how far you are from each station!")
                                .show();
                    }
                },"Need more details?"));
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.primaryDark)
                .buttonsColor(R.color.accent)
                .image(R.drawable.intro3)
                .title(getString(R.string.tutorial_page_2_title))
                .description(getString(R.string.tutorial_page_2_bottom_text))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.primaryDark)
                .buttonsColor(R.color.accent)
                .image(R.drawable.intro2)
                .title(getString(R.string.tutorial_page_3_title))
                .description(getString(R.string.tutorial_page_3_bottom_text))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.primaryDark)
                .buttonsColor(R.color.accent)
                .image(R.drawable.intro4)
                .title(getString(R.string.tutorial_page_5_title))
                .description(getString(R.string.tutorial_page_5_bottom_text))
                .build());

    }
}
