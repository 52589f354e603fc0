/*
 * Looks for signs that the device is rooted or that a hooking framework is loaded, and reports a
 * four-flag result plus a JSON log to a DetectionResultSink. startDetection first inspects the
 * current stack for hook frames, then runChecks walks package, system-app and file/mount/shell
 * checks, stopping at the first group that matches. Each check logs the index of the matching
 * entry through the inherited LogCollector, so the exported log tells which list entry hit. The
 * checks run on the calling thread or on a single-thread executor, which releaseResources shuts
 * down.
 */
package com.rsa.mobilesdk.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RootDetector extends LogCollector {

    private ExecutorService executor;

    private final Context context;

    private WeakReference<DetectionResultSink> listenerRef;

    private boolean reportAsync;

    /**
     * Built once from the three package lists; the LinkedHashSet drops duplicates while keeping
     * list order, so the logged index counts unique names in that order.
     */
    private static Set<String> rootPackages;

    /**
     * Set by startDetection before runChecks reads it; a true value skips every other check.
     */
    private boolean hookDetected;

    static {
        rootPackages = new LinkedHashSet<>();
        rootPackages.addAll(Arrays.asList(DetectionConstants.ROOT_PACKAGE_LIST_1));
        rootPackages.addAll(Arrays.asList(DetectionConstants.ROOT_PACKAGE_LIST_2));
        rootPackages.addAll(Arrays.asList(DetectionConstants.ROOT_PACKAGE_LIST_3));
    }

    RootDetector(Context context, boolean reportAsync, boolean logDetails, DetectionResultSink listener) {
        super(logDetails);
        this.context = context;
        listenerRef = new WeakReference<>(listener);
        this.reportAsync = reportAsync;
    }

    /**
     * Each directory is joined to the name without a separator, so entries must end with a path
     * separator. Stops at the first existing file and logs its directory index.
     */
    private boolean checkBinaryPaths(String binaryName) {
        final String[] places = DetectionConstants.SU_DIRECTORIES;
        int pos = 0;
        for (final String where : places) {
            final String directory = where + binaryName;
            if (new File(directory).exists()) {
                addLog(String.valueOf(1003), String.valueOf(pos));
                return true;
            }
            pos++;
        }
        return false;
    }

    private boolean checkRootPackages() {
        PackageManager pm = context.getPackageManager();
        boolean found = false;
        int pos = 0;
        // Unlike the other checks this loop does not stop at the first hit: every installed
        // package is logged with its index, and found stays true once set.
        for (String packageName : rootPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, which is the
                // normal not-found path and is ignored.
                pm.getPackageInfo(packageName, 0);
                addLog(String.valueOf(1001), String.valueOf(pos));
                found = true;
            } catch (final PackageManager.NameNotFoundException e) {}
            pos++;
        }
        return found;
    }

    private boolean checkSystemApps() {
        try {
            String[] locations = DetectionConstants.SYSTEM_APPS;
            int pos = 0;
            for (final String location : locations) {
                // Only the fixed /system/app/ directory is searched; the first existing entry
                // wins.
                final String pathName = "/system/app/" + location;
                if (new File(pathName).exists()) {
                    addLog(String.valueOf(1002), String.valueOf(pos));
                    return true;
                }
                pos++;
            }
        } catch (final Exception e) {
            Logger.error("RootDetect", e);
        }
        return false;
    }

    private boolean checkSuBinary() {
        Process process = null;
        boolean detected = false;
        try {
            // Any output line from which counts as detection; a failure to start the process or
            // read its output is swallowed and reported as not found, and a started process is
            // destroyed in the finally block.
            process = Runtime.getRuntime().exec(new String[] { "which", "su" });
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                addLog(String.valueOf(1006), String.valueOf(0));
                detected = true;
            }
        } catch (final Throwable t) {} finally {
            if (process != null) {
                process.destroy();
            }
        }
        return detected;
    }

    private boolean checkSuFiles() {
        int pos = 0;
        for (final String path : DetectionConstants.SU_FILES) {
            if (new File(path).exists()) {
                addLog(String.valueOf(1008), String.valueOf(pos));
                return true;
            }
            pos++;
        }
        return false;
    }

    private boolean checkAnyRootIndicator() {
        // Short-circuit order: su files, then a magisk binary in the su directories, then a
        // writable mount, then the which su probe; later probes run only if earlier ones failed.
        return checkSuFiles() || checkBinaryPaths("magisk") || checkMountReadWrite() || checkSuBinary();
    }

    // Each later check only runs when no earlier one (including the hook check) has matched.
    private Boolean[] runChecks() {
        boolean packageFound, systemAppFound, indicatorFound;
        packageFound = false;
        systemAppFound = false;
        indicatorFound = false;
        if (!hookDetected) {
            packageFound = checkRootPackages();
            if (!packageFound) {
                systemAppFound = checkSystemApps();
                if (!systemAppFound) {
                    indicatorFound = checkAnyRootIndicator();
                }
            }
        }

        // Index order is fixed: packages, system apps, other indicators, hook; flags for skipped
        // checks stay false.
        Boolean[] results = new Boolean[] { packageFound, systemAppFound, indicatorFound, hookDetected };

        Logger.log("RootDetect", "--ROOT CHECK END--");

        return results;
    }

    // Throws and inspects the resulting stack trace for frames of known hooking frameworks.
    private boolean checkHookFramework() {
        boolean detected = false;
        try {
            throw new Exception("rfsrai");
        } catch (Throwable t) {
            // The trace holds the call chain that led here, so a framework is seen only if its
            // frames sit on this thread's stack. Only the first matching frame is logged, with the
            // pattern index 0 to 3.
            for (StackTraceElement element : t.getStackTrace()) {
                final String c = element.getClassName();
                final String m = element.getMethodName();

                if (c != null && c.contains("com.saurik.substrate.MS$2") && m.contains("invoked")) {
                    addLog(String.valueOf(1007), String.valueOf(0));
                    detected = true;
                    break;
                }

                if (c != null && c.contains("de.robv.android.xposed.XposedBridge") && m.contains("main")) {
                    addLog(String.valueOf(1007), String.valueOf(1));
                    detected = true;
                    break;
                }

                if (c != null && c.contains("de.robv.android.xposed.XposedBridge") && m.contains("handleHookedMethod")) {
                    addLog(String.valueOf(1007), String.valueOf(2));
                    detected = true;
                    break;
                }

                if (c != null && c.contains("com.topjohnwu.magisk")) {
                    addLog(String.valueOf(1007), String.valueOf(3));
                    detected = true;
                    break;
                }
            }
        }

        return detected;
    }

    private String[] readMountLines() {
        String[] lines = null;
        String mountValue = null;
        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            if (is == null) {
                return null;
            }
            // A Scanner with the \A delimiter returns the whole stream as one token; empty output
            // throws NoSuchElementException, leaving lines null.
            mountValue = convertStreamToString(is);
            process.destroy();
            lines = mountValue.split("\n");
        } catch (IOException ignored) {} catch (NoSuchElementException ignored) {}
        return lines;
    }

    private static String convertStreamToString(InputStream is) {
        return new Scanner(is).useDelimiter("\\A").next();
    }

    public boolean checkMountReadWrite() {
        int pos;
        String[] mountList = readMountLines();
        boolean rc = false;
        // A failed or empty mount listing counts as not writable.
        if (mountList == null) {
            return rc;
        }

        String mountEntry;
        String mountOptions = "";
        int pathField = 0;
        int optionsField = 0;
        String separator = " ";
        int api = Build.VERSION.SDK_INT;

        for (String line : mountList) {
            mountEntry = line;
            mountEntry = mountEntry.trim();
            String[] arr = mountEntry.split(separator);
            // Old mount output "dev /path fs opts" puts the path at index 1 and options at 3; newer
            // "dev on /path type fs (opts)" puts them at 2 and 5. Too-short lines are skipped.
            if (((api <= Build.VERSION_CODES.M) && (arr.length < 4)) || ((api > Build.VERSION_CODES.M) && (arr.length < 6))) {
                Logger.log("RootDetect", "Error formatting mount line: " + mountEntry);
            } else {
                String rwFlag = "rw";
                if (api > Build.VERSION_CODES.M) {
                    pathField = 2;
                    optionsField = 5;

                } else {
                    pathField = 1;
                    optionsField = 3;
                }
                pos = 0;
                // Every listed mount point is compared against the line, and the inner break only
                // ends the option scan, so several mount points can be logged and rc stays true
                // once set.
                for (final String mountName : DetectionConstants.MOUNT_POINTS) {
                    if (arr[pathField].equalsIgnoreCase(mountName)) {
                        // For "(rw,seclabel)" in the newer format the parentheses are stripped and
                        // splitting gives rw and seclabel; the rw match logs this mount point's
                        // list index.
                        mountOptions = arr[optionsField];
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            mountOptions = mountOptions.replace("(", "");
                            mountOptions = mountOptions.replace(")", "");
                        }
                        String[] options = mountOptions.split(",");
                        for (String option : options) {
                            if (option.equalsIgnoreCase(rwFlag)) {
                                addLog(String.valueOf(1005), String.valueOf(pos));
                                rc = true;
                                break;
                            }
                        }
                    }
                    pos = pos + 1;
                }
            }
        }
        return rc;
    }

    void startDetection() {
        Logger.log("RootDetect", "--ROOT CHECK START--");

        // Must run before runChecks, which reads hookDetected to decide whether to skip everything
        // else.
        hookDetected = checkHookFramework();

        // A true reportAsync runs the checks here on the calling thread; false hands them to a new
        // single-thread executor.
        if (reportAsync) {
            Boolean[] results = runChecks();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().setRootResults(results);
                listenerRef.get().addLog(buildLogJson("RootDetection"));
            }
        } else {
            // A fresh executor is created per asynchronous call; releaseResources shuts down only
            // the most recent one.
            executor = Executors.newSingleThreadExecutor();
            executor.submit(new RootDetectTask(listenerRef, isEnabled()));
        }

    }

    /**
     * Inner class so it can call the enclosing detector's runChecks and buildLogJson; it shares
     * the same listener reference.
     */
    class RootDetectTask implements Runnable {

        private WeakReference<DetectionResultSink> listenerRef;

        private WeakReference<Boolean> reportFlagRef;

        RootDetectTask(WeakReference<DetectionResultSink> listenerRef, boolean logDetails) {
            this.listenerRef = listenerRef;
            this.reportFlagRef = new WeakReference<Boolean>(logDetails);
        }

        @Override
        public void run() {
            Boolean[] results = runChecks();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().setRootResults(results);
                if (reportFlagRef != null && reportFlagRef.get() != null) {
                    listenerRef.get().addLog(buildLogJson("RootDetection"));
                }
            }
        }
    }

    /**
     * Only shuts the executor down; a task already submitted still runs to completion.
     */
    void releaseResources() {
        try {
            Logger.log("RootDetect", "releaseResources()");
            if (executor != null && !executor.isShutdown()) {
                this.executor.shutdown();
            }
        } catch (Exception e) {
            Logger.error("RootDetect", e);
        }
    }
}
