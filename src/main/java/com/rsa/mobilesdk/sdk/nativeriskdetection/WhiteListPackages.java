/*
 * Keeps the package names that the risk evaluators treat as allowed, in one static list for the
 * whole process. setWhiteList parses a JSON array with Gson, adds a built-in set of packages and
 * caps the list at 150 entries; getWhiteList and isPackageInWhiteList then read that list. Until
 * setWhiteList runs the list is null, and isPackageInWhiteList returns false for every package.
 */
package com.rsa.mobilesdk.sdk.nativeriskdetection;

import com.google.gson.Gson;

import java.util.ArrayList;

public class WhiteListPackages {
    /**
     * Shared static state that setWhiteList replaces as a whole; other classes see whichever list
     * was assigned last.
     */
    private static ArrayList<String> whiteList;

    public static void setWhiteList(String whiteListJson) {
        // Starts empty, so a null or empty JSON string still gives only the built-in packages.
        whiteList = new ArrayList<>();
        if (whiteListJson != null && !whiteListJson.isEmpty()) {
            Gson gson = new Gson();
            // Gson turns the JSON array into a raw ArrayList, and a parsing error goes up to the
            // caller.
            whiteList = gson.fromJson(whiteListJson, ArrayList.class);
        }

        // The built-in packages are added after the caller's entries, so they are the ones the cap
        // cuts first.
        addDefaultPackages();

        // Example: 140 entries from JSON plus the 39 built-in additions make 179, and only the
        // first 150 remain, which drops the last 29 built-in names.
        if(whiteList.size()>150){
            whiteList = new ArrayList<>(whiteList.subList(0, 150));
        }
    }

    public static ArrayList<String> getWhiteList() {
        return whiteList;
    }

    /**
     * Also creates the list when Gson returned null for the JSON.
     */
    private static void addDefaultPackages() {

        if (whiteList == null) {
            whiteList = new ArrayList<>();
        }
        whiteList.add("com.microsoft.appmanager");

        whiteList.add("com.google.android.marvin.talkback");
        whiteList.add("com.google.android.gms");
        whiteList.add("com.microsoft.windowsintune.companyportal");
        whiteList.add("com.google.android.marvin.talkback");
        whiteList.add("com.google.android.accessibility.reveal");
        whiteList.add("com.google.android.accessibility.gesturenavigationtutorial");
        whiteList.add("com.google.android.accessibility.brailleime");
        whiteList.add("com.google.android.accessibility.brailledisplay");
        whiteList.add("com.google.android.accessibility.selecttospeak");
        whiteList.add("com.google.android.accessibility.soundamplifier");
        whiteList.add("com.google.android.tts");
        whiteList.add("com.google.android.accessibility.headtracker");
        whiteList.add("com.microsoft.office.lens");
        whiteList.add("com.microsoft.bing.visualsearch");
        whiteList.add("com.microsoft.soundscape");
        whiteList.add("com.microsoft.envisionai");
        whiteList.add("com.microsoft.learningtools.immersivereader");
        whiteList.add("com.microsoft.windows.accessibility");
        whiteList.add("com.microsoft.speech.input");
        whiteList.add("com.microsoft.corporate.accessibility.features");
        whiteList.add("com.google.android.gms");
        whiteList.add("com.google.android.apps.enterprise.dmagent");
        whiteList.add("com.google.android.apps.enterprise.devicepolicy");
        whiteList.add("com.google.android.apps.work.connect");
        whiteList.add("com.google.android.apps.chrome.management");
        whiteList.add("com.google.android.enterprise.policy");
        whiteList.add("com.google.android.gms.policy_sidecar");
        whiteList.add("com.google.android.apps.wellbeing");
        whiteList.add("com.microsoft.windowsintune.companyportal");
        whiteList.add("com.microsoft.intune.mam.policybroker");
        whiteList.add("com.microsoft.identity.client.aad-msa");
        whiteList.add("com.microsoft.intune.knoxenrollment");
        whiteList.add("com.microsoft.intune.datamigration");
        whiteList.add("com.microsoft.wssd.android");
        whiteList.add("com.microsoft.intune.companyportal.apk");
        whiteList.add("com.microsoft.windows.enrollment");
        whiteList.add("com.microsoft.windowsintune.policybroker");
        whiteList.add("com.samsung.android.knox.containercore");
    }

    /**
     * Does a linear search of the list, and returns false before setWhiteList has run.
     */
    public static boolean isPackageInWhiteList(String packageName) {
        if (whiteList != null) {
            return whiteList.contains(packageName);
        }
        return false;
    }
}
