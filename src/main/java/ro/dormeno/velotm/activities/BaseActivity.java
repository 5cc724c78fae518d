package ro.dormeno.velotm.activities;

import android.support.v7.app.AppCompatActivity;

import ro.dormeno.velotm.util.LogTag;

/**
 * Common base for the app's screens; subclasses may set their own log tag.
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = LogTag.getTag(getClass());
}
