/*
 * Keeps the device's latest coarse location and its reverse-geocoded address in one lazily created
 * instance. On construction it picks the best enabled provider for coarse accuracy. When coarse
 * location permission is granted, it registers itself for updates and seeds its state from that
 * provider's last known fix. Each fix, whether from that seed or from onLocationChanged, is stored
 * and geocoded to one address. On success it is announced by a local broadcast with action
 * kLocationManagerUpdated, after which callers read getLastLocation and getLastAddress.
 */
package com.bridatro.fitepl1213.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.ApplicationContext;

import java.io.IOException;
import java.util.List;

public class FiTLocationManager implements LocationListener {

    private static FiTLocationManager instance;

    /**
     * Receivers registered with LocalBroadcastManager for this action learn that lastAddress was
     * replaced; the intent carries no extras, so they must call the getters.
     */
    public static final String kLocationManagerUpdated = "locationmanagerupdated";

    private Location lastLocation;
    private Address lastAddress;

    private LocationManager mLocationManager;

    /**
     * Synchronized so concurrent first calls build only one instance, and so the provider
     * registration in the constructor happens once.
     */
    public static synchronized FiTLocationManager getInstance() {
        if (instance==null) {
            initInstance();
        }
        return instance;
    }

    private static void initInstance() {
        if (instance==null) {
            instance = new  FiTLocationManager();
        }
    }

    private FiTLocationManager() {
        mLocationManager = (LocationManager) ApplicationContext.get().getSystemService(Context.LOCATION_SERVICE);

        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // With enabledOnly set to true this returns null when no matching provider is enabled, and
        // then nothing is registered.
        String bestProvider = mLocationManager.getBestProvider(locationCriteria, true);

        if (bestProvider!=null) {
            requestLocationUpdates(mLocationManager, bestProvider);
        }
    }

    private void requestLocationUpdates(@NonNull LocationManager locationManager, @NonNull String provider) {
        // Without the permission the method does nothing, which avoids the SecurityException the
        // platform throws for an unauthorised request.
        if (ActivityCompat.checkSelfPermission(ApplicationContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates come at most every 6000 ms and only after a move of at least 1 metre; this
            // overload delivers callbacks on the calling thread's Looper.
            locationManager.requestLocationUpdates(provider, 6000, 1, this);

            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

            if (lastKnownLocation!=null) {
                try {
                    processLocation(lastKnownLocation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processLocation(@Nullable Location location) throws IOException {
        if (location!=null) {
            // Stored before geocoding, so the location is kept even when getFromLocation throws
            // IOException and no address follows.
            lastLocation = location;

            Geocoder geocoder = new Geocoder(ApplicationContext.get());
            // The call is synchronous and may do network work on the current thread; only the
            // first match is requested.
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // A null or empty result keeps the previous lastAddress and sends no broadcast.
            if (addressList!=null && addressList.size()>0) {
                lastAddress = addressList.get(0);
                Intent locationUpdatedIntent = new Intent(kLocationManagerUpdated);

                LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(locationUpdatedIntent);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location!=null) {
            try {
                processLocation(location);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Registers again for the newly enabled provider, under the same permission check.
        requestLocationUpdates(mLocationManager, provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The listener stays registered so that onProviderEnabled can resume updates later.
    }

    public Address getLastAddress() {
        return lastAddress;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
