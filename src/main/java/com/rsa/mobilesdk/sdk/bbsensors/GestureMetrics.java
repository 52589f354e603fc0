/*
 * Holds one gesture sample as text fields and joins five of them into a record that starts with a
 * pipe and separates values with commas. touchPatternsData is stored alongside the sample but is
 * not part of that record.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

public class GestureMetrics {
	private String distanceX;
	private String distanceY;
	private String pauseBetweenTaps;
	private String tapDuration;
	private String pressure;

	public String getDistanceX() {
		return distanceX;
	}

	public void setDistanceX(String distanceX) {
		this.distanceX = distanceX;
	}

	public String getDistanceY() {
		return distanceY;
	}

	public void setDistanceY(String distanceY) {
		this.distanceY = distanceY;
	}

	public String getTapDuration() {
		return tapDuration;
	}

	public void setTapDuration(String tapDuration) {
		this.tapDuration = tapDuration;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getPauseBetweenTaps() {
		return pauseBetweenTaps;
	}

	public void setPauseBetweenTaps(String pauseBetweenTaps) {
		this.pauseBetweenTaps = pauseBetweenTaps;
	}
	
	String  touchPatternsData;
	
	public String getTouchPatternsData() {
		return touchPatternsData;
	}

	public void setTouchPatternsData(String touchPatternsData) {
		this.touchPatternsData = touchPatternsData;
	}

	/**
	 * The order is tap duration, pressure, distance X, distance Y, pause, and a field never set
	 * prints as "null". For example 120, 0.5, 3, 4 and 1.2 give "|120,0.5,3,4,1.2".
	 */
	public String getMetricsAsString() {
		return "|" + tapDuration + "," + pressure + "," + distanceX + "," + distanceY + ","
		+ pauseBetweenTaps;
	}
	
}
