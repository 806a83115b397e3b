/*
 * Shows stores on a Google map as clustered markers, with a search box that geocodes a place name
 * and a checklist of services that narrows which stores are drawn. Stores are fetched by a web
 * request, and its success triggers a redraw from the local database. updateMapFilter is the
 * single place that turns the checked service labels into a filter map, reads the matching stores
 * and re-clusters them; map setup, zoom changes, filter clicks, cluster clicks and visibility
 * changes all call it. The GoogleMap and ClusterManager exist only after onMapReady, so every
 * method that touches them depends on that callback having run. Work from background threads and
 * callbacks is posted to the UI thread through the host Activity, so mContext must be an Activity.
 */
package th.co.wellatix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.activity.StoreActivity;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.model.GMStore;
import th.co.wellatix.view.FilterExpandableListAdapter;
import th.co.wellatix.view.map.StoreRenderer;

/**
 * Stores screen show stores in Google Map
 *
 */
public class StoresFragment extends Fragment implements
        ClusterManager.OnClusterClickListener<GMStore>,
        ClusterManager.OnClusterInfoWindowClickListener<GMStore>,
        ClusterManager.OnClusterItemClickListener<GMStore>,
        ClusterManager.OnClusterItemInfoWindowClickListener<GMStore>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        OnMapReadyCallback,
        VolleyResponseCallback,
        GoogleMap.OnCameraIdleListener {

    private static final String LOG_TAG = "StoresFragment";

    /**
     * Center of the first camera move in setUpMap, used at zoom 6.
     */
    private static final LatLng THAI_REGION = new LatLng(13.038087844848633, 101.4259033203125);

    /**
     * Box passed to the store request as its northeast and southwest corners; LatLngBounds takes
     * the southwest corner first.
     */
    private static final LatLngBounds THAI_BOUNDS = new LatLngBounds(
            new LatLng(5.629168, 97.029654), new LatLng(20.624617, 105.555045));
    private MapView mapView;
    private GoogleMap mMap;

    /**
     * Built in setUpMap and null until then, so updateMapFilter checks it before touching
     * clusters.
     */
    private ClusterManager<GMStore> mMapClusterManager;

    private SearchView mSearchView;
    private ExpandableListView mFilterExpandable;
    /**
     * Pins added by the last place search, kept apart from the cluster items so the next search
     * can remove exactly these.
     */
    private List<Marker> mSearchMarkers;

    private Tracker mTracker;
    private Context mContext;
    private ActionBar mActionBar;

    /**
     * Labels of the checked service filters; the adapter is given this same list instance, so
     * adding or removing here changes what both sides see.
     */
    private ArrayList<String> mFilterToggles;

    private ProgressDialog progressDialog;

    /**
     * Zoom seen at the last camera idle; starting at 0 makes the first idle after the initial
     * zoom-6 move count as a change and draw the stores.
     */
    private float mPreviousZoomLevel = 0;

    /**
     * Both lists are created here rather than in onCreateView so they outlive view re-creation and
     * keep the checked filters across it.
     */
    public StoresFragment() {
        mFilterToggles = new ArrayList<>();
        mSearchMarkers = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be an AppCompatActivity; the action bar is toggled while
        // the search box is open.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        WellaTixApplication application = (WellaTixApplication) getActivity().getApplication();
        // The cast requires the application class to be WellaTixApplication.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stores, container, false);

        mFilterExpandable = (ExpandableListView) rootView.findViewById(R.id.expandable_filter);
        // The adapter receives mFilterToggles itself, not a copy, which onChildClick relies on.
        mFilterExpandable.setAdapter(new FilterExpandableListAdapter(mContext, mFilterToggles));
        mFilterExpandable.setOnGroupClickListener(this);
        mFilterExpandable.setOnChildClickListener(this);

        // Gets the MapView from the XML layout and creates it
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        // MapView needs its lifecycle calls forwarded by hand; onCreate must come before
        // getMapAsync, and onMapReady later builds the map state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Without this the fragment gets no onCreateOptionsMenu call and the search box never
        // appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tab opened straight from a page that had not built it yet is made visible before it
        // is added, when setUserVisibleHint skips the request, so it is started here.
        if (getUserVisibleHint()) {
            requestStores();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is set only once onCreateView has run, so each lifecycle forward is guarded.
        if (mapView != null) {
            mapView.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // The map view is torn down with the fragment's view, matching its creation in
            // onCreateView.
            mapView.onDestroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the fragment is attached, when mTracker and mContext
        // are still unset; such calls are skipped and onViewCreated covers the request instead.
        if (isAdded()) {
            mTracker.setScreenName("Stores");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            requestStores();
            updateMapFilter();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // The action view is a support SearchView, so MenuItemCompat is used to read it; it may be
        // null if the menu item has none.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        if (mSearchView != null) {
            mSearchView.setOnCloseListener(this);
            mSearchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Opening search hides the action bar's custom view so the search field has room; onClose
        // turns it back on.
        if (item.getItemId() == R.id.action_search && mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(false);

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onClusterClick(Cluster<GMStore> storeCluster) {
        // Zooms three levels past the current camera, centered on the cluster; for example a
        // cluster tapped at zoom 6 animates to zoom 9.
        float newZoomLevel = mMap.getCameraPosition().zoom + 3F;
        mMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(storeCluster.getPosition(), newZoomLevel));
        updateMapFilter();
        // Returning true consumes the tap, so the cluster manager's default handling does not run
        // as well.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<GMStore> storeCluster) {

    }

    @Override
    public boolean onClusterItemClick(GMStore store) {
        // Returning false lets the map's default marker handling run, which centers the store and
        // opens its info window.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(GMStore store) {
        // Opens the store's detail screen with its id under the "id" extra.
        if (store != null) {
            Intent intent = new Intent(mContext, StoreActivity.class);
            intent.putExtra("id", store.getId());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "Null info", Toast.LENGTH_SHORT).show();
        }
    }

    // Refresh the markers only when the zoom level has changed
    @Override
    public void onCameraIdle() {
        // The fragment, not the cluster manager, is the camera idle listener, so re-clustering
        // after a zoom happens only through updateMapFilter; panning at the same zoom does not
        // redraw.
        CameraPosition position = mMap.getCameraPosition();
        if (position.zoom != mPreviousZoomLevel) {
            updateMapFilter();
        }
        mPreviousZoomLevel = position.zoom;
    }

    @Override
    public boolean onQueryTextSubmit(String keyword) {
        // Hides the keyboard before the geocoder lookup starts; returning true marks the submit as
        // handled so SearchView does not launch its own search.
        if (keyword != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            searchLocation(keyword);

            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        // Returning false lets SearchView go on with its default close behaviour.
        return false;
    }

    /**
     * Geocoder lookups can block on network I/O, so the search runs in an AsyncTask and hands the
     * results to updateMarkerFromSearch, which switches back to the UI thread.
     */
    private void searchLocation(final String keyword) {
        AsyncTask<Void, Void, Void> searchTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Geocoder geocoder = new Geocoder(mContext,
                        Locale.getDefault());

                try {
                    // Asks for at most 20 matches inside a box given as lower-left latitude and
                    // longitude, then upper-right latitude and longitude; on IOException the trace
                    // is printed and the old search pins stay on the map.
                    List<Address> results = geocoder.getFromLocationName(keyword, 20, 5.5416940, 97.3482580,
                            20.542337, 105.236441);

                    updateMarkerFromSearch(results);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        searchTask.execute(null, null, null);
    }

    /**
     * Called once the map is ready; until then mMap is null and every map-dependent method depends
     * on this having run.
     */
    public void onMapReady(GoogleMap map) {
        mMap = map;
        setUpMap();
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Expanding or collapsing is done here by hand on group 0, and returning true stops the
        // list's own handling from toggling the group a second time.
        if (expandableListView.isGroupExpanded(0)) {
            expandableListView.collapseGroup(0);
        } else {
            expandableListView.expandGroup(0, true);
        }
        mFilterExpandable.deferNotifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // The checkbox is flipped by hand here and its label text becomes the filter entry, so
        // labels must match the service strings checked in updateMapFilter.
        CheckBox filterCheck = (CheckBox) view.findViewById(R.id.checkBox);

        String serviceName = filterCheck.getText().toString();

        if (filterCheck.isChecked()) {
            filterCheck.setChecked(false);
            mFilterToggles.remove(serviceName);
        } else {
            filterCheck.setChecked(true);
            mFilterToggles.add(serviceName);
        }

        updateMapFilter();

        return true;
    }

    @Override
    public void success() {
        Log.i(LOG_TAG, "Get stores");
        // Dismisses the loading dialog if one is open and redraws from the database, the same
        // steps as the callback built in requestStores.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        updateMapFilter();
    }

    @Override
    public void failure(VolleyError error) {
        error.printStackTrace();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setUpMap() {
        // Maps must be initialized before bitmap descriptors are made, which the store renderer
        // and search pins use.
        MapsInitializer.initialize(this.mContext);
        if (mMap != null) {

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(THAI_REGION, 6F));

            final UiSettings mMapUiSetting = mMap.getUiSettings();

            // My-location is enabled only when both location permissions are already granted; no
            // permission is requested here.
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMapUiSetting.setMyLocationButtonEnabled(true);
            }
            // Built-in zoom buttons stay hidden; zoom comes from gestures and cluster taps.
            mMapUiSetting.setZoomControlsEnabled(false);

            mMapClusterManager = new ClusterManager<>(this.mContext, mMap);
            mMapClusterManager.setRenderer(new StoreRenderer(mContext, mMap, mMapClusterManager));

            // The cluster callbacks above fire only because the cluster manager is also set as the
            // map's marker and info-window click listener.
            mMapClusterManager.setOnClusterClickListener(this);
            mMapClusterManager.setOnClusterInfoWindowClickListener(this);
            mMapClusterManager.setOnClusterItemClickListener(this);
            mMapClusterManager.setOnClusterItemInfoWindowClickListener(this);

            mMap.setOnCameraIdleListener(this);
            mMap.setOnMarkerClickListener(mMapClusterManager);
            mMap.setOnInfoWindowClickListener(mMapClusterManager);

            // Draws whatever stores the database already holds, since calls made before the map
            // was ready could not cluster anything.
            updateMapFilter();
        }
    }

    /**
     * Shows a blocking progress dialog only when the local database has no stores yet; otherwise
     * the stored data stays on screen while the refresh runs. Both callbacks close that dialog,
     * and success redraws the map from the database.
     */
    private void requestStores() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DatabaseManager.getInstance(mContext).getStoresSize() == 0) {
                    progressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading));
                }
            }
        });

        APIManager.getInstance(this.mContext).getStores(THAI_BOUNDS.northeast, THAI_BOUNDS.southwest, new VolleyResponseCallback() {
            @Override
            public void success() {
                Log.i(LOG_TAG, "Get stores");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                updateMapFilter();
            }

            @Override
            public void failure(VolleyError error) {
                error.printStackTrace();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void updateMapFilter() {
        // Skipped while the fragment is hidden, so a hidden tab does not rebuild its clusters.
        if (!isHidden()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Boolean> filter = new HashMap<>();

                    // Each checked label is mapped to a database key by comparing it with the
                    // localized service strings; an unmatched label adds nothing. For example,
                    // checked wifi and ATM labels give {"wifi": true, "atm": true}.
                    for (String serviceName : mFilterToggles) {
                        if (serviceName.equals(getResources().getString(R.string.wifi_service))) {
                            filter.put("wifi", true);
                        } else if (serviceName.equals(getResources().getString(R.string.cafe_service))) {
                            filter.put("cafe", true);
                        } else if (serviceName.equals(getResources().getString(R.string.atm_service))) {
                            filter.put("atm", true);
                        } else if (serviceName.equals(getResources().getString(R.string.pharmacy_service))) {
                            filter.put("pharmacy", true);
                        } else if (serviceName.equals(getResources().getString(R.string.currency_service))) {
                            filter.put("currencyExchange", true);
                        } else if (serviceName.equals(getResources().getString(R.string.freshfood_service))) {
                            filter.put("freshfood", true);
                        } else if (serviceName.equals(getResources().getString(R.string.parking_service))) {
                            filter.put("parking", true);
                        } else if (serviceName.equals(getResources().getString(R.string.seating_service))) {
                            filter.put("seating", true);
                        }
                    }

                    List<GMStore> gmStoreList;

                    // An empty filter, with nothing checked or nothing matched, loads every store
                    // instead of a filtered set.
                    if (filter.size() > 0) {
                        gmStoreList = DatabaseManager.getInstance(mContext).getStores(filter);
                    }
                    else {
                        gmStoreList = DatabaseManager.getInstance(mContext).getStores();
                    }

                    // The items are fully replaced and then re-clustered so that removed stores
                    // vanish and the new set is grouped for the current zoom.
                    if (mMapClusterManager != null) {
                        mMapClusterManager.clearItems();
                        mMapClusterManager.addItems(gmStoreList);
                        mMapClusterManager.cluster();
                    }
                }
            });
        }
    }

    /**
     * Replaces the previous search pins with one pin per geocoder result and moves the camera to
     * show them; it needs mMap, so it assumes the map is ready.
     */
    private void updateMarkerFromSearch(final List<Address> addresses) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Marker marker : mSearchMarkers) {
                    marker.remove();
                }

                // Old pins are cleared first, so a search that finds nothing still removes the
                // previous search's pins.
                mSearchMarkers.clear();

                // The geocoder may return null when nothing was found
                if (addresses == null) {
                    return;
                }

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                for (Address address : addresses) {
                    final LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

                    boundsBuilder.include(position);

                    Marker marker = mMap.addMarker(
                            new MarkerOptions()
                                    .title(address.getFeatureName())
                                    .snippet(address.getAdminArea())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_search))
                                    .position(position)
                    );

                    mSearchMarkers.add(marker);
                }

                // Several results fit the camera to their bounds with 100 pixels of padding; one
                // result zooms to level 14 on it; an empty list moves nothing.
                if (addresses.size() > 1) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(), 100));
                } else if (addresses.size() == 1) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(0).getLatitude(),
                            addresses.get(0).getLongitude()), 14));
                }
            }
        });
    }
}
