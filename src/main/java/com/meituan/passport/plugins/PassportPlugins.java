package com.meituan.passport.plugins;

/**
 * The plugins the app hands to passport; each one has a default until the app sets its own.
 */
public class PassportPlugins {
    private static final PassportPlugins INSTANCE = new PassportPlugins();

    private RefreshTokenPlugin refreshTokenPlugin = new RefreshTokenPlugin();
    private FeaturePlugin featurePlugin = new FeaturePlugin();
    private LoginParamsPlugin loginParamsPlugin = new LoginParamsPlugin();
    private OAuthHook oAuthHook = new OAuthHook();
    private ImageDownloadHook imageDownloadHook = new ImageDownloadHook();
    private OAuthPlugin oAuthPlugin = new OAuthPlugin();
    private DeviceFingerprintPlugin fingerprintPlugin = new DeviceFingerprintPlugin();
    private LocationInfoPlugin locationPlugin = new LocationInfoPlugin();
    private NetworkSettingsPlugin networkConfigPlugin = new NetworkSettingsPlugin();
    private OperatorLoginPlugin operatorLoginPlugin;
    private ABStrategyPlugin abStrategyPlugin = new ABStrategyPlugin();
    private SecurityPhonePlugin securityPhonePlugin;

    public static PassportPlugins getInstance() {
        return INSTANCE;
    }

    public RefreshTokenPlugin getRefreshTokenPlugin() {
        return refreshTokenPlugin;
    }

    public FeaturePlugin getFeaturePlugin() {
        return featurePlugin;
    }

    public LoginParamsPlugin getLoginParamsPlugin() {
        return loginParamsPlugin;
    }

    public OAuthHook getOAuthHook() {
        return oAuthHook;
    }

    public ImageDownloadHook getImageDownloadHook() {
        return imageDownloadHook;
    }

    public void setImageDownloadHook(ImageDownloadHook hook) {
        imageDownloadHook = hook;
    }

    public OAuthPlugin getOAuthPlugin() {
        return oAuthPlugin;
    }

    public void setOAuthPlugin(OAuthPlugin plugin) {
        oAuthPlugin = plugin;
    }

    public void setFingerprintPlugin(DeviceFingerprintPlugin plugin) {
        fingerprintPlugin = plugin;
    }

    public String getFingerprint() {
        return fingerprintPlugin.getFingerprint();
    }

    public LocationInfoPlugin getLocationPlugin() {
        return locationPlugin;
    }

    public void setLocationPlugin(LocationInfoPlugin plugin) {
        locationPlugin = plugin;
    }

    public NetworkSettingsPlugin getNetworkConfigPlugin() {
        return networkConfigPlugin;
    }

    public void setNetworkConfigPlugin(NetworkSettingsPlugin plugin) {
        networkConfigPlugin = plugin;
    }

    /**
     * Null when the app has no carrier login module.
     */
    public OperatorLoginPlugin getOperatorLoginPlugin() {
        return operatorLoginPlugin;
    }

    public void setOperatorLoginPlugin(OperatorLoginPlugin plugin) {
        operatorLoginPlugin = plugin;
    }

    public ABStrategyPlugin getABStrategyPlugin() {
        return abStrategyPlugin;
    }

    /**
     * Null when the app can't look up the security phone.
     */
    public SecurityPhonePlugin getSecurityPhonePlugin() {
        return securityPhonePlugin;
    }
}
