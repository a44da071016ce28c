/*
 * Immutable latitude and longitude with an optional accuracy. The public constructors decide
 * whether accuracy is known, and the private one stores that flag with the value.
 */
package com.quatefen.dprofiler.location.cell;

import java.util.Locale;

/**
 * 位置情報の表現
 * 
 */
public final class GeoFix
{
    public final Double latitude;
    public final Double longitude;
    public final Boolean hasAccuracy;
    private final Float accuracy;
    
    private GeoFix(final double latitude, final double longitude,
            final boolean hasAccuacy, final float accuracy)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasAccuracy = hasAccuacy;
        this.accuracy = accuracy;
    }
    

    public GeoFix(final double latitude, final double longitude)
    {
        this(latitude, longitude, false, 0.0f);
    }
    
    public GeoFix(final double latitude, final double longitude,
            final float accuracy)
    {
        this(latitude, longitude, true, accuracy);
    }
    
    /**
     * @return the accuracy
     */
    public final float getAccuracy()
    {
        // An unknown accuracy reads as 0, so check hasAccuracy to tell it apart from a stored 0.
        return this.hasAccuracy ? this.accuracy : 0.0f;
    }
    
    @Override
    public final String toString()
    {
        final StringBuilder result = new StringBuilder();
        result.append("Location[");
        // The US locale keeps a dot as the decimal separator. For example, 35.5 and 139.25 with
        // accuracy 12.6 print as Location[ 35.500000,139.250000 acc=13].
        result.append(String.format(Locale.US, " %.6f,%.6f", latitude, longitude));
        if (hasAccuracy)
        {
            result.append(String.format(Locale.US, " acc=%.0f", getAccuracy()));
        }
        else
        {
            result.append(" acc=???");
        }
        return result.append(']').toString();
    }
}
