/*
 * The device's part: where the device is. Play services' fused location client answers its last
 * location with the device's place, and the geocoder answers that place's address, as a device
 * with Play services and a geocoding backend would (Robolectric has neither). FiTRunner installs
 * both as shadows. The device is in London (GB) until a test moves it.
 */
package device;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class DeviceLocation {

    private static Address place = place(51.5072, -0.1276, "GB");

    private DeviceLocation() {
    }

    /** Moves the device to a place in the given country (for the rest of the JVM). */
    public static void moveTo(double latitude, double longitude, String countryCode) {
        place = place(latitude, longitude, countryCode);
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
                        Location last = new Location("fused");
                        last.setLatitude(place.getLatitude());
                        last.setLongitude(place.getLongitude());
                        return Tasks.forResult(last);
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
