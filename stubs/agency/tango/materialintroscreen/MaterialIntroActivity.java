// Stand-in for material-intro-screen's MaterialIntroActivity (see README: stubs/): shows the added
// slides one at a time with a message button and a next button. A slide with needed permissions
// asks for them and moves on only once all are granted; passing the last slide calls onFinish()
// and finishes.
package agency.tango.materialintroscreen;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides here change only through the next button, while the library's activity also lets the user
 * swipe between them in a pager.
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST = 15621;

    private final List<SlideFragment> slides = new ArrayList<>();
    private final List<MessageButtonBehaviour> messageButtons = new ArrayList<>();
    private FrameLayout slideHolder;
    private Button messageButton;
    private Button nextButton;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideHolder = new FrameLayout(this);
        root.addView(slideHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        messageButton = new Button(this);
        root.addView(messageButton);
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> next());
        root.addView(nextButton);
        setContentView(root);
    }

    public void addSlide(SlideFragment slide) {
        addSlide(slide, null);
    }

    public void addSlide(SlideFragment slide, MessageButtonBehaviour messageButtonBehaviour) {
        slides.add(slide);
        messageButtons.add(messageButtonBehaviour);
        if (slides.size() == 1) show(0);
    }

    private void show(int index) {
        position = index;
        SlideFragment slide = slides.get(index);
        slideHolder.removeAllViews();
        slideHolder.addView(slide.createView(this));
        ViewCompat.setBackgroundTintList(nextButton, ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor)));
        MessageButtonBehaviour behaviour = messageButtons.get(index);
        messageButton.setVisibility(behaviour == null ? View.GONE : View.VISIBLE);
        if (behaviour != null) {
            messageButton.setText(behaviour.messageButtonText);
            messageButton.setOnClickListener(behaviour.clickListener);
        }
    }

    private void next() {
        String[] missing = slides.get(position).missingPermissions(this);
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(this, missing, PERMISSIONS_REQUEST);
        } else if (position + 1 < slides.size()) {
            show(position + 1);
        } else {
            onFinish();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST && slides.get(position).missingPermissions(this).length == 0) {
            next();
        }
    }

    /**
     * Runs when the user passes the last slide, just before the activity finishes.
     */
    public void onFinish() {
    }
}
