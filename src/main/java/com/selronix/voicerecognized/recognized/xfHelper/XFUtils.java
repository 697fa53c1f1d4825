/*
 * Wraps an iFlytek SpeechRecognizer for one-shot dictation sessions. The constructor registers the
 * SDK utility and then creates the recognizer. startListening picks a new random file name,
 * applies parameters from shared preferences and starts a session. SDK listener callbacks feed
 * fragments into mIatResults, which printResult joins into result, and pass progress on to the
 * OnRecognizedCallback. A session ends once, on the last result or when the text passes 50
 * characters, and reports to onEndOfSpeech or onParsing, with a RecognizedEvent notification when
 * the text is non-empty.
 */
package com.selronix.voicerecognized.recognized.xfHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.common.utils.StringUtils;
import com.selronix.voicerecognized.R;
import com.selronix.voicerecognized.event.RecognizedEvent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XFUtils {
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SharedPreferences mSharedPreferences;
    public static final String PREFER_NAME = "com.iflytek.setting";
    private Toast mToast;
    private String mEngineType = "cloud";
    private String resultType = "json";
    /**
     * Concatenation of every segment in mIatResults, rebuilt by printResult and cut to 50
     * characters in onResult.
     */
    private String result = "";
    private boolean mTranslateEnable = false;
    /**
     * Random name for the current session, used in the wav path and passed with every end
     * callback.
     */
    private String fileName;
    private Context context;
    public static final String ENV_TYPE = "PRO";
    /**
     * Not reassigned in this class, so non-empty final text goes to onParsing rather than
     * onEndOfSpeech.
     */
    private Boolean needParsing = true;
    /**
     * Set by the first final or over-long result so later onResult calls in the same session
     * report no second end; resetResult clears it.
     */
    private boolean sessionEnded = false;
    private OnRecognizedCallback onRecognizedCallback;
    private static String TAG = "XFUtils";

    public XFUtils(Context context, OnRecognizedCallback onRecognizedCallback) {
        this.context = context;
        this.onRecognizedCallback = onRecognizedCallback;
        // 初始化识别对象
        mscInit(null);
        // Runs after mscInit so the SDK utility holding the app id exists before the recognizer is
        // created; init status arrives in mInitListener.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        mSharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called when speech begins so segments, joined text and the end guard from an earlier session
     * do not carry over.
     */
    private void resetResult() {
        mIatResults.clear();
        result = "";
        sessionEnded = false;
    }

    /**
     * 初始化语音识别
     */
    private void mscInit(String configUrl) {
        // With a null or empty configUrl the string is just the app id entry plus a trailing
        // comma; otherwise a server_url entry follows.
        StringBuffer param = new StringBuffer();
        param.append("appid=" + context.getString(R.string.app_id));
        param.append(",");
        if (!TextUtils.isEmpty(configUrl)) {
            param.append("server_url=" + configUrl);
            param.append(",");
        }
        SpeechUtility.createUtility(context.getApplicationContext(), param.toString());
    }


    /**
     * Rebuilds the recognizer settings before each session; fileName names the wav recording that
     * onEndOfSpeech later deletes.
     */
    private void setParam(String fileName) {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置识别引擎
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", resultType);
        // Read fresh on every call, so a preference change applies from the next session.
        mTranslateEnable = mSharedPreferences.getBoolean(context.getString(R.string.pref_key_translate), false);
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // Any value other than en_us is treated as a Chinese accent, e.g. the default mandarin
        // gives language zh_cn with accent mandarin; the translation direction follows the same
        // split.
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);

            if (mTranslateEnable) {
                mIat.setParameter("orilang", "en");
                mIat.setParameter("translang", "cn");
            }
        } else {
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);

            if (mTranslateEnable) {
                mIat.setParameter("orilang", "cn");
                mIat.setParameter("translang", "en");
            }
        }


        mIat.setParameter("speech_timeout", "30000");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "2000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));
        // 设置音频保存路径，保存音频格式为wav
        mIat.setParameter("audio_format", "wav");
        // Must match the path rebuilt in onEndOfSpeech, or the recording is not deleted.
        mIat.setParameter("asr_audio_path", AppFileHelper.getSpeechFileDic() + "/" + fileName + ".wav");
        mIat.setParameter("dwa", "wpgs");
    }


    /**
     * 开始监听
     */
    public boolean startListening() {
        // A null recognizer means creation in the constructor failed; returning false tells the
        // caller no session started.
        if (mIat == null) {
            this.showTip("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return false;
        }
        // A fresh name must be set before setParam, which builds the audio path from it, and
        // before the end callbacks read it.
        fileName = CommonUtil.getRandomUUID();
        setParam(fileName);
        mIat.startListening(mRecognizerListener);
        // Announces the session with its file name and the same language preference setParam used.
        RecognizedEvent.getInstance().startRecognized(fileName, mSharedPreferences.getString("iat_language_preference", "mandarin"));
        return true;
    }

    /**
     * 取消听写
     */
    public void cancelListening() {
        mIat.cancel();
    }

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A nonzero code is treated as an init failure and shown to the user; success is only
            // logged.
            if (code != 0) {
                showTip("初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        // State is reset on the SDK begin callback, so anything left from a previous session is
        // cleared as recording starts.
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            resetResult();
            onRecognizedCallback.onBeginOfSpeech();
            Log.d(TAG, "BEGIN," + System.currentTimeMillis());
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "ERROR," + System.currentTimeMillis());
            // The SDK's plain description is shown as a tip before the error is forwarded.
            showTip(error.getPlainDescription(true));
            onRecognizedCallback.onError(error);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.d(TAG, "END," + System.currentTimeMillis() + ",result:" + result);
            // Removes the wav saved under this session's file name once speech input stops.
            File wavFile = new File(AppFileHelper.getSpeechFileDic() + "/" + fileName + ".wav");
            wavFile.delete();
            // Only an empty result is reported here; non-empty text reaches the listener from
            // onResult.
            if (StringUtils.isEmpty(result)) {
                onRecognizedCallback.onEndOfSpeech(result, fileName);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, "识别结果：" + System.currentTimeMillis() + ";raw:" + results.getResultString());
            // Updates result to the corrected full text of the session so far, not just this
            // fragment.
            printResult(results);
            Log.i(TAG, "语音识别结果=" + result + "," + isLast);

            // The listener sees every update, before the 50-character cut below.
            onRecognizedCallback.onResultString(result, isLast);
            boolean isMoreThanMax = false;
            // E.g. a 62-character result is cut to its first 50 and ends the session even when
            // isLast is false.
            if (result.length() > 50) {
                isMoreThanMax = true;
                result = result.substring(0, 50);
            }
            // sessionEnded lets only the first final or over-long result end the session and stop
            // listening.
            if (!sessionEnded && (isLast || isMoreThanMax)) {
                sessionEnded = true;
                if (StringUtils.isEmpty(result)) {
                    onRecognizedCallback.onEndOfSpeech(result, fileName);
                    mIat.stopListening();
                } else {

                    if (needParsing) {
                        onRecognizedCallback.onParsing(result, fileName);
                    } else {
                        onRecognizedCallback.onEndOfSpeech(result, fileName);
                    }
                    // Sent only for non-empty text, after the listener has been told.
                    RecognizedEvent.getInstance().endRecognized(result);
                    mIat.stopListening();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the level is forwarded; the raw audio bytes are dropped.
            onRecognizedCallback.onVolumeChanged(volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "onEvent." + System.currentTimeMillis() + ",eventType:" + eventType);
        }
    };

    private void showTip(final String str) {
        ToastUtils.showShort(str);
    }

    /**
     * 打印识别结果
     */
    private String printResult(RecognizerResult results) {
        // Text of this fragment only; the fields read below place it within the running result.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        String pgs = null;
        String rg = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString returns an empty string for an absent field, so a fragment without pgs
            // takes the plain append path.
            sn = resultJson.optString("sn");
            pgs = resultJson.optString("pgs");
            rg = resultJson.optString("rg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 动态修正：替换rg范围内已有的结果
        if (pgs.equals("rpl")) {
            // rg holds an inclusive range such as [2,4]; the brackets are stripped and keys 2, 3
            // and 4 are removed so the new fragment replaces them.
            String str = rg.replace("[", "").replace("]", "");
            String[] strings = str.split(",");
            int startPos = Integer.parseInt(strings[0]);
            int endPos = Integer.parseInt(strings[1]);
            for (int i = startPos; i <= endPos; i++) {
                mIatResults.remove("" + i);
            }
        }


        // LinkedHashMap keeps insertion order, so joining follows arrival order; e.g. 1 to A, 2 to
        // B, then 3 to C replacing [2,2] gives AC. A repeated sn keeps its old position but takes
        // the new text.
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // Stored in the field that onResult and onEndOfSpeech read, as well as returned.
        result = resultBuffer.toString();
        return resultBuffer.toString();
    }
}
