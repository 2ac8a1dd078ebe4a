package com.meituan.passport.exception.monitor;

/**
 * The monitor code under which a request's outcome is reported (100 account login, 300 third-party
 * login, 400 shared login, 500/600 phone login/sign-up).
 */
public class MonitorInfo {
    public final int code;

    private MonitorInfo(int code) {
        this.code = code;
    }

    public static MonitorInfo of(int code) {
        return new MonitorInfo(code);
    }

    public void onSuccess() {
        ExceptionMonitor.getInstance().report("request_" + code, "success");
    }

    public void onFailure(Throwable e) {
        ExceptionMonitor.getInstance().report("request_" + code, String.valueOf(e));
    }
}
