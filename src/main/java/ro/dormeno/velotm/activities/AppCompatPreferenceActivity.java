package ro.dormeno.velotm.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preference activity that routes its content and lifecycle calls through an AppCompat
 * delegate, so that it can show a support action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created lazily by getDelegate(); read it only through that method.
     */
    private AppCompatDelegate delegate;

    /**
     * Adds content view.
     *
     * @param view   the View to add
     * @param params the LayoutParams for the View.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * Retrieve a reference to this activity's support ActionBar.
     *
     * @return The Activity's ActionBar, or null if it does not have one.
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * @return a MenuInflater provided by the delegate.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Routed to the delegate instead of calling super.
     */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // For this and the other lifecycle overrides below, the framework runs first and the
        // delegate is called after it.
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls must run before super.onCreate. The superclass sets its content view
        // there, and setContentView is routed to the delegate.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is called only after the framework teardown has finished.
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Each title change is forwarded to the delegate after the framework handles it.
        getDelegate().setTitle(title);
    }

    /**
     * Set the activity content from a layout resource.
     *
     * @param layoutResId Resource ID to be inflated.
     */
    @Override
    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    /**
     * Set the activity content to an explicit view.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    /**
     * Set the activity content to an explicit view.
     *
     * @param view   The desired content to display.
     * @param params Layout parameters for the view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    /**
     * @return the lazily created {@link AppCompatDelegate} for this activity.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // Created on first use, so an override called before onCreate still gets a delegate.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
