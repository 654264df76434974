/*
 * Holds one fragment at a time in R.id.container: EventFragment on a fresh start, then whichever
 * screen the options menu picks, each swap replacing the last without adding a back stack entry.
 * The fragments call back through the implemented listener interfaces, and only update changes
 * anything, by setting the action bar subtitle. Back pops a fragment back stack entry when one
 * exists, and otherwise shows ESoftConstants' dialog instead of closing.
 */
package activity.esoft.kali.com.salon;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import activity.esoft.kali.com.salon.utils.ESoftConstants;
import br.liveo.navigationliveo.NavigationLiveo;

/**
 * Hosts the top-level fragments in R.id.container and switches between them from the options menu.
 */
public class HomeActivity extends NavigationLiveo implements EventFragment.UpdateEventListener,
        DataLoadFragment.OnFragmentInteractionListener, EventDetailsFragment.OnFragmentInteractionListener,
        UserFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one here only on a fresh start keeps a second EventFragment from stacking on the
        // first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new EventFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.menu_events:
                fragment = new EventFragment();
                break;
            case R.id.menu_user:
                fragment = new UserFragment();
                break;
            case R.id.menu_data_load:
                fragment = new DataLoadFragment();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Top-level screens: no back stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }

    @Override
    public void update(int size) {
        // EventFragment passes in its event count, so 3 gives the subtitle "3 Salon events".
        getSupportActionBar().setSubtitle(size + " Salon events");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // No fragment sends anything here.
    }

    @Override
    public void onBackPressed() {
        // The menu swaps above add no back stack entries, so they give this check nothing to pop.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            ESoftConstants.showAlertDialog(this);
        }
    }
}
