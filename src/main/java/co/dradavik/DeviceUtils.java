package co.dradavik;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Device details for the conversion api */
final class DeviceUtils {

    /** The first IPv4 address that is not a loopback one, or "" */
    static String getIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The telephony device id, or "" when it is not allowed or there is none */
    static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = (tm != null) ? tm.getDeviceId() : null;
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The newest last known location of any provider as {latitude, longitude, city, state,
     * country}; the place names are "" without a geocoder. Null without a location or permission.
     */
    static String[] getLocation(Context context) {
        Location location = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getAllProviders()) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (location == null) {
            return null;
        }
        String city = "", state = "", country = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality() == null ? "" : address.getLocality();
                    state = address.getAdminArea() == null ? "" : address.getAdminArea();
                    country = address.getCountryName() == null ? "" : address.getCountryName();
                }
            } catch (Exception e) {
            }
        }
        return new String[] {String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                city, state, country};
    }
}
