/*
 * The device's part: where the device is. Play services' fused location client answers its last
 * location with the device's place, and the geocoder answers that place's address, as a device
 * with Play services and a geocoding backend would (Robolectric has neither). FiTRunner installs
 * both as shadows, and before each run turns the platform's location on: its GPS and network
 * providers enabled, each with the place as its last known fix. The device is in London (GB) until
 * a test moves it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class DeviceLocation {

    private static Address place = place(51.5072, -0.1276, "GB");

    private DeviceLocation() {
    }

    /** Moves the device to a place in the given country (for the rest of the JVM): its providers report the new fix. */
    public static void moveTo(double latitude, double longitude, String countryCode) {
        place = place(latitude, longitude, countryCode);
        locate();
    }

    /** The platform's location on, as a device with location on: GPS and network enabled, each fixed at the place. */
    static void locate() {
        LocationManager platform = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(platform).setProviderEnabled(provider, true);
            shadowOf(platform).simulateLocation(provider, fix(provider));
        }
    }

    private static Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(place.getLatitude());
        fix.setLongitude(place.getLongitude());
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static Address place(double latitude, double longitude, String countryCode) {
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryCode(countryCode);
        return address;
    }

    /** The fused location client: its last location is the device's place; it answers nothing else. */
    @Implements(className = "com.google.android.gms.location.LocationServices")
    public static class FusedLocation {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[] {FusedLocationProviderClient.class}, (client, method, args) -> {
                        if (!method.getName().equals("getLastLocation")) throw new UnsupportedOperationException(method.getName());
                        return Tasks.forResult(fix("fused"));
                    });
        }
    }

    /** The geocoder: the device's place at its coordinates, nothing elsewhere. */
    @Implements(className = "android.location.Geocoder")
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return latitude == place.getLatitude() && longitude == place.getLongitude() ? Collections.singletonList(place) : new ArrayList<>();
        }
    }
}
