/*
 * Chooses, once at construction, the newest last-known fix among the enabled GPS and network
 * providers and exposes its coordinates. Nothing is refreshed afterwards, so a newer fix needs a
 * new instance.
 */
package mellelix.ir.smartwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// The device's last known location, from its GPS and network providers
public class LocationHelper
{
    private Location location;
    private boolean  canGetLocation;

    @SuppressLint("MissingPermission")
    public LocationHelper(Context context)
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            if (manager.isProviderEnabled(provider))
            {
                canGetLocation  = true;
                Location last   = manager.getLastKnownLocation(provider);
                // The later timestamp wins: a GPS fix at time 100 and a network fix at time 200
                // leave the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime()))
                {
                    location    = last;
                }
            }
        }
    }

    public double getLatitude()
    {
        // No fix gives 0, and canGetLocation can still be true, because a provider may be enabled
        // yet hold no last location.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude()
    {
        return location == null ? 0 : location.getLongitude();
    }

    // Whether a location provider is enabled
    public boolean canGetLocation()
    {
        return canGetLocation;
    }
}
