// Stand-in for the B4A runtime's File object: folders (assets, internal), reading, writing and copying files.
// The assets folder is the marker "AssetsDir" (read through the AssetManager, names lower-cased) and "ContentDir"
// means the file name is a content Uri string read through the ContentResolver.
package anywheresoftware.b4a.objects.streams;

import android.net.Uri;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class File {
    private static final String ASSETS = "AssetsDir";
    private static final String CONTENT = "ContentDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    /** Opens a file of any of the folders above. */
    public static InputStream OpenInputStream(String dir, String file) throws Exception {
        if (ASSETS.equals(dir))
            return BA.applicationContext.getAssets().open(file.toLowerCase(BA.cul));
        if (CONTENT.equals(dir))
            return BA.applicationContext.getContentResolver().openInputStream(Uri.parse(file));
        return new FileInputStream(new java.io.File(dir, file));
    }

    public static String ReadString(String dir, String file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Copy2(OpenInputStream(dir, file), out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static OutputStreamWrapper OpenOutput(String dir, String file, boolean append) throws Exception {
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(new java.io.File(dir, file), append));
        return w;
    }

    /** Copies all of the input to the output and closes the input. */
    public static void Copy2(InputStream in, OutputStream out) throws Exception {
        try (in) {
            in.transferTo(out);
        }
    }

    public static boolean Exists(String dir, String file) {
        if (ASSETS.equals(dir) || CONTENT.equals(dir)) {
            try (InputStream in = OpenInputStream(dir, file)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return new java.io.File(dir, file).exists();
    }

    public static boolean Delete(String dir, String file) {
        return new java.io.File(dir, file).delete();
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws Exception {
            getObject().close();
        }
    }
}
