/*
 * Rebuilds a LatLng from a parcel that stores longitude before latitude, reordering the two reads
 * into the constructor's latitude-first arguments.
 */
package app.map.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class LatLngCreator implements Parcelable.Creator<LatLng> {
   @Override
   public LatLng createFromParcel(Parcel source) {
      double longitude = source.readDouble();
      double latitude = source.readDouble();
      return new LatLng(latitude, longitude);
   }

   @Override
   public LatLng[] newArray(int size) {
      return new LatLng[size];
   }
}
