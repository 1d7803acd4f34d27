/*
 * Hosts the vendor's main screen, a fragment container with an options menu. On a fresh start
 * onCreate puts menu1_Fragment into the container. Each menu item then swaps a newly built section
 * fragment into that same container through showSection.
 */
package za.co.veltano.airtimevendorapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Open on the airtime till
        if (savedInstanceState == null) {
            // This is skipped when savedInstanceState is non-null, because the fragment manager
            // then restores whichever section was open. Replacing it here would send the vendor
            // back to the till after a rotation.
            showSection(new menu1_Fragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item builds a fresh fragment rather than reusing one. Unknown ids fall
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_sell: showSection(new menu1_Fragment()); return true;
            case R.id.menu_printer: showSection(new menu2_Fragment()); return true;
            case R.id.menu_instructions: showSection(new menu3_Fragment()); return true;
            case R.id.menu_contact: showSection(new menu4_Fragment()); return true;
            case R.id.menu_logout: showSection(new menu5_Fragment()); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the container with the chosen section
     */
    private void showSection(Fragment fragment) {
        // replace removes the fragment already in R.id.container. commit only schedules the
        // change, so the tests idle the main looper before reading the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
