/*
 * Callback contract reporting recognized text with its file name, or a cancellation.
 */
package com.selronix.voicerecognized.recognized.callback;

public interface RecognizedEnd {
    void recognized(String text, String fileName);

    void canceled();
}
