/*
 * Carries one calendar schedule entry as public mutable fields and moves it across Android
 * component boundaries as a Parcelable. writeToParcel emits the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, consumes them in that same order.
 */
package com.quatefen.dprofiler.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatefen.dprofiler.util.ParcelUtils;

import java.util.ArrayList;

/**
 * スケジュールログ
 */
public class ScheduleLog implements Parcelable {

	/** カレンダーID */
	public String calendarId;
	/** スケジュールID */
	public String scheduleId;
	/** タイトル */
	public String title;
	/** 開始日時 */
	public Long begin;
	/** 終了日時 */
	public Long end;
	/** 場所 */
	public String location;
	/** イベントタイムゾーン */
	public String eventTimezone;
	/** LatLng要求フラグ */
	public Boolean needLatLng;
	/** タグリスト */
	public ArrayList<String> tags;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeNullableString(dest, this.calendarId);
		ParcelUtils.writeNullableString(dest, this.scheduleId);
		ParcelUtils.writeNullableString(dest, this.title);
		ParcelUtils.writeNullableLong(dest, this.begin);
		ParcelUtils.writeNullableLong(dest, this.end);
		ParcelUtils.writeNullableString(dest, this.location);
		ParcelUtils.writeNullableString(dest, this.eventTimezone);
		// A presence int (0 absent, 1 present) comes before the value, so null, false and true
		// stay distinct: false writes 1 then 0, and null writes only 0.
		dest.writeInt(null == this.needLatLng ? 0 : 1);
		if (null != this.needLatLng) {
			dest.writeInt(this.needLatLng ? 1 : 0);
		}
		// The list uses the same flag scheme: a null list writes a single 0, while an empty list
		// writes 1 followed by an empty string list.
		dest.writeInt(null == this.tags ? 0 : 1);
		if (null != this.tags) {
			dest.writeStringList(this.tags);
		}
	}

	public ScheduleLog() {
	}

	private ScheduleLog(Parcel in) {
		this.calendarId = ParcelUtils.readNullableString(in);
		this.scheduleId = ParcelUtils.readNullableString(in);
		this.title = ParcelUtils.readNullableString(in);
		this.begin = ParcelUtils.readNullableLong(in);
		this.end = ParcelUtils.readNullableLong(in);
		this.location = ParcelUtils.readNullableString(in);
		this.eventTimezone = ParcelUtils.readNullableString(in);
		// The && short-circuits, so the value int is read only when the flag is nonzero, matching
		// the write side; the ints 1, 0 give false and a lone 0 gives null.
		this.needLatLng = (null != in && 0 != in.readInt()) ? (0 != in.readInt()) : null;
		this.tags = (null != in && 0 != in.readInt()) ? in.createStringArrayList() : null;
	}

	public static final Parcelable.Creator<ScheduleLog> CREATOR = new Parcelable.Creator<ScheduleLog>() {
		public ScheduleLog createFromParcel(Parcel in) {
			return new ScheduleLog(in);
		}

		public ScheduleLog[] newArray(int size) {
			return new ScheduleLog[size];
		}
	};
}
