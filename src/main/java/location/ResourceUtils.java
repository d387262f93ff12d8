/*
 * Looks up a string resource by name in the app's own package and returns its text. It returns
 * null when resources or the package name are missing, when getIdentifier finds no such string and
 * returns 0, or when the lookup throws NotFoundException.
 */
package location;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class ResourceUtils {
  public static String getStringResource(Context context, String index) {
    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    if (resources != null && !TextUtils.isEmpty(packageName)) {
      int identifier = resources.getIdentifier(index, "string", packageName);
      if (identifier != 0) {
        try {
          return resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
          //    do nothing
        }
      }
    }
    return null;
  }
}
