/*
 * Draws store markers on a Google map through the map clustering library. A single store gets a
 * pin icon, with the store name as its title and a comma-separated list of its services as its
 * snippet. A group of stores gets a separate cluster pin. Stores are merged into one cluster
 * marker only when a group holds more than five of them.
 */
package th.co.wellatix.view.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import th.co.wellatix.R;
import th.co.wellatix.model.GMStore;

public class StoreRenderer extends DefaultClusterRenderer<GMStore> {

    /**
     * The test is strictly greater-than, so a group of five stays as five separate pins, while a
     * group of six becomes one cluster marker.
     */
    private static final int START_CLUSTER = 5;

    /**
     * Kept so that service labels can be read from string resources each time an item marker is
     * prepared.
     */
    private Context mContext;

    public StoreRenderer(Context context, GoogleMap map, ClusterManager<GMStore> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(GMStore item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);

        // Each service the store offers adds its label and ", " in fixed order, from wifi down to
        // seating. For example, two services give "A, B, " before the trim below.
        String services = "";
        if (item.isWifi()) {
            services += mContext.getString(R.string.wifi_service) + ", ";
        }
        if (item.isCafe()) {
            services += mContext.getString(R.string.cafe_service) + ", ";
        }
        if (item.isAtm()) {
            services += mContext.getString(R.string.atm_service) + ", ";
        }
        if (item.isPharmacy()) {
            services += mContext.getString(R.string.pharmacy_service) + ", ";
        }
        if (item.isCurrencyExchange()) {
            services += mContext.getString(R.string.currency_service) + ", ";
        }
        if (item.isFreshfood()) {
            services += mContext.getString(R.string.freshfood_service) + ", ";
        }
        if (item.isParking()) {
            services += mContext.getString(R.string.parking_service) + ", ";
        }
        if (item.isSeating()) {
            services += mContext.getString(R.string.seating_service) + ", ";
        }
        // drop the trailing ", " separator
        if (services.length() > 0) {
            services = services.substring(0, services.length() - 2);
        }

        // A store with no services gets an empty snippet.
        markerOptions.icon(BitmapDescriptorFactory.
                fromResource(R.drawable.ic_pin))
                .title(item.getName())
                .snippet(services);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<GMStore> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // Every cluster marker uses this one pin image, whatever its size.
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_pin_cluster));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<GMStore> cluster) {
        return cluster.getSize() > START_CLUSTER;
    }

}
