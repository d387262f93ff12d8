/*
 * Rebuilds a BitmapDescriptor from a parcel laid out as a string, a Bitmap parcelable and two
 * ints. The string goes to the constructor together with a null bitmap, and the bitmap and the
 * ints are then stored in fields d, b and c.
 */
package app.map.overlay;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;

public class BitmapDescriptorCreator implements Parcelable.Creator<BitmapDescriptor> {
   @Override
   public BitmapDescriptor createFromParcel(Parcel source) {
      BitmapDescriptor descriptor = new BitmapDescriptor((Bitmap)null, source.readString());
      descriptor.d = source.readParcelable(Bitmap.class.getClassLoader());
      descriptor.b = source.readInt();
      descriptor.c = source.readInt();
      return descriptor;
   }

   @Override
   public BitmapDescriptor[] newArray(int size) {
      return new BitmapDescriptor[size];
   }
}
