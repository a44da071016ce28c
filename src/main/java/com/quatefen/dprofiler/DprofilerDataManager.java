/*
 * Contract for querying stored profile data: location history delivered through a callback, and
 * analysis results such as home and office, life spheres, visit trends, stay points, transport,
 * visited POIs, station use and usual trains, each with its own result type. Several queries come
 * both without bounds and limited by a from and to time.
 */
package com.quatefen.dprofiler;

import android.os.Handler;

import com.quatefen.dprofiler.database.remote.LocationDataCallback;
import com.quatefen.dprofiler.sensepf.HomeOfficeResult;
import com.quatefen.dprofiler.sensepf.LifeSphereResult;
import com.quatefen.dprofiler.sensepf.StayPointsResult;
import com.quatefen.dprofiler.sensepf.TransportationResult;
import com.quatefen.dprofiler.sensepf.UsedStationResult;
import com.quatefen.dprofiler.sensepf.UsualUsedTrainResult;
import com.quatefen.dprofiler.sensepf.VisitTrendResult;
import com.quatefen.dprofiler.sensepf.VisitedPOIResult;

/**
 * プロファイルデータの取得.
 */
public interface DprofilerDataManager {

    public void queryLocationData(long fromDatetime, long toDatetime, LocationDataCallback callback);

    /**
     * Same query as queryLocationData with a Handler supplied as well; which thread delivers the
     * callback is left to the implementation.
     */
    public void queryLocationDataAsync(long fromDatetime, long toDatetime, LocationDataCallback callback, Handler handler);

    public HomeOfficeResult fetchHomeOffice();

    public LifeSphereResult fetchLifeSpheres();

    public VisitTrendResult fetchVisitTrend();

    public StayPointsResult fetchStayPoints();

    public StayPointsResult fetchStayPoints(long fromDatetime, long toDatetime);

    public TransportationResult fetchTransp(long fromDatetime, long toDatetime);

    public VisitedPOIResult fetchVisitedPois();

    public VisitedPOIResult fetchVisitedPois(long fromDatetime, long toDatetime);

    public UsedStationResult fetchUsedStation(int stationId);

    public UsualUsedTrainResult fetchUsualUsedTrain(double latitude, double longitude, int minimumUsageDays, double addDistanceMeters);
}
