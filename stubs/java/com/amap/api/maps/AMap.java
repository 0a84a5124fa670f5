// Stand-in for the AMap SDK: a map that draws nothing but keeps markers, camera, switches and listeners.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private View view;
	private float downX, downY;
	private boolean trafficEnabled, myLocationEnabled;
	private int myLocationType;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener mapTouchListener;
	private OnMarkerClickListener markerClickListener;

	void setView(View view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				if (mapTouchListener != null)
					mapTouchListener.onTouch(e);
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downX = e.getX();
					downY = e.getY();
				} else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY) < 20) {
					tap(e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	private void tap(float x, float y) {
		double scale = 256 * Math.pow(2, camera.zoom);
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			double mx = worldX(m.getPosition().longitude, scale) - worldX(camera.target.longitude, scale) + width() / 2.0;
			double my = worldY(m.getPosition().latitude, scale) - worldY(camera.target.latitude, scale) + height() / 2.0;
			if (Math.hypot(mx - x, my - y) < 40) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m))
					m.showInfoWindow();
				return;
			}
		}
		if (mapClickListener != null) {
			double wx = worldX(camera.target.longitude, scale) + x - width() / 2.0;
			double wy = worldY(camera.target.latitude, scale) + y - height() / 2.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
			mapClickListener.onMapClick(new LatLng(lat, wx / scale * 360 - 180));
		}
	}

	private static double worldX(double lng, double scale) {
		return (lng + 180) / 360 * scale;
	}

	private static double worldY(double lat, double scale) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
	}

	private int width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : 720;
	}

	private int height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : 1280;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns every marker, unlike the SDK, which returns only the markers inside the visible map
	 * area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
	}

	/**
	 * The camera jumps at once and each listener method runs once, whereas the SDK animates the
	 * move and calls onCameraChange repeatedly while it runs.
	 */
	public void animateCamera(CameraUpdate update) {
		LatLng target = camera.target;
		double zoom = camera.zoom;
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double dx = worldX(ne.longitude, 256) - worldX(sw.longitude, 256);
			double dy = worldY(sw.latitude, 256) - worldY(ne.latitude, 256);
			zoom = Math.log(Math.min(Math.max(1, width() - 2 * update.padding) / dx, Math.max(1, height() - 2 * update.padding) / dy)) / Math.log(2);
		}
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
		final CameraPosition moved = new CameraPosition(target, (float) Math.max(3, Math.min(19, zoom)));
		camera = moved;
		handler.post(new Runnable() {
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
					cameraChangeListener.onCameraChangeFinish(moved);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getScalePerPixel() {
		return (float) (156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The adapter is only stored; this stub never calls it, while the SDK asks it for the info
	 * window view whenever one is shown.
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/**
	 * Only stored; taps never reach this listener here, unlike the SDK, which calls it when an
	 * info window is clicked.
	 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onMapLoaded();
			}
		});
	}
}
