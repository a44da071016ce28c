package com.quatefen.dprofiler.database.remote;

import android.location.Location;

/**
 * 位置情報の受け取り.
 */
public interface LocationDataCallback {

    /**
     * 位置情報を1件受け取ります。
     *
     * @return 以降の受け取りを終えるとき true
     */
    boolean onResult(Location location);
}
