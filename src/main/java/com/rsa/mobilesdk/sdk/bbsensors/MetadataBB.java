/*
 * Holds load and submit timestamps and renders them as one line of text.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

public class MetadataBB {
    private Long loadTime;
    private Long submitTime;

    public Long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Long loadTime) {
        this.loadTime = loadTime;
    }

    public Long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * An unset or zero load time yields "0" whatever the submit time is. A null submit time prints
     * as "null".
     */
    public String getFormattedString() {
        if(loadTime == null || loadTime == 0) {
            return "0";
        } else {
            return "loadTime: " + loadTime + ", submitTime: " + submitTime;
        }
    }
}
