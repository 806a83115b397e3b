/*
 * Drives StoreActivity under Robolectric against the branch list that APIManager downloads. Each
 * test first calls fetchBranches, which blocks until the getStores callback reports success, so
 * the stores are stored before the activity is built with an "id" extra or DatabaseManager is
 * queried. The first test checks the name, address, photo, service grid, service panel and the
 * direction and home menu items. The second repeats the direction and street-view URLs under a
 * German default locale. The third checks store 1's street-view URL and its absence for store 3.
 */
package th.co.wellatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's details, services, street-view photo and directions. */
public class StoreActivityTest extends AppTestCase {

    /**
     * Application context shared by the intents, string lookups and manager singletons below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheStoreItsServicesPhotoAndDirections() {
        // The activity looks the store up by its id, so the branches must be stored before it is
        // built.
        fetchBranches();
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra("id", 2)).setup().get();
        assertEquals("Store 2", text(activity, R.id.text_name));
        assertEquals("22 River Street, Bangkok 10200", text(activity, R.id.text_address));
        // The photo loads asynchronously, so the test polls until pixel (1, 1) of the loaded
        // bitmap has the expected colour instead of asserting once.
        ImageView photo = (ImageView) activity.findViewById(R.id.image_store);
        // The stand-in's street-view picture
        waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF90A4AE);

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        String[] services = {"Coffee corner", "ATM", "Currency exchange", "Parking"}; // no pharmacy
        // The grid must show exactly these four services, in this order, which the loop checks
        // label by label.
        assertEquals(services.length, grid.getChildCount());
        for (int i = 0; i < services.length; i++) {
            assertEquals(services[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text_service)).getText().toString());
        }
        // Clicking position 2 selects the third service; the panel that opens shows its title and
        // the currency description string resource.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        View panel = activity.findViewById(R.id.layout_service_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Currency exchange", text(activity, R.id.text_service_title));
        assertEquals(app.getString(R.string.currency_service_description), text(activity, R.id.text_service_descript));
        // Tapping the panel's image closes it, hiding the whole container again.
        panel.findViewById(R.id.image_service).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The direction item starts an ACTION_VIEW intent whose daddr holds the store's latitude
        // and longitude, each with six decimals.
        shadowOf(activity).clickMenuItem(R.id.action_direction);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://maps.google.com/maps?f=d&daddr=13.756300,100.501800", maps.getDataString());
        // Home finishes the activity instead of starting another screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directionsAndStreetViewUseDecimalPointsWhateverTheDeviceLocale() {
        fetchBranches();
        // The previous default is kept so the finally block can restore it; otherwise later tests
        // would run with German number formatting.
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so locale-dependent formatting would
        // give 13,756300 and split the coordinate pair; the asserts require dots.
        Locale.setDefault(Locale.GERMANY);
        try {
            StoreActivity activity = Robolectric.buildActivity(StoreActivity.class,
                    new Intent(app, StoreActivity.class).putExtra("id", 2)).setup().get();
            shadowOf(activity).clickMenuItem(R.id.action_direction);
            assertEquals("https://maps.google.com/maps?f=d&daddr=13.756300,100.501800",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            // Store 1's street-view URL must keep dots in both location and heading under the same
            // locale.
            assertTrue(DatabaseManager.getInstance(app).getGMStore(1).getStreetViewURL(app).contains("location=13.746400,100.534700&heading=90.000000&"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void streetViewUrlOnlyForStoresWithStreetViewWithTheirHeading() {
        fetchBranches();
        DatabaseManager stores = DatabaseManager.getInstance(app);
        // The URL holds size 640x408, then the location and heading with six decimals, then the
        // key, in that order.
        assertEquals("https://maps.googleapis.com/maps/api/streetview?size=640x408&location=13.746400,100.534700"
                + "&heading=90.000000&key=maps-api-key", stores.getGMStore(1).getStreetViewURL(app));
        // For store 3, getStreetViewURL returns null.
        assertNull(stores.getGMStore(3).getStreetViewURL(app));
    }

    private static String text(StoreActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The branches download as the Stores tab asks for them. */
    private void fetchBranches() {
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads; a plain local could not be assigned from inside it.
        final boolean[] done = {false};
        // The first corner lies north-east of the second; together they bound the area whose
        // stores are requested.
        APIManager.getInstance(app).getStores(new LatLng(20.624617, 105.555045), new LatLng(5.629168, 97.029654),
                new VolleyResponseCallback() {
                    @Override
                    public void success() {
                        done[0] = true;
                    }

                    @Override
                    public void failure(VolleyError error) {
                        // A failed download fails the test at once, with the Volley error as the
                        // cause.
                        throw new AssertionError(error);
                    }
                });
        // Returns only after success has run, so the stores are stored.
        waitUntil(() -> done[0]);
    }
}
