/*
 * Listener that XFUtils calls during one session: begin, volume, text updates, errors, and the
 * final end or parsing hand-off.
 */
package com.selronix.voicerecognized.recognized.xfHelper;

import com.iflytek.cloud.SpeechError;

public interface OnRecognizedCallback {
    void onResultString(String text, boolean isLast);

    void onVolumeChanged(int volume);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onEndOfSpeech(String text, String fileName);

    void onParsing(String text, String fileName);
}
