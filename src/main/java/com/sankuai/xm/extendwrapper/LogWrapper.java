/*
 * Routes log calls to a host-supplied Logger set by WrapperRegistry, and falls back to standard
 * output while none is set. Each method reads the target once and forwards caller, format and
 * arguments unchanged. Any Exception raised on either path is sent to LogUtil, so logging never
 * throws an Exception to its caller.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.base.util.ThrowableUtil;
import com.sankuai.xm.extend.Logger;
import com.sankuai.xm.log.LogUtil;

/**
 * @hide
 */
public class LogWrapper implements Logger {
    private static LogWrapper instance = null;

    /**
     * The instance is created lazily under the class lock, with a second null check inside the
     * lock.
     */
    public static LogWrapper getInstance() {
        if (instance == null) {
            synchronized (LogWrapper.class) {
                if (instance == null) {
                    instance = new LogWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile slot assigned by WrapperRegistry.initTargets. While it is null, messages go to
     * System.out, and caller is not printed except by logError.
     */
    static volatile Logger target = null;

    private LogWrapper() {
    }

    private Logger getTarget() {
        return target;
    }

    @Override
    public void info(Object caller, String format, Object... param) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.info(caller, format, param);
            } else {
                // The fallback formats with String.format, so a format whose placeholders do not
                // match param throws, and the catch below passes that to LogUtil. For example,
                // info(this, "n=%d", "x") fails at this point.
                System.out.println("BaseLogWrapper::i sTarget null: " + String.format(format, param));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void warn(Object caller, String format, Object... param) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.warn(caller, format, param);
            } else {
                System.out.println("BaseLogWrapper::w sTarget null: " + String.format(format, param));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void error(Object caller, String format, Object... param) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.error(caller, format, param);
            } else {
                System.out.println("BaseLogWrapper::e sTarget null: " + String.format(format, param));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void logError(Object caller, Throwable t) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.logError(caller, t);
            } else {
                // Without a target, the caller and the full stack trace are printed.
                System.out.println("BaseLogWrapper::e sTarget null: " + caller + ":" + ThrowableUtil.getStackTrace(t));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void logErrorFormat(Object caller, Throwable t, String format, Object... param) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.logErrorFormat(caller, t, format, param);
            } else {
                // Without a target, only the formatted message is printed; the throwable t is not
                // output.
                System.out.println("BaseLogWrapper::e sTarget null: " + String.format(format, param));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void debug(Object caller, String format, Object... param) {
        try {
            Logger logger = getTarget();
            if (logger != null) {
                logger.debug(caller, format, param);
            } else {
                System.out.println("BaseLogWrapper::d sTarget null: " + String.format(format, param));
            }
        } catch (Exception e) {
            LogUtil.logException(e, "BaseLogWrapper");
        }
    }
}
