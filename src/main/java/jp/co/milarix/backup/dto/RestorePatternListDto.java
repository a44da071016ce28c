/*
 * Wraps a list of RestorePatternDto so the whole list can be passed as one Parcelable.
 */
package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RestorePatternListDto implements Parcelable {

	public List<RestorePatternDto> patterns;

	public RestorePatternListDto() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Pairs with createTypedArrayList in the Parcel constructor, which rebuilds each element
		// through RestorePatternDto.CREATOR, so the list must hold RestorePatternDto instances
		// written in element order.
		dest.writeTypedList(patterns);
	}

	private RestorePatternListDto(Parcel in) {
		// Builds a new ArrayList from the parcel; it is not the instance that was written.
		this.patterns = in.createTypedArrayList(RestorePatternDto.CREATOR);
	}

	public static final Parcelable.Creator<RestorePatternListDto> CREATOR = new Parcelable.Creator<RestorePatternListDto>() {
		@Override
		public RestorePatternListDto createFromParcel(Parcel source) {
			return new RestorePatternListDto(source);
		}

		@Override
		public RestorePatternListDto[] newArray(int size) {
			return new RestorePatternListDto[size];
		}
	};
}
