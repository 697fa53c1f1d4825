/*
 * Callback contract that hands a single recognized result string to an activity.
 */
package com.selronix.voicerecognized.recognized.xfHelper;

public interface OnRecognizedActivityCallback {
    void onResultString(String result);
}
