/*
 * Holds the latest GPS and Wi-Fi fix, speed and heading in static volatile fields, so all
 * instances share one state and every thread sees the last write. Setters store readings and
 * derive hemisphere letters and formatted kph strings. The status and fix getters age that state
 * against MainService's last acquire times and GTConstants.gpsTimeOut. Speed readings also feed a
 * running average until resetAverageSpeed, and getDistance is a standalone helper.
 */
package com.valdenix.dto;

import com.valdenix.bgservices.MainService;
import com.valdenix.util.GTConstants;

import java.util.Locale;

public class LocationInfoDTO {

	static volatile double latitude;
	static volatile double longitude;
	/**
	 * The default of 1000 also replaces a zero reading in setGpsAccuracy.
	 */
	static volatile float gpsAccuracy = 1000;
	static volatile int numSats = 0;
	static volatile String gpsSpeed = "0.0";
	static volatile float sumAverageGpsSpeed = 0;
	static volatile int numSpeedMeasurements = 0;
	static volatile String gpsHeading = "000.0";
	static volatile String gpsStatus = "V"; 
	static volatile String wifiStatus = "V";
	static volatile String latDirection = "N";
	static volatile String lonDirection = "E";
	static volatile String wifiLatDirection = "N";
	static volatile String wifiLonDirection = "E";	
	static volatile double wifilatitude;
	static volatile double wifilongitude;
	static volatile float wifiAccuracy = 1000;
	
	//Assisted GPS interface
    public boolean useAgps() {
        // Reads the cached field rather than calling getGpsStatus, so a timed-out fix counts here
        // only once getGpsStatus has downgraded it.
        if (GTConstants.allowAssistedGps && (gpsStatus.equals("V"))) {
            return true;
        }

        return false;
    }
    
	public static long getLastAcquire() {
		// Current epoch seconds minus MainService's value, which therefore has to be in seconds
		// too.
		long ltime = System.currentTimeMillis()/1000;
		return (ltime - MainService.getLastAquire());
	}
	
	public static long getLastWifiAcquire() {
		long ltime = System.currentTimeMillis()/1000;
		return (ltime - MainService.getLastWifiAquire());
	}

	public float getGpsAccuracy() {
		return gpsAccuracy;
	}

	public void setGpsAccuracy(float in_gpsAccuracy) {
		LocationInfoDTO.gpsAccuracy = (in_gpsAccuracy==0)? 1000 : in_gpsAccuracy;
	}

	public int getNumSats() {
		return numSats;
	}

	public void setNumSats(int in_numSats) {
		LocationInfoDTO.numSats = in_numSats;
	}

	public String getGpsStatus() {
		// In constant-update mode the status is rebuilt on each call from whether both coordinates
		// are nonzero; otherwise a stored "A" lasts until the timeout below.
		if (GTConstants.isConstantUpdate) {
			if ((latitude !=0) && (longitude !=0)) {
				gpsStatus="A";
			} else {
				gpsStatus="V";
			}
		} else {		
			// Strictly greater, so at an age exactly equal to gpsTimeOut the status is unchanged
			// while getGpsFix already returns false.
			if (getLastAcquire() > GTConstants.gpsTimeOut) {
				gpsStatus="V";
			}		
		}
		return gpsStatus;
	}

	public void setGpsStatus(String in_gpsStatus) {
		LocationInfoDTO.gpsStatus = in_gpsStatus;
	}

	public String getWifiStatus() {
		
		// Wi-Fi ages out against the same gpsTimeOut as GPS.
		if (getLastWifiAcquire() > GTConstants.gpsTimeOut) {			
			wifiStatus = "V";
		}				

		return wifiStatus;
	}

	public void setWifiStatus(String in_wifiStatus) {
		
		LocationInfoDTO.wifiStatus = in_wifiStatus;
	}
	
	public static boolean getGpsFix() {
		return (getLastAcquire()<GTConstants.gpsTimeOut);
	}
	
	public static boolean getWifiFix() {
		return (getLastWifiAcquire()<GTConstants.gpsTimeOut);
	}	
	
	
	public void setWifiLatitude(double in_latitude) {
		wifilatitude = in_latitude;
		try {
			if (wifilatitude < 0) {
				setWifiLatDirection("S");
			} else {
				setWifiLatDirection("N");
			}
		} catch(Exception lException ) {
		}
	}

	public void setWifiLongitude(double in_longitude) {
		wifilongitude = in_longitude;
		try {
			if (wifilongitude < 0) {
				setWifiLonDirection("W");
			} else {
				setWifiLonDirection("E");
			}
		} catch(Exception lException ) {
		}
	}	
	
	
	public void setWifiAccuracy(float in_wifiAccuracy) {
		wifiAccuracy = in_wifiAccuracy;
	}	
	
	public float getWifiAccuracy() {
		return wifiAccuracy;
	}		
	
	public double getWifiLatitude() {
		return wifilatitude;
	}
	
	public double getWifiLongitude() {
		return wifilongitude;
	}	
	
	public String getWifiLonDirection() {
		return wifiLonDirection;
	}
	
	public void setWifiLatDirection(String in_Direction) {
		wifiLatDirection = in_Direction;
	}	
	
	public String getWifiLatDirection() {
		return wifiLatDirection;
	}
	
	public void setWifiLonDirection(String in_Direction) {
		wifiLonDirection = in_Direction;
	}		


	public double getLatitude() {
		return latitude;
	}	

	public double getLongitude() {
		return longitude;
	}

	public String getLatDirection() {
		return latDirection;
	}

	public void setLatDirection(String in_Direction) {
		latDirection = in_Direction;
	}

	public String getLonDirection() {
		return lonDirection;
	}
	
	public void setLonDirection(String in_Direction) {
		lonDirection = in_Direction;
	}

	public String getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(float in_gpsSpeed) {
		float dispSpeed = 0;
		try {
			if (in_gpsSpeed < 0) {
				// The gpsSpeed string stays as it was; only the average gets the previous display
				// plus 0.1, so a shown "2.5" adds 2.6 to the sum.
				dispSpeed = Float.valueOf(gpsSpeed) +  0.1f; // if < 0 set to small increment of speed to reflect changing speed when stopping
				//results in "silly" speed def changing from 0.0 to 0.1 but better than always reading  0.0 when stopped
			} else {
				// Example: 10 m/s gives 36.0, formatted with Locale.US so that Float.valueOf above
				// can parse it back.
				dispSpeed = in_gpsSpeed * 3.6f; // convert to kph
				gpsSpeed = String.format(Locale.US, "%.1f", dispSpeed);
			}

			sumAverageGpsSpeed += dispSpeed;
			numSpeedMeasurements++;
		} catch(Exception lException ) {
			// A parse failure clears the average and the displayed speed together.
			sumAverageGpsSpeed = 0;
			numSpeedMeasurements = 0;
			gpsSpeed = "0.0";
		}

	}

	
	public String getAverageSpeed() {
		
		if (numSpeedMeasurements > 0 ) { 
			// Readings of 10 and 20 m/s add 36 and 72, and 108 over 2 gives "54.0"; unlike
			// gpsSpeed, this format uses the default locale.
			return String.format("%.1f", sumAverageGpsSpeed/(float)numSpeedMeasurements);
		} else {
			return "0.1";
		}			
	}		
	
	public void resetAverageSpeed() {		
		sumAverageGpsSpeed = 0;
		numSpeedMeasurements = 0;
	}	

	
	public String getGpsHeading() {
		return gpsHeading;
	}

	public void setGpsHeading(float in_gpsHeading) {
		gpsHeading = String.format("%.1f", in_gpsHeading);
	}
	
	public void setLatitude(double in_latitude) {
		latitude = in_latitude;
		try {
			// Zero counts as north; only a strictly negative value gives "S".
			if (latitude < 0) {
				setLatDirection("S");
			} else {
				setLatDirection("N");
			}
		} catch(Exception lException ) {
		}
	}

	public void setLongitude(double in_longitude) {
		longitude = in_longitude;
		try {
			if (longitude < 0) {
				setLonDirection("W");
			} else {
				setLonDirection("E");
			}
		} catch(Exception lException ) {
		}
	} 	
	
	
	// great-circle distance in meters between two points given in degrees
	public double getDistance(double alat, double alon, double lat, double lon) {

		double pi = Math.PI;
		double lat_a_r = (alat * pi / 180);
		double lat_b_r = (lat * pi / 180);
		double lng_d_r = ((alon - lon) * pi / 180);

		double distance = 999999999.99d;

		try {
			// Spherical law of cosines: the cosine of the central angle between the two points.
			distance = Math.sin(lat_a_r) * Math.sin(lat_b_r) + Math.cos(lat_a_r) * Math.cos(lat_b_r) * Math.cos(lng_d_r);

			distance = Math.acos(Math.min(distance, 1));   // rounding may put the cosine of the same point past 1
			// The angle in degrees is multiplied by 60 nautical miles per degree, then by 1.1515
			// statute miles per nautical mile, then by 1609.344 m per mile; points one degree of
			// latitude apart come out near 111,190 m.
			distance = distance * 180 / pi;
			distance = distance * 60 * 1.1515;

			distance = distance * 1609.344d; // meters
		} catch (Exception e) {
		}

		return distance;
	}	
}
