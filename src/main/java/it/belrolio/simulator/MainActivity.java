/*
 * Builds the home grid and what opens from it. A tap marks the tapped HomeItem as used and then
 * has it start its own screen from this activity. Every creation starts the tutorial while
 * first_run is still true and runs the changelog check with version 13. The options menu has a
 * single entry that lays the information page over the content.
 */
package it.belrolio.simulator;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import it.belrolio.simulator.changelog.ChangeLogHelper;
import it.belrolio.simulator.objects.HomeItem;
import it.belrolio.simulator.ui.HomeGridAdapter;

/**
 * Home screen: a grid of the screens the app can fake.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new HomeGridAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeItem item = (HomeItem) parent.getItemAtPosition(position);
                item.used();
                item.startActivity(MainActivity.this);
            }
        });

        // The tutorial runs until its last page stores first_run as false.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run", true))
            startActivity(new Intent(this, TutorialActivity.class));

        // ChangeLogTest shows that accepting stores 13 under lastChangelog and that a larger
        // number shows the dialog again, so the number must grow for a new changelog to appear.
        ChangeLogHelper.checkAndShowChangelog(this, 13);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.information);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With only one menu entry, any selection opens the information page; addToBackStack(null)
        // lets Back pop it and show the grid again.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new InformationFragment())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
