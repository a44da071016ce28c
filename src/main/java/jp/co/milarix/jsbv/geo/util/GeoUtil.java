/*
 * Converts latitude/longitude to Web Mercator tile indices and tiles back to centre coordinates,
 * measures great-circle distances, trims an address to its prefecture name, and formats, parses or
 * shifts dates. Every method is static and keeps no state. getDistanceTile combines the
 * tile-centre helpers with the distance formula.
 */
package jp.co.milarix.jsbv.geo.util;

import android.location.Location;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoUtil {

    private static final String TAG = GeoUtil.class.getSimpleName();

	public static int coordinateTileX(Location location, int zoom) {
		return calculateTileX(location.getLongitude(), zoom);
	}

	/**
	 * Spreads longitude linearly over 2^zoom tiles of 256 pixels. At zoom 1, longitude 0 gives lc
	 * 256 and tile 1, and -180 gives tile 0. Exactly 180 gives 2^zoom.
	 */
	public static int calculateTileX(double longitude, int zoom) {
		double lc = 256 * Math.pow(2,zoom)* (1 + longitude/180) / 2;
		return (int) Math.floor(lc / 256);
	}

	public static int coordinateTileY(Location location, int zoom) {
		return calculateTileY((float)location.getLatitude(), zoom);
	}

	/**
	 * Web Mercator row counted from the north, where ln((1+sin)/(1-sin))/2 is the Mercator y.
	 * Latitude 0 gives ttran 128·2^zoom, so the row is 2^(zoom-1). At ±90 the log is infinite.
	 */
	public static int calculateTileY(double latitude, int zoom) {
		final double PI = Math.PI;
		double tany = Math.sin(PI * latitude / 180);
		double ttran = 256 * Math.pow(2, zoom) *
			(PI - Math.log( (1 + tany) / (1 - tany) ) / 2) / (2 * PI);
		return (int) Math.floor(ttran / 256);
	}

	/**
	 * Tile centre as the mean of its edges. At zoom 1, tile y 0 spans about 85.05 to 0 degrees, so
	 * getLat gives about 42.5. Tile x 0 spans -180 to 0, so getLng gives -90.
	 */
	public static double getLat(int y, int z){
	    return (getNorthLat(y, z)+getSouthLat(y, z))/2;
	}

	public static double getLng(int x, int z){
	    return (getWestLng(x, z)+getEastLng(x, z))/2;
	}

	/**
	 * The exp ratio is tanh(n), and asin(tanh(n)) turns the projected edge back into degrees of
	 * latitude. y+1 in getSouthLat gives the next tile's top edge.
	 */
	private static double getNorthLat(int y, int z){
	    double n =  Math.PI - ((Math.PI*2*y)/(Math.pow(2, z)));
	    return (180/Math.PI)*Math.asin((Math.exp(n)-Math.exp(-n))/(Math.exp(n)+Math.exp(-n)));
	}

	private static double getSouthLat(int y, int z){
        double n =  Math.PI - ((Math.PI*2*(y+1))/(Math.pow(2, z)));
        return (180/Math.PI)*Math.asin((Math.exp(n)-Math.exp(-n))/(Math.exp(n)+Math.exp(-n)));
    }

	private static double getWestLng(int x, int z){
	    return (360*x)/(Math.pow(2, z)) - 180;
	}

    private static double getEastLng(int x, int z){
        return (360*(x+1))/(Math.pow(2, z)) - 180;
    }

    /**
     * Returns statute miles unless unit is 'K' (kilometres) or 'N' (nautical miles); any other
     * char keeps miles. Two equator points 1 degree apart give 60 × 1.1515 = 69.09 miles, or about
     * 111.19 km.
     */
    public static double getDistance( double lat1, double lng1, double lat2, double lng2, char unit ){
        double theta = lng1 - lng2;
        // Spherical law of cosines. Identical points can round the acos argument just above 1, where
        // acos gives NaN, so it is held at 1.
        double dist = Math.acos(Math.min(1, Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))));

        dist = rad2deg( dist );
        dist = dist * 60 * 1.1515;

        if( unit == 'K' ) {dist = dist * 1.609344; }
        else if( unit == 'N' ){ dist = dist * 0.8684; }
        return (dist);
    }

    /**
     * Distance from the centre of tile (x, y) at fixed zoom 14 to a point; the arguments take y
     * before x.
     */
    public static double getDistanceTile( int y, int x,double lat1, double lng1, char unit ){
    	
    	double latT = GeoUtil.getLat(y, 14);
    	double lngT = GeoUtil.getLng(x, 14);
        double theta = lngT - lng1;
        double dist = Math.acos(Math.min(1, Math.sin(deg2rad(latT)) * Math.sin(deg2rad(lat1)) + Math.cos(deg2rad(latT)) * Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(theta))));

        dist = rad2deg( dist );
        dist = dist * 60 * 1.1515;

        if( unit == 'K' ) {dist = dist * 1.609344; }
        else if( unit == 'N' ){ dist = dist * 0.8684; }
        return (dist);
    }
    public static double deg2rad(double deg){ return (deg * Math.PI / 180.0); }
    private static double rad2deg(double rad) { return (rad * 180.0 / Math.PI); }

	public static String matcherPrefecture(String address){
		// Cuts at the first 都, 府 or 県, passing over the 都 of a leading 京都, and leaves the address
		// unchanged if none occurs. "大阪府大阪市" becomes "大阪", "京都府京都市" "京都".
		Pattern pattern = Pattern.compile("(?<!^京)都|府|県");
		Matcher matcher = pattern.matcher(address);
		if (matcher.find()) {
            address = address.substring(0, matcher.start());
        }
		return address;
	}

	/**
	 * The time part of the pattern is 19 characters, so index 22 falls after the sign and two hour
	 * digits of the zone text, turning +hhmm into +hh:mm. Output shorter than 22 characters
	 * throws.
	 */
	public static String formatIso08601Date(Date date){
		String val = (String) DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", date);
		val = val.substring(0, 22) + ":" + val.substring(22);
		return val;
	}

    /**
     * Returns null instead of throwing on any failure, including null or unparsable input.
     */
    public static Date parseIso08601Date(String strDate) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Date ret = null;
        try {
            ret = sdf.parse(strDate);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    public static String formatYYYYMMDD(Date date){
        return (String) DateFormat.format("yyyyMMdd", date);
    }

    public static String formatHHMMSS(Date date){
        return new SimpleDateFormat("HHmmss", Locale.US).format(date);
    }

    /**
     * Adds day calendar days in the default time zone, rolling over months and years; a negative
     * day goes back.
     */
    public static Date calcDate(Date date,int day){
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	cal.add(Calendar.DATE, day);
    	return cal.getTime();
    }
}
