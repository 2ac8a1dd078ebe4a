package com.sankuai.xm.integration.speech;

/**
 * Host text-to-speech ("Proxy_Speech").
 */
public interface SpeechProxy {
    void speak(String text);
}
