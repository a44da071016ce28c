/*
 * For one restore, identified by restoreId, holds four groups of files and the visibility each
 * group's view should have, as an observable data-binding model that can go through a Parcel. All
 * four visibilities start at View.INVISIBLE, and setFiles recomputes them together whenever it
 * replaces the file arrays. Each visibility setter notifies its own property id. The file arrays
 * have no individual setters and send no notification of their own.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.File;

import jp.co.milarix.common.ArrayUtils;

public final class OnMemoryGalapagosRestoreInfo extends BaseObservable implements Parcelable {

	private final int restoreId;
	
	private File[] contentFiles;
	private File[] photoFiles;
	private File[] videoFiles;
	private File[] docFiles;
	
	private int contentVisibility;
	private int photoVisibility;
	private int videoVisibility;
	private int docVisibility;
	
	/**
	 * Starts with no file arrays and every group invisible, so setFiles must be called before any
	 * group can become visible.
	 */
	public OnMemoryGalapagosRestoreInfo(int restoreId) {
        this.restoreId = restoreId;
        this.contentFiles = null;
        this.photoFiles = null;
        this.videoFiles = null;
        this.docFiles = null;
        this.contentVisibility = View.INVISIBLE;
        this.photoVisibility = View.INVISIBLE;
        this.videoVisibility = View.INVISIBLE;
        this.docVisibility = View.INVISIBLE;
    }
	
	public int getRestoreId() {
        return restoreId;
    }

    /**
     * Replaces all four arrays at once, keeping them by reference. Each group becomes View.VISIBLE
     * when ArrayUtils.isEmptyArray reports its array as non-empty, and View.INVISIBLE otherwise.
     * For example, three photo files and an empty video array show photos and hide videos. All
     * four visibility setters fire even when a value does not change.
     */
    public void setFiles(File[] contentFiles, File[] photoFiles, File[] videoFiles, File[] docFiles) {
        this.contentFiles = contentFiles;
        this.photoFiles = photoFiles;
        this.videoFiles = videoFiles;
        this.docFiles = docFiles;
        setContentVisibility(ArrayUtils.isEmptyArray(contentFiles) ? View.INVISIBLE : View.VISIBLE);
        setPhotoVisibility(ArrayUtils.isEmptyArray(photoFiles) ? View.INVISIBLE : View.VISIBLE);
        setVideoVisibility(ArrayUtils.isEmptyArray(videoFiles) ? View.INVISIBLE : View.VISIBLE);
        setDocVisibility(ArrayUtils.isEmptyArray(docFiles) ? View.INVISIBLE : View.VISIBLE);
    }
    
    public File[] getContentFiles() {
        return contentFiles;
    }

    public File[] getPhotoFiles() {
        return photoFiles;
    }

    public File[] getVideoFiles() {
        return videoFiles;
    }

    public File[] getDocFiles() {
        return docFiles;
    }

    public int getContentVisibility() {
        return contentVisibility;
    }

    /**
     * Accepts any int, not only View constants. The next setFiles call overwrites a value set
     * here.
     */
    public void setContentVisibility(int contentVisibility) {
        this.contentVisibility = contentVisibility;
        notifyPropertyChanged(22);
    }

    public int getPhotoVisibility() {
        return photoVisibility;
    }

    public void setPhotoVisibility(int photoVisibility) {
        this.photoVisibility = photoVisibility;
        notifyPropertyChanged(17);
    }

    public int getVideoVisibility() {
        return videoVisibility;
    }

    public void setVideoVisibility(int videoVisibility) {
        this.videoVisibility = videoVisibility;
        notifyPropertyChanged(16);
    }

    public int getDocVisibility() {
        return docVisibility;
    }

    public void setDocVisibility(int docVisibility) {
        this.docVisibility = docVisibility;
        notifyPropertyChanged(57);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor mirrors the order of these nine values. The file arrays go
        // through writeSerializable, which works because File is Serializable, and a null array
        // comes back as null.
        dest.writeInt(restoreId);
        dest.writeSerializable(contentFiles);
        dest.writeSerializable(photoFiles);
        dest.writeSerializable(videoFiles);
        dest.writeSerializable(docFiles);
        dest.writeInt(contentVisibility);
        dest.writeInt(photoVisibility);
        dest.writeInt(videoVisibility);
        dest.writeInt(docVisibility);
    }
    
    /**
     * Visibilities are read back as stored, not recomputed from the arrays, and no notifications
     * fire.
     */
    private OnMemoryGalapagosRestoreInfo(Parcel parcel) {
        restoreId = parcel.readInt();
        contentFiles = (File[]) parcel.readSerializable();
        photoFiles = (File[]) parcel.readSerializable();
        videoFiles = (File[]) parcel.readSerializable();
        docFiles = (File[]) parcel.readSerializable();
        contentVisibility = parcel.readInt();
        photoVisibility = parcel.readInt();
        videoVisibility = parcel.readInt();
        docVisibility = parcel.readInt();
    }
    
    /**
     * Android looks this up by name when it unparcels this type.
     */
    public static final Creator<OnMemoryGalapagosRestoreInfo> CREATOR = new Creator<OnMemoryGalapagosRestoreInfo>() {

        @Override
        public OnMemoryGalapagosRestoreInfo createFromParcel(Parcel source) {
            return new OnMemoryGalapagosRestoreInfo(source);
        }

        @Override
        public OnMemoryGalapagosRestoreInfo[] newArray(int size) {
            return new OnMemoryGalapagosRestoreInfo[size];
        }
    };
}
