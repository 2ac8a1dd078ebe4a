/*
 * A process-wide logging facade: callers take the single instance and call e, i or print, and each
 * call is forwarded to whatever CodeLog was installed through setCodeLogImpl. If nothing was
 * installed before the first log call, a default CodeLogImpl is created lazily and kept, so a
 * later setCodeLogImpl call replaces that default.
 */
package com.dianping.picasso.preload.log;

public class CodeLogProxy implements CodeLog {

    private static CodeLogProxy mInstance;

    private CodeLog mCodeLogImpl;

    private CodeLogProxy() {

    }

    /**
     * Double-checked lazy creation: the first caller builds the instance and every later caller
     * gets the same one.
     */
    public static CodeLogProxy getInstance() {
        if (mInstance == null) {
            synchronized (CodeLogProxy.class) {
                if (mInstance == null) {
                    mInstance = new CodeLogProxy();
                }
            }
        }
        return mInstance;
    }

    public void setCodeLogImpl(CodeLog mCodeLogImpl) {
        this.mCodeLogImpl = mCodeLogImpl;
    }

    @Override
    public void e(Class cls, String content) {
        // This fallback lets logging work without any setup; the created default stays installed
        // until setCodeLogImpl is called.
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(cls, content);
    }

    @Override
    public void e(Class cls, String tag, String content) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(cls, tag, content);
    }

    @Override
    public void i(Class cls, String content) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(cls, content);
    }

    @Override
    public void i(Class cls, String tag, String content) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(cls, tag, content);
    }

    @Override
    public void print(String tag, String content) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.print(tag, content);
    }
}
