package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call playVoice (the performer reads none of them).
 */
public class PlayVoiceArgs {
}
