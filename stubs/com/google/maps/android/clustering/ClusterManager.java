// Stand-in for the Google Maps clustering utility's ClusterManager (it needs Google Play services'
// maps, not available off a real device); cluster() groups the items by a grid of 100dp cells over
// the map as the camera shows it now and hands the groups to the renderer. Set it as the map's
// marker and info window click listener so clicks reach the cluster and cluster-item listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    private static final int CELL_DP = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final float cellSize;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.cellSize = CELL_DP * context.getResources().getDisplayMetrics().density;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** The previous renderer's markers are taken off the map. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        // Unlike the library's setRenderer, which reclusters at once, this stub leaves the new
        // renderer with no markers until cluster() is called again.
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    /** Regroups the items at the current camera and redraws them at once. */
    public void cluster() {
        // Unlike the library, which clusters on a background task by the distance between items at
        // the zoom level, this stub groups items synchronously by 100dp cells of the current
        // screen. Items on either side of a cell edge stay apart however close they are, and all
        // markers are redrawn before the call returns.
        Projection projection = map.getProjection();
        Map<Point, GridCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            Point cell = new Point((int) Math.floor(point.x / cellSize), (int) Math.floor(point.y / cellSize));
            GridCluster<T> cluster = cells.get(cell);
            if (cluster == null) {
                cluster = new GridCluster<>();
                cells.put(cell, cluster);
            }
            cluster.items.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(cells.values()));
    }

    /** Markers that are neither a cluster nor an item of this manager keep the map's default. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null && clusterItemInfoWindowClickListener != null) {
            clusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
