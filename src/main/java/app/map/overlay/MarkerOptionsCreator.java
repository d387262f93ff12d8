/*
 * Rebuilds MarkerOptions from a parcel by reading values in a fixed sequence and applying each one
 * through a setter. The read order is the parcel layout, so it must match the writer field for
 * field.
 */
package app.map.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MarkerOptionsCreator implements Parcelable.Creator<MarkerOptions> {
   @Override
   public MarkerOptions createFromParcel(Parcel source) {
      MarkerOptions options = new MarkerOptions();
      LatLng position = (LatLng)source.readParcelable(LatLng.class.getClassLoader());
      options.a(position);
      options.b(source.readString());
      options.a(source.readString());
      // Java evaluates arguments left to right, so the first float read becomes the first
      // argument. The same holds for each paired read below.
      options.a(source.readFloat(), source.readFloat());
      options.a(source.readInt(), source.readInt());
      // The eight flags are read as one boolean array whose length must equal the count written,
      // and each element then goes to its own setter.
      boolean[] flags = new boolean[8];
      source.readBooleanArray(flags);
      options.h(flags[0]);
      options.c(flags[1]);
      options.f(flags[2]);
      options.e(flags[3]);
      options.a(flags[4]);
      options.d(flags[5]);
      options.b(flags[6]);
      options.g(flags[7]);
      options.b = source.readString();
      options.b(source.readInt());
      options.a(source.readArrayList(BitmapDescriptor.class.getClassLoader()));
      options.c(source.readFloat());
      options.a(source.readFloat());
      options.a(source.readInt());
      options.b(source.readFloat());
      options.b(source.readInt(), source.readInt());
      // The icon is read last and applied only when non-null, so a null entry does not override
      // whatever was set earlier.
      BitmapDescriptor icon = (BitmapDescriptor)source.readParcelable(BitmapDescriptor.class.getClassLoader());
      if (icon != null) {
         options.a(icon);
      }

      return options;
   }

   @Override
   public MarkerOptions[] newArray(int size) {
      return new MarkerOptions[size];
   }
}
