/*
 * Rebuilds a MyLocationStyle from a parcel in a fixed order: an icon, two floats, two ints, a
 * float, an int, a long and a one-element boolean array. Each value is handed to a setter as soon
 * as it is read.
 */
package app.map.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.MyLocationStyle;

public class MyLocationStyleCreator implements Parcelable.Creator<MyLocationStyle> {
   @Override
   public MyLocationStyle createFromParcel(Parcel source) {
      MyLocationStyle style = new MyLocationStyle();
      BitmapDescriptor icon = (BitmapDescriptor)source.readParcelable(BitmapDescriptor.class.getClassLoader());
      style.a(icon);
      // Arguments are read left to right, so the first float in the stream becomes the first
      // argument.
      style.a(source.readFloat(), source.readFloat());
      style.b(source.readInt());
      style.c(source.readInt());
      style.a(source.readFloat());
      style.a(source.readInt());
      style.c(source.readLong());
      boolean[] flags = new boolean[1];
      source.readBooleanArray(flags);
      style.a(flags[0]);
      return style;
   }

   @Override
   public MyLocationStyle[] newArray(int size) {
      return new MyLocationStyle[size];
   }
}
