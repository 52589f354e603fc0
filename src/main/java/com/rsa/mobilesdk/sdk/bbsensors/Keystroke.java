/*
 * Keeps a first and a last timestamp in static fields, so every instance reads and writes the same
 * pair through its getters and setters.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

public class Keystroke {
	public static Long firstTimeMillis;
	public static Long lastTimeMillis;

	public Long getFirstTimeMillis() {
		return firstTimeMillis;
	}

	public void setFirstTimeMillis(Long firstTimeMillis) {
		Keystroke.firstTimeMillis = firstTimeMillis;
	}

	public Long getLastTimeMillis() {
		return lastTimeMillis;
	}

	public void setLastTimeMillis(Long lastTimeMillis) {
		Keystroke.lastTimeMillis = lastTimeMillis;
	}

	/**
	 * Returns "0" when the first timestamp is unset or zero. The last timestamp is never printed.
	 */
	public String getFormattedString() {
		if (firstTimeMillis == null || firstTimeMillis == 0) {
			return "0";
		} else {
			return "keystroke :{ " + "firstTimeMillis: " + firstTimeMillis + "}" ;
		}
	}
	
}
