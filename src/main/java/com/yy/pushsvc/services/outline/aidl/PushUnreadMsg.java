package com.yy.pushsvc.services.outline.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PushUnreadMsg implements Parcelable {
  public String type;
  public String jsonString;

  public PushUnreadMsg(String type, String jsonString) {
    this.type = type;
    this.jsonString = jsonString;
  }

  public PushUnreadMsg(Parcel in) {
    type = in.readString();
    jsonString = in.readString();
  }

  public static final Creator<PushUnreadMsg> CREATOR = new Creator<PushUnreadMsg>() {
    @Override
    public PushUnreadMsg createFromParcel(Parcel in) {
      return new PushUnreadMsg(in);
    }

    @Override
    public PushUnreadMsg[] newArray(int size) {
      return new PushUnreadMsg[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    dest.writeString(jsonString);
  }

  public void readFromParcel(Parcel in) {
    type = in.readString();
    jsonString = in.readString();
  }

  @Override
  public String toString() {
    return "PushUnreadMsg{" +
        "type='" + type + '\'' +
        ", jsonString='" + jsonString + '\'' +
        '}';
  }
}
