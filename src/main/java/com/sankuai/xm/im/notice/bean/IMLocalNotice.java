/*
 * A notice whose type is fixed at -1, both in its own field and through setType.
 */
package com.sankuai.xm.im.notice.bean;

public class IMLocalNotice extends IMNotice {
    /**
     * 消息类型
     */
    private final int TYPE;

    public IMLocalNotice() {
        TYPE = -1;

        setType(-1);
    }
}
