/*
 * Singleton that keeps the last state reported by its ConnectionChecker and treats state 0 as a
 * normal network. startDetect and reset both set the state to -3, so isNetNormal reads false until
 * the checker reports again.
 */
package com.sankuai.xm.network.analyse;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.ImCoreLogger;

public class NetworkDetector implements ConnectionChecker.StateListener {
    private ConnectionChecker connection;
    private int state;
    public boolean isForeground()
    {
        // Reports whether the platform wrapper sees a network; nothing here checks foreground
        // state.
        return PlatformHelperWrapper.getInstance().hasNetwork();

    }
    @Override
    public void onStateChanged(int state) {
        this.state = state;
    }

    public void startDetect(boolean bForeground)
    {
        // The flag is only logged and does not change how detection starts.
        ImCoreLogger.logVerbosePlain("NetworkAnalyse::CONN startDetect isForeground=" +
                bForeground);
            state = -3;
            connection.start();
    }

    public void reset()
    {
        state = -3;
    }
    public boolean isNetNormal()
    {
        ImCoreLogger.logVerbosePlain("NetworkAnalyse::CONN isNetNormal " + state);
        return state == 0;
    }

    public static NetworkDetector getInstance() {
        return NetworkDetector.SingletonHolder.INSTANCE;

    }

    private NetworkDetector(){
        init();
    }

    private void init() {
        connection = new ConnectionChecker(this);
        state = -3;
    }

    public static class SingletonHolder {
        protected static NetworkDetector INSTANCE = new NetworkDetector();
    }


}
