/*
 * Robolectric tests for the third tab of MainActivity: they check how map markers cluster and
 * spread out on zoom, how a marker's info window opens StoreActivity, how the service filter
 * narrows the markers, and how place search adds and removes markers. openStoresTab sets the
 * shared fields main and map, so each test must call it before titles, marker or tap. The tests
 * treat every child view of the MapView as a marker and identify it by its content description,
 * with null standing for a cluster. The second test replaces the Geocoder with PlaceGeocoder so
 * that place search returns two fixed places.
 */
package th.co.wellatix.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.activity.StoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Stores tab's map of branches, its filter and its place search. */
public class StoresTest extends AppTestCase {

    private MainActivity main;
    private MapView map;

    private void openStoresTab() {
        // setup() drives the activity through create, start and resume, so its views and tabs
        // exist before the tab is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        map = (MapView) main.findViewById(R.id.map_view);
        // titles and marker read the map's child views, so the test cannot go on until at least
        // one has been added.
        waitUntil(() -> map.getChildCount() > 0);
    }

    @Test
    public void branchesBecomeMarkersAndAStoreMarkerOpensItsStore() {
        openStoresTab();
        // The six Bangkok branches are one cluster; Singapore is outside the country box
        assertEquals(Arrays.asList(null, "Store 5", "Store 6"), titles());
        // This is the vertical gap in pixels between two markers before the zoom.
        float apart = marker("Store 6").getTranslationY() - marker("Store 5").getTranslationY();
        tap(marker(null)); // zooms in three levels: distances grow 2^3 times
        // If the markers were 10 px apart, they should be about 80 px apart after the zoom; the
        // last argument allows 8 px of rounding either way.
        assertEquals(8 * apart, marker("Store 6").getTranslationY() - marker("Store 5").getTranslationY(), 8);

        tap(marker("Store 5"));
        // The info window is taken to be the view added last, after the marker tap.
        TextView infoWindow = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertEquals("Store 5\nFree Wi-Fi, Coffee corner, ATM, Currency exchange, Fresh food, Parking",
                infoWindow.getText().toString());
        tap(infoWindow);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The default of -1 makes the assertion fail if the intent has no store id.
        assertEquals(5, store.getIntExtra(StoreActivity.EXTRA_GMSTORE_ID, -1));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void filterKeepsStoresWithEveryCheckedServiceAndSearchMarksPlaces() {
        openStoresTab();
        ExpandableListView filter = (ExpandableListView) main.findViewById(R.id.expandable_filter);
        // After the first row is clicked, the main looper is drained so that getChildAt finds the
        // later rows.
        filter.performItemClick(filter.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        filter.performItemClick(filter.getChildAt(1), 1, 0); // Free Wi-Fi
        filter.performItemClick(filter.getChildAt(3), 3, 0); // ATM
        assertEquals(Arrays.asList("Store 1", "Store 3", "Store 5"), titles());
        // Clicking the same two rows again unchecks them, so the markers go back to the unfiltered
        // set from the first test.
        filter.performItemClick(filter.getChildAt(1), 1, 0);
        filter.performItemClick(filter.getChildAt(3), 3, 0);
        assertEquals(Arrays.asList(null, "Store 5", "Store 6"), titles());

        tap(main.findViewById(R.id.action_search));
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.action_search));
        // Passing true submits the query rather than only typing it.
        search.setQuery("Silom", true);
        waitUntil(() -> titles().containsAll(Arrays.asList("Silom Road", "Silom Complex")));
        search.setQuery("Nowhere", true);
        // No place name contains "Nowhere", so both place markers should go away.
        waitUntil(() -> !titles().contains("Silom Road"));
        assertFalse(titles().contains("Silom Complex"));
    }

    /** The device's geocoder: the places whose name holds the text. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * The bounds and max arguments are ignored; the match is a case-sensitive substring test
         * on the feature name.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
            List<Address> found = new ArrayList<>();
            for (Object[] place : new Object[][] {{"Silom Road", 13.7246, 100.5293}, {"Silom Complex", 13.7286, 100.5361}}) {
                Address address = new Address(Locale.US);
                address.setFeatureName((String) place[0]);
                address.setLatitude((Double) place[1]);
                address.setLongitude((Double) place[2]);
                if (address.getFeatureName().contains(name)) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    /**
     * A child with no content description adds null, which is how a cluster marker shows up in the
     * lists compared above.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            titles.add((String) map.getChildAt(i).getContentDescription());
        }
        return titles;
    }

    private View marker(String title) {
        // The first child with the title wins. A missing title gives index -1, and
        // ViewGroup.getChildAt returns null for that.
        return map.getChildAt(titles().indexOf(title));
    }

    private static void tap(View view) {
        view.performClick();
        // Draining the main looper runs the work the click posted, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
