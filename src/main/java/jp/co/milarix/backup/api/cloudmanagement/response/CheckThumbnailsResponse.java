/*
 * Bundles a status code with a list of MetaFile entries, both supplied together through the single
 * constructor.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import jp.co.milarix.backup.api.jscloud.MetaFile;

public class CheckThumbnailsResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;
    @Nullable
    private final List<MetaFile> metaFileList;

    public CheckThumbnailsResponse(
            @StatusCode final int statusCode,
            @NonNull final List<MetaFile> metaFileList
    )  {
        // The list reference is stored as given, not copied, so the caller's list and the one
        // returned by getMetaFileList are the same instance.
        this.statusCode = statusCode;
        this.metaFileList = metaFileList;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    @NonNull
    public List<MetaFile> getMetaFileList() {
        return metaFileList;
    }
}
