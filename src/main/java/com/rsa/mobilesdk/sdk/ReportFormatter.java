package com.rsa.mobilesdk.sdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Text formats of the payload and stream helpers of the server calls.
 */
public final class ReportFormatter {
    private ReportFormatter() {
    }

    /** UTC time stamp, or null for no date. */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Coordinates and headings with six decimals, a point as separator. */
    public static String formatDecimal(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /** The value, or "N/A" when there is none. */
    public static String displayValue(String value) {
        return value == null || value.isEmpty() ? "N/A" : value;
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static InputStream openInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith("http://");
    }
}
