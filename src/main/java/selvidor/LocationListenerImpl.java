/*
 * Location listener meant for a single fix. The first usable position, either from an update or
 * from the last known location when a provider is enabled, goes to the callback as floats. The
 * listener then removes itself from the LocationManager. A disabled provider, or missing
 * permissions when a provider is enabled, reports failure instead.
 */
package selvidor;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.xuancai.adsdk.util.LocationUtil$Callback;

/**
 * 回调
 */
public final class LocationListenerImpl implements LocationListener {

  public final LocationUtil$Callback callback;

  public final LocationManager locationManager;

  public LocationListenerImpl(LocationCallbackImpl callback, LocationManager locationManager) {
    this.callback = callback;
    this.locationManager = locationManager;
  }

  public final void onLocationChanged(Location loc) {
    double latitude = loc.getLatitude();
    double longitude = loc.getLongitude();
    // Casting to float keeps about seven significant digits, so 116.397128 arrives as roughly
    // 116.39713.
    this.callback.onLocationResult((float)latitude, (float)longitude);
    this.locationManager.removeUpdates(this);
  }

  public final void onProviderDisabled(String provider) {
    this.callback.onLocationFailed();
    this.locationManager.removeUpdates(this);
  }

  public final void onProviderEnabled(String provider) {
    // Both fine and coarse permissions are required. If either is missing, failure is reported and
    // the listener stays registered.
    if (PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION") && PermissionUtil.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
      // 获取定位信息
      Location loc = this.locationManager.getLastKnownLocation(provider);
      // With no cached fix, the listener stays registered and waits for onLocationChanged.
      if (loc == null) {
        return;
      }

      double latitude = loc.getLatitude();
      double longitude = loc.getLongitude();
      this.callback.onLocationResult((float)latitude, (float)longitude);
      this.locationManager.removeUpdates(this);
    } else {
      this.callback.onLocationFailed();
    }
  }
}
