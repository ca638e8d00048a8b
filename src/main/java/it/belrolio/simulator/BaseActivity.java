package it.belrolio.simulator;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Sets the layout's Toolbar (R.id.toolbar) as the action bar, with home shown as up.
     */
    protected void activateToolbarWithHomeEnabled() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
