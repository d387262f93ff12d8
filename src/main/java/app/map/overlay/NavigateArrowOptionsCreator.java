/*
 * Rebuilds NavigateArrowOptions from a parcel holding a typed LatLng list, a float, two ints, a
 * float, two flag bytes and a string. Most values are read into locals first and then applied in a
 * different order.
 */
package app.map.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NavigateArrowOptions;

import java.util.ArrayList;

public class NavigateArrowOptionsCreator implements Parcelable.Creator<NavigateArrowOptions> {
   @Override
   public NavigateArrowOptions createFromParcel(Parcel source) {
      NavigateArrowOptions options = new NavigateArrowOptions();
      ArrayList points = new ArrayList<>();
      source.readTypedList(points, LatLng.CREATOR);
      float firstFloat = source.readFloat();
      int firstInt = source.readInt();
      int secondInt = source.readInt();
      float secondFloat = source.readFloat();
      // A flag is true only when its byte is exactly 1; any other byte value reads as false.
      boolean firstFlag = source.readByte() == 1;
      boolean secondFlag = source.readByte() == 1;

      options.a(points);
      options.a(firstFloat);
      options.b(firstInt);
      options.a(secondInt);
      options.b(secondFloat);
      options.b(firstFlag);
      // The string is read here, after the two flag bytes, so it stays last in the stream even
      // though it is applied between two setters.
      options.b = source.readString();
      options.a(secondFlag);
      return options;
   }

   @Override
   public NavigateArrowOptions[] newArray(int size) {
      return new NavigateArrowOptions[size];
   }
}
