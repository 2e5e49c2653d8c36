package app.webview.config;

/**
 * The servers the app talks to: mainUrl is the shop's admin site the WebView shows, subUrl the shop
 * server that answers the app's own requests.
 */
public class ServerConfig {
    /**
     * One eagerly created instance; its fields stay null until something assigns them.
     */
    private static final ServerConfig instance = new ServerConfig();

    public String userAgentSuffix;
    public String mainUrl;
    public String subUrl;

    public static ServerConfig getInstance() {
        return instance;
    }
}
