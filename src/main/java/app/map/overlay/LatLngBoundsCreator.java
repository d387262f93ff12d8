/*
 * Parcels a LatLngBounds. writeToParcel emits an int from bounds.a(), then the southwest and
 * northeast corners, and createFromParcel reads them back in that order into the three-argument
 * constructor.
 */
package app.map.overlay;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class LatLngBoundsCreator implements Parcelable.Creator<LatLngBounds> {
   public static void writeToParcel(LatLngBounds bounds, Parcel dest, int flags) {
      dest.writeInt(bounds.a());
      dest.writeParcelable(bounds.southwest, flags);
      dest.writeParcelable(bounds.northeast, flags);
   }

   @Override
   public LatLngBounds createFromParcel(Parcel source) {
      int versionCode = source.readInt();
      LatLng northeast = null;
      LatLng southwest = null;

      try {
         // A corner that has not been read when the exception hits stays null. A failure on
         // southwest leaves both corners null, a failure on northeast leaves only northeast null,
         // and the bounds are still built either way.
         southwest = (LatLng)source.readParcelable(LatLngBounds.class.getClassLoader());
         northeast = (LatLng)source.readParcelable(LatLngBounds.class.getClassLoader());
      } catch (BadParcelableException e) {
         e.printStackTrace();
      }

      LatLngBounds bounds = new LatLngBounds(versionCode, southwest, northeast);
      return bounds;
   }

   @Override
   public LatLngBounds[] newArray(int size) {
      return new LatLngBounds[size];
   }
}
