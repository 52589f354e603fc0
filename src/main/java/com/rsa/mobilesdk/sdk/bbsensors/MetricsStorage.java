/*
 * Process-wide static holders for two preformatted strings. Each starts empty and is replaced
 * whole by its setter.
 */
package com.rsa.mobilesdk.sdk.bbsensors;

public class MetricsStorage {
	private static String formattedMetrics = "";
	
	private static String formattedtouchpattern = "";

	public static String getFormattedtouchpattern() {
		return formattedtouchpattern;
	}

	public static void setFormattedtouchpattern(String formattedtouchpattern) {
		MetricsStorage.formattedtouchpattern = formattedtouchpattern;
	}

	public static void setFormattedMetrics(String metrics) {
		formattedMetrics = metrics;
	}

	public static String getFormattedMetrics() {
		return formattedMetrics;
	}
}
