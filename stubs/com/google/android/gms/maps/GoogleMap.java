// Stand-in for Google Play services' GoogleMap (not available off a real device); a map without
// tiles whose markers are real child views of the MapView, placed by Projection.
//
// Taps: a tap on a marker's view calls the OnMarkerClickListener; if that returns false (or there
// is none), the marker's info window opens (a TextView with title and snippet just above the
// marker; markers without a title get none) and the camera centres on the marker. A tap on that
// info window view, or a second tap on the marker whose info window is open, calls the
// OnInfoWindowClickListener. A tap on the bare map closes the info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private TextView infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        if (options.getIcon() != null) {
            options.getIcon().applyTo(view);
        } else {
            view.setImageResource(android.R.drawable.star_big_on);
        }
        view.setContentDescription(options.getTitle());
        final Marker marker = new Marker(options, new Consumer<Marker>() {
            @Override
            public void accept(Marker m) {
                removeMarker(m);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerTapped(marker);
            }
        });
        markers.put(marker, view);
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        place(marker, view);
        if (infoWindow != null && infoWindow.getParent() != null) {
            infoWindow.bringToFront();
        }
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.from(camera, mapView.getWidth(), mapView.getHeight(), density()));
    }

    /** Moves at once, without animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No location source exists here, so no location dot is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Puts every marker view (and the open info window) where the current camera shows it. */
    void relayout() {
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            place(entry.getKey(), entry.getValue());
        }
        if (infoWindowMarker != null) {
            placeInfoWindow();
        }
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    /** The camera settles at once; the idle listener hears of it on the main thread. */
    private void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        relayout();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** The icon's bottom centre sits on the marker's position. */
    private void place(Marker marker, ImageView view) {
        Point point = getProjection().toScreenLocation(marker.getPosition());
        Drawable icon = view.getDrawable();
        view.setTranslationX(point.x - (icon != null ? icon.getIntrinsicWidth() : 0) / 2f);
        view.setTranslationY(point.y - (icon != null ? icon.getIntrinsicHeight() : 0));
    }

    private void onMarkerTapped(Marker marker) {
        if (marker == infoWindowMarker) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
            return;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom));
    }

    private void showInfoWindow(Marker marker) {
        if (marker.getTitle() == null) {
            hideInfoWindow();
            return;
        }
        if (infoWindow == null) {
            infoWindow = new TextView(mapView.getContext());
            infoWindow.setBackgroundColor(Color.WHITE);
            infoWindow.setTextColor(Color.BLACK);
            int padding = Math.round(8 * density());
            infoWindow.setPadding(padding, padding, padding, padding);
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                    }
                }
            });
        }
        String snippet = marker.getSnippet();
        infoWindow.setText(snippet == null || snippet.isEmpty()
                ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
        if (infoWindow.getParent() == null) {
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        infoWindow.bringToFront();
        infoWindowMarker = marker;
        placeInfoWindow();
    }

    /** Centred above the marker's icon. */
    private void placeInfoWindow() {
        ImageView markerView = markers.get(infoWindowMarker);
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        infoWindow.setTranslationX(markerView.getTranslationX()
                + (markerView.getDrawable() != null ? markerView.getDrawable().getIntrinsicWidth() : 0) / 2f
                - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(markerView.getTranslationY() - infoWindow.getMeasuredHeight());
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
        }
        infoWindowMarker = null;
    }

    private void removeMarker(Marker marker) {
        ImageView view = markers.remove(marker);
        if (view != null) {
            mapView.removeView(view);
        }
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }
}
