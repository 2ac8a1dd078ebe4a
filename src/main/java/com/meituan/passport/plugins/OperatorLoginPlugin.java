package com.meituan.passport.plugins;

/**
 * One-tap login with the carrier: the app's carrier login module gets a token for the phone
 * number of the SIM, which the passport server turns into a login.
 */
public abstract class OperatorLoginPlugin {

    public abstract OperatorConfig getOperatorConfig();

    /**
     * Asks the carrier for a login token of this phone's number; the answer goes to the callback
     * on the main thread.
     */
    public abstract void login(Callback callback);

    /**
     * The carrier of the SIM: its name, the icon shown while no image of it is loaded, and the
     * SIM's phone number as the carrier shows it (masked; empty when it has none).
     */
    public static class OperatorConfig {
        private final String carrierName;
        private final int defaultIconRes;
        private final String maskedMobile;

        public OperatorConfig(String carrierName, int defaultIconRes, String maskedMobile) {
            this.carrierName = carrierName;
            this.defaultIconRes = defaultIconRes;
            this.maskedMobile = maskedMobile;
        }

        public String getMaskedMobile() {
            return maskedMobile;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public int getDefaultIconRes() {
            return defaultIconRes;
        }
    }

    /**
     * The carrier's answer; by default ignored.
     */
    public abstract static class Callback {
        public void onSuccess(String token) {
        }

        public void onFailure(String message) {
        }
    }
}
