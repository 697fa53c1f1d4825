// Stand-in for iFlytek MSC com.iflytek.cloud.SpeechRecognizer (vendor jar, not served).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no microphone or speech service here: a session "hears" the text of the system property
 * "iflytek.iat.input" and hands it on as one final iat json result (sn, ls, pgs "apd", ws/cw/w per character),
 * after onBeginOfSpeech and onEndOfSpeech; with no text it ends with error 10118 (no speech), as the service
 * does.
 */
public class SpeechRecognizer {

    private static final String INPUT_PROPERTY = "iflytek.iat.input";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private boolean mListening;

    private SpeechRecognizer() {
    }

    /** Null until createUtility was called, as with the real SDK. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(() -> listener.onInit(0));
        }
        return recognizer;
    }

    /** Key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        mListening = true;
        final String text = System.getProperty(INPUT_PROPERTY, "");
        mHandler.post(() -> {
            if (!mListening) {
                return;
            }
            listener.onBeginOfSpeech();
            mHandler.post(() -> {
                if (!mListening) {
                    return;
                }
                if (text.isEmpty()) {
                    mListening = false;
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    return;
                }
                listener.onEndOfSpeech();
                mListening = false;
                listener.onResult(new RecognizerResult(iatJson(text)), true);
            });
        });
        return 0;
    }

    private static String iatJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            int bg = 0;
            for (int i = 0; i < text.length(); ) {
                int end = text.offsetByCodePoints(i, 1);
                JSONArray cw = new JSONArray().put(new JSONObject().put("sc", 0).put("w", text.substring(i, end)));
                ws.put(new JSONObject().put("bg", bg++).put("cw", cw));
                i = end;
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("pgs", "apd")
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the recording; the input is complete already, so its result still comes. */
    public void stopListening() {
    }

    public void cancel() {
        mListening = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
