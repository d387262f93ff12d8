/*
 * Chooses which converter fills a chat entity's content, based on a numeric content type. One
 * factory instance is shared through a nested holder class.
 */
package app.flutter.content;

public class ContentConverterFactory {

    public static ContentConverterFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, which happens at the
     * first getInstance call or the first direct field access.
     */
    public static class InstanceHolder {
        public static final ContentConverterFactory INSTANCE = new ContentConverterFactory();

        public static ContentConverterFactory getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns a new converter on each call: 1 gives text, 2 image, 3 voice and 35 at-mention. Any
     * other value, such as 4, falls back to the default converter.
     */
    public ContentConverter getConverter(int contentType) {
        if (contentType == 1) {
            return new TextContentConverter();
        } else if (contentType == 2) {
            return new ImageContentConverter();
        } else if (contentType == 3) {
            return new VoiceContentConverter();
        } else if (contentType == 35)
            return new AtContentConverter();
        else {
            return new DefaultContentConverter();
        }
    }

}
