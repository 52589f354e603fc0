/*
 * Runs three kinds of emulator checks in a fixed order: build properties, then installed packages,
 * then file paths. It returns one flag per kind. Each check stops at its first match and records a
 * log entry through the inherited addLog, giving a numeric code for the check and the index of the
 * matching table entry in EmulatorIndicators. getLog returns the collected entries as JSON.
 */
package com.rsa.mobilesdk.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class EmulatorDetector extends LogCollector {
	private Context context;

	public EmulatorDetector(Context context, boolean logDetection) {
		super(logDetection);
		this.context = context;
	}

	private boolean checkBuildProperties() {
		for (int i = 0; i < EmulatorIndicators.emulatorChecks.length; i++) {
			if (EmulatorIndicators.emulatorChecks[i])
			 {
				// Logs the position of the first true entry in emulatorChecks, so reordering that
				// table changes the logged index.
				addLog(String.valueOf(2007), String.valueOf(i));
				return true;
			}
		}
		return false;
	}

	private boolean checkFiles() {
		// The path tables are tried in this order, and the search stops at the first table with a
		// match, so only that table's code is logged.
		return checkPaths(EmulatorIndicators.qemuDevicePaths, 2003) ||
                checkPaths(EmulatorIndicators.genymotionSockets, 2002) ||
                checkPaths(EmulatorIndicators.andyFiles, 2004) ||
                checkPaths(EmulatorIndicators.noxFiles, 2005);
	}

	private boolean checkPaths(String[] paths, int id) {
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			if (file.exists()) {
				addLog(String.valueOf(id), String.valueOf(i));
				return true;
			}
		}
		return false;
	}

	private boolean checkInstalledPackages() {
		// Without a context, the package check reports false and writes no detection log.
		if (context == null) {
			Logger.log("EmulatorDetection", "Context is missing to identify packages");
			return false;
		}

		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < EmulatorIndicators.emulatorPackages.length; i++) {
			// check for launch package
			Intent intent = packageManager.getLaunchIntentForPackage(EmulatorIndicators.emulatorPackages[i]);
			// A package counts only when it has a launch intent and that intent resolves to at
			// least one activity.
			if ((intent != null) && !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
				addLog(String.valueOf(2001), String.valueOf(i));
				return true;
			}
		}

		return false;
	}

    public Boolean[] detect() {
        Logger.log("EmulatorDetection", "--Emulator CHECK START--");

        boolean hasBuildProperties = checkBuildProperties();
        // The checks short-circuit: a later kind runs only when every earlier one found nothing,
        // so at most one of the three flags is true.
        boolean hasPackage = !hasBuildProperties && checkInstalledPackages();
        boolean hasFiles = !hasBuildProperties && !hasPackage && checkFiles();

        Boolean[] results = new Boolean[] { hasBuildProperties, hasPackage, hasFiles };
        Logger.log("EmulatorDetection", "--Emulator CHECK END--");

        return results;
    }

    public String getLog() {
        return buildLogJson("EmulatorDetection");
    }
}
