/*
 * Audio message bean that adds a codec and a duration, both shorts defaulting to 0, to the media
 * message fields, and sets message type 2 on construction.
 */
package com.sankuai.xm.im.message.bean;

public class AudioMessage extends MediaMessage  {
    private short mCodec = 0;
    private short mDuration = 0;

    public AudioMessage() {
        setMsgType(2);
    }

    public short getCodec() {
        return mCodec;
    }

    public void setCodec(short codec) {
        this.mCodec = codec;
    }

    public short getDuration() {
        return mDuration;
    }

    public void setDuration(short duration) {
        this.mDuration = duration;
    }


    /**
     * Copies the inherited fields first, then codec and duration only when the target is also an
     * AudioMessage.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof AudioMessage) {
            AudioMessage voiceMsg = (AudioMessage) msg;
            voiceMsg.mCodec = this.mCodec;
            voiceMsg.mDuration = this.mDuration;
        }
    }
}
