package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks for signs that the device is rooted, one check per method, for the CheckRoot log report.
 */
public class RootChecker {

    private static final String[] ROOT_APPS = {"eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.noshufou.android.su", "com.thirdparty.superuser", "com.topjohnwu.magisk"};
    private static final String[] DANGEROUS_APPS = {"com.chelpus.lackypatch", "com.dimonvideo.luckypatcher",
        "com.android.vending.billing.InAppBillingService.COIN", "de.robv.android.xposed.installer"};
    private static final String[] SYSTEM_FOLDERS = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/",
        "/data/local/bin/", "/data/local/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/su/bin/"};
    private static final String[] READ_ONLY_MOUNTS = {"/system", "/system/bin", "/system/sbin", "/system/xbin",
        "/vendor/bin", "/sbin", "/etc"};

    private final Context context;
    private final Set<String> folders = new LinkedHashSet<>();
    private boolean logEnabled;

    public RootChecker(Context context) {
        this.context = context;
    }

    /**
     * Collects the folders to search: the known su folders and those on PATH.
     */
    public void init() {
        for (String folder : SYSTEM_FOLDERS) {
            folders.add(folder);
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String folder : path.split(":")) {
                folders.add(folder.endsWith("/") ? folder : folder + "/");
            }
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean hasRootManagementApps() {
        return hasAnyPackage(ROOT_APPS);
    }

    public boolean hasDangerousApps() {
        return hasAnyPackage(DANGEROUS_APPS);
    }

    /**
     * A release build signed with the public test keys.
     */
    public boolean hasTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public boolean hasBusyBox() {
        return hasBinary("busybox");
    }

    public boolean hasSuBinary() {
        return hasBinary("su");
    }

    /**
     * Asks the shell where su is.
     */
    public boolean hasSecondSuBinary() {
        List<String> lines = run("which", "su");
        return lines != null && !lines.isEmpty();
    }

    /**
     * A system folder mounted read-write.
     */
    public boolean hasRwPaths() {
        List<String> mounts = run("mount");
        if (mounts == null) {
            return false;
        }
        for (String line : mounts) {
            String[] parts = line.split(" ");
            // "dev on /path type fs (options)" or "dev /path fs options"
            String mountPoint = parts.length > 2 && "on".equals(parts[1]) ? parts[2] : parts.length > 1 ? parts[1] : "";
            String options = parts[parts.length - 1].replace("(", "").replace(")", "");
            for (String readOnly : READ_ONLY_MOUNTS) {
                if (mountPoint.equals(readOnly) && ("," + options + ",").contains(",rw,")) {
                    log("rw mount: " + line);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Build properties that open the device to debugging as root.
     */
    public boolean hasDangerousProps() {
        List<String> props = run("getprop");
        if (props == null) {
            return false;
        }
        for (String line : props) {
            if (line.contains("[ro.debuggable]: [1]") || line.contains("[ro.secure]: [0]")) {
                log("prop: " + line);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for su with the system's stat tool instead of Java's file checks, which a hiding tool
     * may fool.
     */
    public boolean hasNativeRoot() {
        for (String folder : folders) {
            List<String> lines = run("stat", folder + "su");
            if (lines != null && !lines.isEmpty()) {
                log("stat found su in " + folder);
                return true;
            }
        }
        return false;
    }

    public boolean hasMagisk() {
        return hasBinary("magisk");
    }

    private boolean hasAnyPackage(String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                pm.getPackageInfo(name, 0);
                log("package found: " + name);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private boolean hasBinary(String name) {
        for (String folder : folders) {
            if (new File(folder + name).exists()) {
                log(name + " found in " + folder);
                return true;
            }
        }
        return false;
    }

    /**
     * The output lines of a command, or null when it could not run or failed.
     */
    private List<String> run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            return process.waitFor() == 0 ? lines : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void log(String message) {
        if (logEnabled) {
            LogHelper.logDebug("RootChecker: " + message);
        }
    }
}
