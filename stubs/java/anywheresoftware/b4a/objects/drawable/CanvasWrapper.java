// Stand-in for the B4A runtime's CanvasWrapper; only its nested BitmapWrapper is used: bitmaps loaded from a
// folder/file (see streams.File; a blank file name loads the asset placeholder.png) and written to a stream.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;
import java.io.InputStream;
import java.io.OutputStream;

public class CanvasWrapper {

    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {

        public void Initialize(String dir, String file) throws Exception {
            if (file == null || file.length() == 0) {
                dir = File.getDirAssets();
                file = "placeholder.png";
            }
            try (InputStream in = File.OpenInputStream(dir, file)) {
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b == null)
                    throw new RuntimeException("Error loading bitmap: " + file);
                setObject(b);
            }
        }

        /** Loads and scales to width x height (within it when keepRatio); a size <= 0 keeps the bitmap's size. */
        public void InitializeResize(String dir, String file, int width, int height, boolean keepRatio) throws Exception {
            Initialize(dir, file);
            Bitmap b = getObject();
            if (width <= 0 || height <= 0)
                return;
            if (keepRatio) {
                double scale = Math.min(width / (double) b.getWidth(), height / (double) b.getHeight());
                width = Math.max(1, (int) Math.round(b.getWidth() * scale));
                height = Math.max(1, (int) Math.round(b.getHeight() * scale));
            }
            setObject(Bitmap.createScaledBitmap(b, width, height, true));
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
            getObject().compress(format, quality, out);
        }
    }
}
