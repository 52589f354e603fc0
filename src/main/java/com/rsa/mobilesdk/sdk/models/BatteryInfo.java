/*
 * Holds one battery reading and turns it into JSON, leaving out fields that were never set.
 * Numeric fields start at InternalConstants sentinel values and the strings start at null, and
 * both isDataAvailable and getBatteryInfoAsJsonObject treat those starting values as unset.
 */
package com.rsa.mobilesdk.sdk.models;

import com.rsa.mobilesdk.sdk.InternalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryInfo {
	
	public int mBatteryExtraPlugged = InternalConstants.DEFAULT_INT_VALUE;
	public int mBatteryLevel = InternalConstants.DEFAULT_INT_VALUE;
	public double mVoltage = InternalConstants.DEFAULT_DOUBLE_VALUE;

	public String mBatteryStatus;
	
	public String mBatteryTechnology;
	public String mBatteryHealth;

	/**
	 * True when at least one field differs from its unset value.
	 */
	public boolean isDataAvailable() {
		return mBatteryStatus != null || mBatteryExtraPlugged != InternalConstants.DEFAULT_INT_VALUE || mBatteryLevel != InternalConstants.DEFAULT_INT_VALUE || mVoltage != InternalConstants.DEFAULT_DOUBLE_VALUE || mBatteryTechnology != null || mBatteryHealth != null;
	}

    /**
     * Returns null when nothing is set. Otherwise only the set fields become keys, so a reading
     * with only a level of 80 gives {"Level":80}. A real value that equals a sentinel is also left
     * out.
     */
    public JSONObject getBatteryInfoAsJsonObject() throws JSONException {
		JSONObject jsonObject = null;
		if(isDataAvailable()) {
            jsonObject = new JSONObject();
            if(mBatteryStatus != null) {
                jsonObject.put("Status", mBatteryStatus);
            }
            if(mBatteryExtraPlugged !=  InternalConstants.DEFAULT_INT_VALUE) {
                jsonObject.put("Plugged", mBatteryExtraPlugged);
            }
            if(mBatteryLevel != InternalConstants.DEFAULT_INT_VALUE) {
                jsonObject.put("Level", mBatteryLevel);
            }
            if(mVoltage != InternalConstants.DEFAULT_DOUBLE_VALUE) {
                jsonObject.put("Voltage", mVoltage);
            }
            if(mBatteryTechnology != null) {
                jsonObject.put("Technology", mBatteryTechnology);
            }
            if(mBatteryHealth != null) {
                jsonObject.put("Health", mBatteryHealth);
            }
        }
		return jsonObject;
	}
}
