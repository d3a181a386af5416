// Stand-in for the root-detection library wrapper: the same kinds of checks done in plain Java
// (su/busybox binaries in the usual paths, test-keys build, dangerous system properties, system
// paths mounted read-write, installed packages whose names mark root tools).
package com.pendrush.rootbeer.wrap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import anywheresoftware.b4a.BA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class RootBeerWrap {
    private static final String[] BIN_PATHS = {"/data/local/", "/data/local/bin/", "/data/local/xbin/",
            "/sbin/", "/su/bin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/",
            "/system/sd/xbin/", "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/"};
    private static final String[] SYSTEM_PATHS = {"/system", "/system/bin", "/system/sbin", "/system/xbin",
            "/vendor/bin", "/sbin", "/etc"};
    private static final String[] MANAGEMENT_WORDS = {"superuser", "rootmanager", "root.manager"};
    private static final String[] DANGEROUS_WORDS = {"patcher", "gamehack", "cheat"};
    private static final String[] CLOAKING_WORDS = {"rootcloak", "hideroot", "roothide", "cloak"};
    private Context context;

    public void Initialize(BA ba) {
        context = ba.context != null ? ba.context : BA.applicationContext;
    }

    public boolean IsRooted() {
        return DetectRootManagementApps() || DetectPotentiallyDangerousApps() || CheckForSuBinary()
                || CheckForDangerousProps() || CheckForRWPaths() || DetectTestKeys() || CheckSuExists()
                || CheckForRootNative() || CheckForMagiskBinary();
    }

    public boolean CheckForSuBinary() {
        return binaryExists("su");
    }

    public boolean CheckForBusyBoxBinary() {
        return binaryExists("busybox");
    }

    public boolean CheckForMagiskBinary() {
        return binaryExists("magisk");
    }

    /** There is no native library here; the native check looks for su the same way, via the file system. */
    public boolean CheckForRootNative() {
        return binaryExists("su");
    }

    /** Asks the device's own which for su (a host without the Android tool answers no). */
    public boolean CheckSuExists() {
        // RootBeer runs which through the PATH, and any output line counts as found. Here only
        // /system/xbin/which is tried, an empty first line counts as not found, and a missing or
        // non-executable tool gives false.
        String line = firstLine("/system/xbin/which", "su");
        return line != null && !line.isEmpty();
    }

    public boolean DetectTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public boolean CheckForDangerousProps() {
        // Without an executable /system/bin/getprop, prop falls back to the Java system
        // properties, which RootBeer never consults. There these keys are normally unset, so this
        // check reports false.
        return "1".equals(prop("ro.debuggable")) || "0".equals(prop("ro.secure"));
    }

    public boolean IsSelinuxFlagInEnabled() {
        return "1".equals(prop("ro.build.selinux"));
    }

    public boolean CheckForRWPaths() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/mounts"))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split(" ");
                if (f.length < 4) {
                    continue;
                }
                for (String path : SYSTEM_PATHS) {
                    if (f[1].equals(path) && ("," + f[3] + ",").contains(",rw,")) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // no mount table readable: nothing to report
        }
        return false;
    }

    public boolean DetectRootManagementApps() {
        return packageNamed(MANAGEMENT_WORDS);
    }

    public boolean DetectPotentiallyDangerousApps() {
        return packageNamed(DANGEROUS_WORDS);
    }

    public boolean DetectRootCloakingApps() {
        return packageNamed(CLOAKING_WORDS);
    }

    private static boolean binaryExists(String name) {
        for (String dir : BIN_PATHS) {
            if (new File(dir, name).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any installed package whose lower-cased name contains one of the words matches, e.g. a name
     * containing "cheat". RootBeer instead looks up a fixed list of known package names, so the
     * two can disagree either way. With no context the answer is always false.
     */
    private boolean packageNamed(String[] words) {
        if (context == null) {
            return false;
        }
        for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
            String name = p.packageName.toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (name.contains(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A system property through the device's getprop, else from the Java system properties. */
    private static String prop(String name) {
        String v = firstLine("/system/bin/getprop", name);
        return v != null ? v.trim() : System.getProperty(name, "");
    }

    private static String firstLine(String... command) {
        if (!new File(command[0]).canExecute()) {
            return null;
        }
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                return r.readLine();
            } finally {
                p.destroy();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
