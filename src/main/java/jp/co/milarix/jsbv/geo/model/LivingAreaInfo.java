/*
 * A Parcelable value object for one map tile at a zoom level, with a date in two forms (a string
 * and an int) and a count. It can cross component boundaries through its CREATOR, and it can be
 * exported as a CSV row. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order. toString and the CSV arrays leave out count, while toStringCnt leaves out the
 * date fields.
 */
package jp.co.milarix.jsbv.geo.model;

import android.os.Parcel;
import android.os.Parcelable;

/****
 * 生活エリア情報共通クラス
 * 
 */
public class LivingAreaInfo implements Parcelable {
	/**
	 * Tile coordinates; the zoom_level field says which tile grid they belong to.
	 */
	private int tileX;
	private int tileY;
	private int zoom_level;
	private String date;
	private int yyyymmdd;
	private int count;

	/** Paecelerの作成 */
	public static final Parcelable.Creator<LivingAreaInfo> CREATOR = new Parcelable.Creator<LivingAreaInfo>() {

		@Override
		public LivingAreaInfo createFromParcel(Parcel source) {
			return new LivingAreaInfo(source);
		}

		@Override
		public LivingAreaInfo[] newArray(int size) {
			return new LivingAreaInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly. Adding
		// or moving a field in only one of the two would shift every value read after it.
		dest.writeInt(tileX);
		dest.writeInt(tileY);
		dest.writeInt(zoom_level);
		dest.writeString(date);
		dest.writeInt(yyyymmdd);
		dest.writeInt(count);
	}

	/**
	 * Reads the fields back in the same order writeToParcel wrote them. A null date written as a
	 * string comes back as null.
	 */
	private LivingAreaInfo(Parcel source) {
		tileX = source.readInt();
		tileY = source.readInt();
		zoom_level = source.readInt();
		date = source.readString();
		yyyymmdd = source.readInt();
		count = source.readInt();
	}

	public LivingAreaInfo(int tileX, int tileY, int zoom_level, String date, int yyyymmdd, int count) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom_level = zoom_level;
		this.date = date;
		this.yyyymmdd = yyyymmdd;
		this.count = count;
	}

	/**
	 * The fields stay at their defaults: zero for the ints and null for date.
	 */
	public LivingAreaInfo() {
	}

	/**
	 * @return the tileX
	 */
	public int getTileX() {
		return tileX;
	}

	/**
	 * @param tileX
	 *            the tileX to set
	 */
	public void setTileX(int tileX) {
		this.tileX = tileX;
	}

	/**
	 * @return the tileY
	 */
	public int getTileY() {
		return tileY;
	}

	/**
	 * @param tileY
	 *            the tileY to set
	 */
	public void setTileY(int tileY) {
		this.tileY = tileY;
	}

	/**
	 * @return the zoom_level
	 */
	public int getZoom_level() {
		return zoom_level;
	}

	/**
	 * @param zomm_level
	 *            the zoom_level to set
	 */
	public void setZoom_level(int zomm_level) {
		this.zoom_level = zomm_level;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the yyyymmdd
	 */
	public int getYyyymmdd() {
		return yyyymmdd;
	}

	/**
	 * @param yyyymmdd
	 *            the yyyymmdd to set
	 */
	public void setYyyymmdd(int yyyymmdd) {
		this.yyyymmdd = yyyymmdd;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// The count field is not included here; toStringCnt includes it.
		return new StringBuilder().append("LivingAreaInfo [tileX=").append(tileX).append(", tileY=").append(tileY)
				.append(", zomm_level=").append(zoom_level).append(", date=").append(date).append(", yyyymmdd=")
				.append(yyyymmdd).append("]").toString();
	}

	public String toStringCnt() {
		// Shows the tile and its count but leaves out date and yyyymmdd.
		return new StringBuilder().append("LivingAreaInfo [tileX=").append(tileX).append(", tileY=").append(tileY)
				.append(", zomm_level=").append(zoom_level).append(", count=").append(count).append("]").toString();
	}

	/**
	 * CSVファイル出力用の配列を戻す
	 * 
	 * @return
	 */
	public String[] toStringArray() {

		// Five columns in the same order as toHeaderArray, and count is not exported. If date was
		// never set, the array holds null at index 3.
		return new String[] { String.valueOf(tileX), String.valueOf(tileY), String.valueOf(zoom_level), date,
				String.valueOf(yyyymmdd) };
	}

	/**
	 * CSVファイル出力列名配列を戻す
	 * 
	 * @return
	 */
	public static String[] toHeaderArray() {
		// Each header here sits at the same position as its value in toStringArray, so the two
		// arrays must change together.
		return new String[] { "tile_x", "title_y", "zoom_level", "date", "YYYYMMDD" };
	}

}
