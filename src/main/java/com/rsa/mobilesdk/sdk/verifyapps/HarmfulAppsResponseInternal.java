/*
 * Adds the harmful app list to the status fields inherited from Status; HarmfulAppsResponse reads
 * the list from it, and it is null until set.
 */
package com.rsa.mobilesdk.sdk.verifyapps;

import java.util.List;

class HarmfulAppsResponseInternal extends Status {
    private List<HarmfulAppsData> harmfulAppsDataList;

    List<HarmfulAppsData> getHarmfulAppsDataList() {
        return harmfulAppsDataList;
    }

    void setHarmfulAppsDataList(List<HarmfulAppsData> harmfulAppsDataList) {
        this.harmfulAppsDataList = harmfulAppsDataList;
    }
}
