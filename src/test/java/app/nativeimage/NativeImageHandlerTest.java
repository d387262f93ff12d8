/*
 * Calls the native-image channel on a 64x48 sample PNG and checks each result by decoding the
 * written file with BitmapFactory. getImageProperties answers a map with width and height.
 * compressImage and cropImage answer a map whose filePath names the output file and whose
 * isSuccess flag is false on failure. Each test starts its own Host.
 */
package app.nativeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import example.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeImageHandlerTest {
    private static final String CHANNEL = "flutter_native_image";
    private static final String SAMPLE = "example/calls/sample.png";

    @Test
    public void readsCompressesAndCropsAnImage() {
        Host host = Host.start();
        Map<?, ?> properties = (Map<?, ?>) host.callAndWait(CHANNEL, "getImageProperties", Map.of("file", SAMPLE), 1000).value;
        assertEquals(64, properties.get("width"));
        assertEquals(48, properties.get("height"));

        // A percentage of 50 halves both sides, so 64x48 becomes 32x24; quality does not change
        // the size.
        Map<?, ?> compressed = (Map<?, ?>) host.callAndWait(CHANNEL, "compressImage",
                Map.of("file", SAMPLE, "quality", 80, "percentage", 50), 1000).value;
        Bitmap small = BitmapFactory.decodeFile((String) compressed.get("filePath"));
        assertEquals(32, small.getWidth());
        assertEquals(24, small.getHeight());

        // The crop window from (8,4) with size 32x16 ends at x 40 and y 20, inside 64x48, so the
        // output has exactly the requested size.
        Map<?, ?> cropped = (Map<?, ?>) host.callAndWait(CHANNEL, "cropImage",
                Map.of("file", SAMPLE, "originX", 8, "originY", 4, "width", 32, "height", 16), 1000).value;
        Bitmap part = BitmapFactory.decodeFile((String) cropped.get("filePath"));
        assertEquals(32, part.getWidth());
        assertEquals(16, part.getHeight());
    }

    @Test
    public void targetSizeWinsOverPercentage() {
        Host host = Host.start();
        // With both given, the target size decides: the output is 20x10, not the 32x24 that 50
        // percent would give.
        Map<?, ?> compressed = (Map<?, ?>) host.callAndWait(CHANNEL, "compressImage",
                Map.of("file", SAMPLE, "percentage", 50, "targetWidth", 20, "targetHeight", 10), 1000).value;
        Bitmap small = BitmapFactory.decodeFile((String) compressed.get("filePath"));
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());
    }

    @Test
    public void unreadableFileAndOutOfBoundsCropAreReported() {
        Host host = Host.start();
        // A missing file makes getImageProperties answer with an error result, while compressImage
        // below answers a normal map with isSuccess false.
        assertEquals("error", host.callAndWait(CHANNEL, "getImageProperties", Map.of("file", "example/calls/none/missing.png"), 1000).kind);
        Map<?, ?> missing = (Map<?, ?>) host.callAndWait(CHANNEL, "compressImage", Map.of("file", "example/calls/none/missing.png"), 1000).value;
        assertEquals(false, missing.get("isSuccess"));
        // originX 40 plus width 32 reaches 72, past the 64-pixel width, so the crop fails and no
        // file path is returned.
        Map<?, ?> outside = (Map<?, ?>) host.callAndWait(CHANNEL, "cropImage",
                Map.of("file", SAMPLE, "originX", 40, "originY", 0, "width", 32, "height", 16), 1000).value;
        assertEquals(false, outside.get("isSuccess"));
        assertNull(outside.get("filePath"));
    }
}
