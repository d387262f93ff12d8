// Stand-in for the R class that an Android build generates for the androidx.core AAR (Maven unpacks only the AAR's
// classes.jar, and Debian's framework-res predates the lStar attribute its resources declare): the ColorStateListItem
// styleable that ContextCompat.getColorStateList's inflater reads. The framework attributes keep their ids, sorted as
// aapt sorts a styleable; the library's own alpha and lStar attributes are not among this app's resources (0).
package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 0;
        public static int lStar = 0;

        private attr() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {attr.alpha, attr.lStar, android.R.attr.color, android.R.attr.alpha,
                android.R.attr.lStar};
        public static int ColorStateListItem_alpha = 0;
        public static int ColorStateListItem_lStar = 1;
        public static int ColorStateListItem_android_color = 2;
        public static int ColorStateListItem_android_alpha = 3;
        public static int ColorStateListItem_android_lStar = 4;

        private styleable() {
        }
    }
}
