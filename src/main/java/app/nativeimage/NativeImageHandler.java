/*
 * Handles Flutter's image method calls by decoding the file named in the "file" argument. The
 * compress and crop calls write a JPEG into the cache directory and answer with a TaskResult map.
 * The properties call reads only the size and the EXIF orientation. Because each output name is
 * the source md5 plus the parameters, the same call on the same file overwrites the same output
 * file.
 */
package app.nativeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import androidx.annotation.NonNull;

import app.digest.FileDigest;
import app.digest.StreamUtil;
import app.result.TaskResult;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * compressImage, getImageProperties and cropImage on Android's Bitmap APIs. The written files are named by the
 * source file's md5 and the call's parameters, in the cache directory.
 */
public class NativeImageHandler implements MethodChannel.MethodCallHandler {
    private final Context context;

    public NativeImageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String file = call.argument("file");
        if ("compressImage".equals(call.method)) {
            // Quality and percentage default to 70. A target size of 0 means "scale by percentage"
            // for that dimension.
            result.success(compress(file, intArg(call, "quality", 70), intArg(call, "percentage", 70),
                    intArg(call, "targetWidth", 0), intArg(call, "targetHeight", 0)).toMap());
        } else if ("cropImage".equals(call.method)) {
            result.success(crop(file, intArg(call, "originX", 0), intArg(call, "originY", 0),
                    intArg(call, "width", 0), intArg(call, "height", 0)).toMap());
        } else if ("getImageProperties".equals(call.method)) {
            // inJustDecodeBounds reads only the header, so the pixels are never loaded just to
            // learn the size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            // outWidth stays -1 when the file can't be decoded, which is reported as a channel
            // error rather than a TaskResult.
            if (options.outWidth <= 0) {
                result.error("error", "cannot decode " + file, null);
                return;
            }
            Map<String, Object> properties = new HashMap<>();
            properties.put("width", options.outWidth);
            properties.put("height", options.outHeight);
            properties.put("orientation", orientation(file));
            result.success(properties);
        } else {
            result.notImplemented();
        }
    }

    private TaskResult compress(String file, int quality, int percentage, int targetWidth, int targetHeight) {
        Bitmap source = BitmapFactory.decodeFile(file);
        if (source == null) {
            return new TaskResult(false, null, "cannot decode " + file);
        }
        // Each dimension is chosen on its own. For example, a 1000x800 source at 70% with only
        // targetWidth 500 becomes 500x560.
        int width = targetWidth > 0 ? targetWidth : source.getWidth() * percentage / 100;
        int height = targetHeight > 0 ? targetHeight : source.getHeight() * percentage / 100;
        // Small sources or a percentage of 0 can round down to zero, and createScaledBitmap would
        // reject that size.
        if (width <= 0 || height <= 0) {
            return new TaskResult(false, null, "empty target size " + width + "x" + height);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        return write(file, "compress_" + quality + "_" + width + "x" + height, scaled, quality);
    }

    private TaskResult crop(String file, int originX, int originY, int width, int height) {
        Bitmap source = BitmapFactory.decodeFile(file);
        if (source == null) {
            return new TaskResult(false, null, "cannot decode " + file);
        }
        try {
            // createBitmap throws IllegalArgumentException when the rectangle leaves the source or
            // has no area. That case comes back as a failed result with its message.
            Bitmap cropped = Bitmap.createBitmap(source, originX, originY, width, height);
            return write(file, "crop_" + originX + "_" + originY + "_" + width + "x" + height, cropped, 100);
        } catch (IllegalArgumentException e) {
            return new TaskResult(false, null, e.getMessage());
        }
    }

    private TaskResult write(String file, String suffix, Bitmap bitmap, int quality) {
        // The name comes from the source file's content, not its path, so identical files share
        // outputs.
        String md5 = FileDigest.toHex(FileDigest.computeMd5(new File(file)));
        File out = new File(context.getCacheDir(), md5 + "_" + suffix + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return new TaskResult(true, out.getAbsolutePath(), null);
        } catch (IOException e) {
            return new TaskResult(false, null, e.getMessage());
        } finally {
            StreamUtil.close(stream);
        }
    }

    private static int orientation(String file) {
        try {
            // Returns ORIENTATION_UNDEFINED both when the tag is absent and when the EXIF can't be
            // read.
            return new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    private static int intArg(MethodCall call, String key, int fallback) {
        // Read as Number because the Flutter codec may deliver a Dart int as either Integer or
        // Long.
        Number value = call.argument(key);
        return value == null ? fallback : value.intValue();
    }
}
