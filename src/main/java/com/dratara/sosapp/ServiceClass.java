/*
 * Tracks the device's GPS position and publishes accepted fixes in two ways: as strings in the
 * default SharedPreferences and as an Observable notification. trackGps registers a listener on
 * the GPS provider and also checks the last known fix. Both paths accept a fix only if it is at
 * most three minutes old; they then store "lat" and "lon" and notify observers, and otherwise
 * store "0.0" for both. The location, latitude and longitude fields hold the latest fix for the
 * getters and for the Geocoder helpers, which turn the coordinates into an address, locality,
 * postal code or country name.
 */
package com.dratara.sosapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class ServiceClass extends Observable implements LocationListener {
	 
    Context mContext;
     
    // flag for GPS status
    boolean isGPSEnabled = false;
 
    // flag for network status
    boolean isNetworkEnabled = false;
 
    // flag for location availability
    boolean canGetLocation = false;
 
    /**
     * Latest fix, from the GPS listener or from getLastKnownLocation. The getters and the geocoder
     * check it for null.
     */
    Location location; // location
    double latitude; // latitude
    double longitude; // longitude
    /**
     * Time of the current fix in milliseconds since the epoch, set through setdateAndtime.
     */
    long dt;
 
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; 
    // 10 meters
 
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
 
    public static int Satellites = -1;
    
    // Declaring a Location Manager
    protected LocationManager locationManager;
    
 
    public ServiceClass() {
    }
    /**
     * setChanged must come first, because Observable's notifyObservers returns without calling
     * anyone otherwise. Observers receive a null argument.
     */
    private void triggerObservers()
    {
      setChanged();
      notifyObservers();
    }
   // Shared, so that stopUsingGPS on any instance removes what trackGps registered.
   static LocationListener gpsListener;
    /**
     * mContext and locationManager must be set first. Updates are requested whether or not a
     * location is known yet; with no locationManager only a log line is written.
     */
    void trackGps()
    {
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    	
    	try
		{
	        if(locationManager!=null){
	        	// Asks for GPS fixes at most every 1000 ms with no minimum distance. This overload
	        	// delivers callbacks on the calling thread's Looper, so that thread needs one.
	        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,0,
							 gpsListener=new LocationListener(){

				@Override
				public void onLocationChanged(Location loc) {
					// Any exception inside this callback is swallowed, leaving the preferences as
					// they were.
					try
					{
						Log.d("GPS", "GPS");
						// location is stored first because setdateAndtime records the time only
						// while location is non-null. As a result gpsTime and fixTime below hold
						// the same value.
						location=loc;	
						dt=location.getTime();
						setdateAndtime(dt);
						
						long gpsTime=getdateAndTime();
						long fixTime=location.getTime();
						Date gpsdate=new Date(gpsTime);
						// These formatted strings feed only the console output.
						SimpleDateFormat gpsc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String gpsDate=gpsc.format(gpsdate);

						System.out.println(gpsDate);
						Date sysdate=new Date();
						SimpleDateFormat cal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String sysDate=cal.format(sysdate);
						
						
						// Freshness cutoff of 180000 ms before now. Example at current time T: a
						// fix at T-120000 gives now=T-180000, which is not greater than gpsTime,
						// so it is accepted. A fix at T-200000 leaves now greater than gpsTime, so
						// it is rejected.
						long now=System.currentTimeMillis()-180000;
						Date calDate=new Date(now);
						SimpleDateFormat c = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String calculatedDate=c.format(calDate);
						System.out.println(calculatedDate);
						System.out.println(sysDate);
						if(fixTime==System.currentTimeMillis()||!(now>gpsTime))
						{
							System.out.println(calculatedDate+"true"+gpsDate);
							latitude = location.getLatitude();
							longitude=location.getLongitude();
							// commit writes synchronously, so the new coordinates are stored
							// before observers are notified.
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("lat", String.valueOf(latitude));
							edit.putString("lon", String.valueOf(longitude));
							edit.putString("GPS","GPS");
							edit.commit();
							triggerObservers();
						}
						else
						{
							// For a stale fix, "0.0" replaces both coordinates so the previous
							// position is not left in place, and no observer is notified.
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("lat", "0.0");
							edit.putString("lon", "0.0");
							edit.commit();
							System.out.println(calculatedDate+"false"+gpsDate);
						}
						// The GPS marker is written on every listener fix that reaches here, stale
						// ones included, unlike the last-known path below.
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("GPS","GPS");
						edit.commit();
					}
					catch(Exception e)
					{}
				}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
						
					}

					@Override
					public void onProviderEnabled(String provider) {
						
					}

					@Override
					public void onProviderDisabled(String provider) {
						
					}});
	         // getting GPS status
				
	            if (locationManager != null) {
	                // Checks the cached fix at once, so a recent one is published without waiting
	                // for the first update. The same three-minute rule applies.
	                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                if (location != null) {
	                	dt=location.getTime();
						setdateAndtime(dt);
						
						long gpsTime=getdateAndTime();
						long fixTime=location.getTime();
						Date gpsdate=new Date(gpsTime);
						SimpleDateFormat gpsc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String gpsDate=gpsc.format(gpsdate);


						System.out.println(gpsDate);
						Date sysdate=new Date();
						SimpleDateFormat cal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String sysDate=cal.format(sysdate);
						
						
						long now=System.currentTimeMillis()-180000;
						Date calDate=new Date(now);
						SimpleDateFormat c = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String calculatedDate=c.format(calDate);
						System.out.println(calculatedDate);
						System.out.println(sysDate);
						if(fixTime==System.currentTimeMillis()||!(now>gpsTime))
						{
							System.out.println(calculatedDate+"true"+gpsDate);
							latitude = location.getLatitude();
					    	longitude=location.getLongitude();
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("lat", String.valueOf(latitude));
							edit.putString("lon", String.valueOf(longitude));
							edit.putString("GPS","GPS");
							edit.commit();
							triggerObservers();
						}
						else
						{
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("lat", "0.0");
							edit.putString("lon", "0.0");
							edit.commit();
							System.out.println(calculatedDate+"false"+gpsDate);
						}
						
	                }
	                else
	                	Log.d("GPSNULL", "GPS");
	            }
	        }
	        else
	        	Log.d("GPSNOTNULL", "GPS");
     
		}
        catch (Exception e) {  
			
            // A missing location permission raises a SecurityException from the update request,
            // and it ends up here.
            System.out.println(e+"Error MSg");
        }
	}
	
   
  
    /**
     * Refreshes the coordinate fields that the geocoder helpers query. Without a location the
     * fields keep their old values.
     */
    public void updateGPSCoordinates() {
        if (location != null) {
	    	latitude = location.getLatitude();
	    	longitude=location.getLongitude();
            }
    }  
    public void stopUsingGPS(){
        // Does nothing if no locationManager is set or trackGps never registered a listener.
        if(locationManager != null && gpsListener != null){
        	locationManager.removeUpdates(gpsListener);
        }        
    }   
    
    /**
     * Ignores the value while location is null, so dt keeps its previous time.
     */
    public void setdateAndtime(long dataAndTime)
    {
        if (location != null) {
        	dt=dataAndTime;
        }
    }
    public long getdateAndTime()
    {
    	return dt;
    }
    
    /**
     * Copies from location when one exists, and otherwise returns the last stored value, which is
     * 0.0 before any fix. getLongitude works the same way.
     */
    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
            }
        return latitude;
    }
    
    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
            }
         
        return longitude;
    }
     
    public boolean canGetLocation() {
        return this.canGetLocation;
    }
     
    /**
     * location only gates the lookup; the query uses the latitude and longitude fields, so those
     * must be current. Returns null with no location or when the Geocoder service cannot be
     * reached. Geocoder does network I/O, so a call on the main thread blocks it.
     */
    public List<Address> getGeocoderAddress(Context context) {
        if (location != null) {
            // Address text comes back in English.
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            try {
                /**
                 * Geocoder.getFromLocation - Returns an array of Addresses
                 * that are known to describe the area immediately surrounding the given latitude and longitude.
                 */
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                 
                return addresses;
            } catch (IOException e) {
                Log.e("Error : Geocoder", "Impossible to connect to Geocoder", e);
            }
        }
 
        return null;
    }
     
    /**
     * Example: an address with lines A and B gives "Location:A\nB\n", with no line break after the
     * colon. Returns null when no address is available.
     */
    public String getAddressLine(Context context) {
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            StringBuilder addressLine = new StringBuilder("Location:");
            // getMaxAddressLineIndex is the index of the last line, so it is included
            for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                addressLine.append(address.getAddressLine(j)).append("\n");
            }
             
            return addressLine.toString();
        } else {
            return null;
        }
    }
     
    /**
     * Like getPostalCode and getCountryName, this uses only the first address, and returns null if
     * that field is unset.
     */
    public String getLocality(Context context) {
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String locality = address.getLocality();
             
            return locality;
        } else {
            return null;
        }
    }
     
    public String getPostalCode(Context context) {
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String postalCode = address.getPostalCode();
             
            return postalCode;
        } else {
            return null;
        }
    }
     
    public String getCountryName(Context context) {
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String countryName = address.getCountryName();
             
            return countryName;
        } else {
            return null;
        }
    }
 
	/**
	 * trackGps sends its updates to its own anonymous listener, not to this method, which does
	 * nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
 
}
