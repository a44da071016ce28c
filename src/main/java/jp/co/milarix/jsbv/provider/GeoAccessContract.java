/*
 * Names the geo content provider's authority, the columns its query returns and the Uri to query.
 * It holds only constants and cannot be instantiated.
 */
package jp.co.milarix.jsbv.provider;

import android.net.Uri;

public final class GeoAccessContract {

    public static final String AUTHORITY = "jp.co.milarix.jsbv.geo.provider.geoaccessprovider";
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private GeoAccessContract() {
    }

    public static final class GetGeoDb {
        public static final String COLUMN_LAT               = "lat";
        public static final String COLUMN_LON               = "lon";
        public static final String COLUMN_ACQUISITION       = "acquisition";
        public static final String COLUMN_PHOTO_ID          = "photo_id";

        /**
         * The authority Uri with the path getgeodb/v1 appended.
         */
        private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "getgeodb/v1");
        private GetGeoDb() {
        }
        public static Uri getContentUri() {
            return CONTENT_URI;
        }
    }
}
