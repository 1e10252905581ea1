/*
 * Parcelable row of total, id, sumnut and title, so instances can be put into an Intent or Bundle.
 * writeToParcel and CREATOR form a matched pair that serialises and rebuilds the four fields in
 * one fixed sequence.
 */
package com.daltedor.info;

import android.os.Parcel;
import android.os.Parcelable;

public class SerializableList implements Parcelable {

	public String total;
	public int id;
	public String sumnut;
	public String title;

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes total, then id, then sumnut, then title. A new field must go at the same position
		// here and in createFromParcel, or later values land in the wrong fields. Null Strings
		// survive as null.
		out.writeString(total);
		out.writeInt(id);
		out.writeString(sumnut);
		out.writeString(title);
	}
	/**
	 * Android finds CREATOR by this exact static name when it rebuilds instances. newArray backs
	 * reads of typed arrays.
	 */
	public static final Creator<SerializableList> CREATOR = new Creator<SerializableList>() {
		@Override
		public SerializableList[] newArray(int size) {
			return new SerializableList[size];
		}

		@Override
		public SerializableList createFromParcel(Parcel in) {
			// 读取顺序须与writeToParcel的写入顺序一致
			SerializableList row = new SerializableList();
			row.total = in.readString();
			row.id = in.readInt();
			row.sumnut = in.readString();
			row.title = in.readString();
			return row;
		}
	};
}
