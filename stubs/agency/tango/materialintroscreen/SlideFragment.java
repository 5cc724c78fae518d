// Stand-in for material-intro-screen's SlideFragment (see README: stubs/): one slide's colours,
// image, texts and needed permissions, shown by the stand-in MaterialIntroActivity.
package agency.tango.materialintroscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's SlideFragment, which is a Fragment, this is a plain object whose view
 * createView builds by hand.
 */
public class SlideFragment {
    final int backgroundColor;
    final int buttonsColor;
    private final int image;
    private final String title;
    private final String description;
    private final String[] neededPermissions;

    SlideFragment(SlideFragmentBuilder builder) {
        backgroundColor = builder.backgroundColor;
        buttonsColor = builder.buttonsColor;
        image = builder.image;
        title = builder.title;
        description = builder.description;
        neededPermissions = builder.neededPermissions;
    }

    View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        layout.addView(imageView);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(24);
        layout.addView(titleView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        layout.addView(descriptionView);
        return layout;
    }

    String[] missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : neededPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
