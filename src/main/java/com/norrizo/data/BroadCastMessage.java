package com.norrizo.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text message sent with a local broadcast ("format", "restore", "sync_time", "new_pin_code:<pin>", ...)
 *
 */
public class BroadCastMessage implements Parcelable
{
	public String message;

	public BroadCastMessage(String message)
	{
		this.message = message;
	}

	protected BroadCastMessage(Parcel in)
	{
		message = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(message);
	}

	public static final Parcelable.Creator<BroadCastMessage> CREATOR = new Parcelable.Creator<BroadCastMessage>()
	{
		@Override
		public BroadCastMessage createFromParcel(Parcel in)
		{
			return new BroadCastMessage(in);
		}

		@Override
		public BroadCastMessage[] newArray(int size)
		{
			return new BroadCastMessage[size];
		}
	};
}
