package app.webview.config;

/**
 * The printer's status from the last check before printing.
 */
public class PrinterStatusHolder {
    /**
     * Plain field without locking; each writer overwrites what was there before.
     */
    public int status;
}
