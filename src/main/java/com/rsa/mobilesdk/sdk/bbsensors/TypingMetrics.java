/*
 * Immutable typing sample made of a dwell time, a flight time and a speed string, with two text
 * renderings.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

import java.text.DecimalFormat;

public class TypingMetrics {

	private Long dwellTime;

	private Long flightTime;

	private String typingSpeed;

	DecimalFormat decimalFormat = new DecimalFormat("#.####");

	public TypingMetrics(Long dwellTime, Long flightTime, String typingSpeed) {
		super();
		this.dwellTime = dwellTime;
		this.flightTime = flightTime;
		this.typingSpeed = typingSpeed;
	}

	public Long getDwellTime() {
		return dwellTime;
	}

	public Long getFlightTime() {
		return flightTime;
	}

	public String getTypingSpeed() {
		return typingSpeed;
	}

	@Override
	public String toString() {
		// Adds a leading "|," and a closing "|". For example 80, 120 and "5.2" give
		// "|,80,120,5.2|".
		return "|" + "," + dwellTime + "," + flightTime + "," + typingSpeed + "|";
	}

	public String getMetricsAsString() {
		// Renders the same values without the extra comma or the closing bar, "|80,120,5.2" in the
		// example above. Null values print as "null".
		return String.format("|%s,%s,%s", dwellTime, flightTime, typingSpeed);
	}

}
