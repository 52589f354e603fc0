/*
 * Process-wide logger, reached through getInstance. log, debug and info print to standard output
 * only when debug is set, while warn and error always print to standard error. setEnabled(false)
 * silences all five. Each line is the level prefix followed by the message.
 */
package net.mitevo.MobileCrypto;

import java.io.PrintStream;

/**
 * Trace of the crypto calls: warnings and errors go to stderr, the rest to stdout in debug mode only
 */
public final class CryptoLogger {

	private static final CryptoLogger INSTANCE = new CryptoLogger();
	private boolean enabled = true;
	private boolean debug = false;

	public static CryptoLogger getInstance() {
		return INSTANCE;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void log(String fmt, Object... args) {
		print(debug, System.out, "", fmt, args);
	}

	public void debug(String fmt, Object... args) {
		print(debug, System.out, "DEBUG ", fmt, args);
	}

	public void info(String fmt, Object... args) {
		print(debug, System.out, "INFO ", fmt, args);
	}

	public void warn(String fmt, Object... args) {
		print(true, System.err, "WARN ", fmt, args);
	}

	public void error(String fmt, Object... args) {
		print(true, System.err, "ERROR ", fmt, args);
	}

	private void print(boolean shown, PrintStream out, String level, String fmt, Object... args) {
		if (enabled && shown) {
			// With no arguments the text is printed as given, so a literal % in it cannot make
			// String.format throw.
			String msg = args.length == 0 ? fmt : String.format(fmt, args);
			out.println(level + msg);
		}
	}
}
