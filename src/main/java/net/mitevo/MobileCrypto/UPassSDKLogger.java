/*
 * Logging callbacks at four levels; error also receives a throwable.
 */
package net.mitevo.MobileCrypto;

public interface UPassSDKLogger {
     public void info(String msg);
    public void warn(String msg);
    public void error(String msg, Throwable throwable);
    public void debug(String msg);
}
