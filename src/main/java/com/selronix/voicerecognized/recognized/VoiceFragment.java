/*
 * Shows a voice-entry panel that drives the recognizer in XFUtils and passes recognized text to a
 * RecognizedEnd callback. A caller creates it with the four-argument constructor and calls
 * startListening, which checks the record-audio permission, stores operator info in
 * RecognizedEvent, puts the fragment into the container and starts recognition. XFUtils reports
 * back through the OnRecognizedCallback methods: speech start shows rotating tips, each result
 * replaces the tips with the text, volume swaps the level image, and parsing or end of speech
 * hands the text to recognizedEnd. Empty final text, a tap, or closeFragment removes the panel and
 * reports canceled.
 */
package com.selronix.voicerecognized.recognized;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.cloud.SpeechError;
import com.calnoren.common.base.BaseAppFragment;
import com.calnoren.common.utils.StringUtils;
import com.selronix.voicerecognized.R;
import com.selronix.voicerecognized.event.OperatorBaseInfo;
import com.selronix.voicerecognized.event.RecognizedEvent;
import com.selronix.voicerecognized.recognized.callback.RecognizedEnd;
import com.selronix.voicerecognized.recognized.xfHelper.OnRecognizedCallback;
import com.selronix.voicerecognized.recognized.xfHelper.XFUtils;

/**
 * @Description: 语音开单的fragment
 */
public class VoiceFragment extends BaseAppFragment implements OnRecognizedCallback, View.OnClickListener {

    private Context parentContext;
    private int containerId;
    private FragmentManager fragmentManager;

    TextView mVoiceTipLabel;
    TextView mVoiceTipContent;
    TextView mVoiceResult;

    TextView xf_tv_period;
    ImageView xf_voice_img;
    LinearLayout mTipLayout;

    XFUtils xfUtils;

    View fragment_container;
    View  voice_close_btn;
    private RecognizedEnd recognizedEnd;

    private String voiceResultString;
    /**
     * 提示次数
     */
    private static int tipTag = 0;

    String[] topTips;
    String[] centerTipLabels;
    String[] centerTipContents;

    public VoiceFragment() {
    }

    /**
     * Only this constructor creates xfUtils and loads the three tip arrays; a fragment made with
     * the no-argument constructor has neither.
     */
    public VoiceFragment(Context parentContext, int containerId, FragmentManager fragmentManager, RecognizedEnd recognizedEnd) {
        this.parentContext = parentContext;
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
        this.recognizedEnd = recognizedEnd;
        xfUtils = new XFUtils(parentContext, this);
        topTips = this.parentContext.getResources().getStringArray(R.array.voice_tips_for_top);
        centerTipLabels = this.parentContext.getResources().getStringArray(R.array.voice_tips_for_center_label);
        centerTipContents = this.parentContext.getResources().getStringArray(R.array.voice_tips_for_center_content);
    }

    @Override
    protected void initParams(View view) {
        // Restored by the system without recognizer or callback, the panel could only crash on a
        // tap, so it removes itself.
        if (xfUtils == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        xf_tv_period = (TextView) findViewById(R.id.xf_tv_period);
        mTipLayout = (LinearLayout) findViewById(R.id.voice_tip_layout);
        mVoiceTipLabel = (TextView) findViewById(R.id.xf_tv_tip_label);
        mVoiceTipContent = (TextView) findViewById(R.id.xf_voice_tip_content);
        mVoiceResult = (TextView) findViewById(R.id.recognized_voice_txt);
        xf_voice_img = (ImageView) findViewById(R.id.xf_voice_img);
        fragment_container =findViewById(R.id.fragment_container);
        fragment_container.setOnClickListener(this);
        voice_close_btn  =findViewById(R.id.voice_close_btn);
        voice_close_btn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_fragement;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Replaces parentContext with the attaching context, cast to Activity, so the host must be an
     * Activity or the cast throws ClassCastException.
     */
    protected void onAttachToContext(Context context) {
            parentContext = (Activity)context;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity)parentContext,new String[]{Manifest.permission.RECORD_AUDIO},1);
    }

    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission((Activity)parentContext,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void startListening(Long cid, Long uid,String consumerId) {
        // Without the permission it asks for it and reports canceled at once; recognition does not
        // start, so the caller must call again after the user grants it.
        if (!checkPermission()) {
            requestPermission();
            recognizedEnd.canceled();
        } else {
            RecognizedEvent.operatorBaseInfo = new OperatorBaseInfo();
            // String concatenation turns a null cid or uid into the text null rather than failing.
            RecognizedEvent.operatorBaseInfo.setCid(cid + "");
            RecognizedEvent.operatorBaseInfo.setUid(uid + "");
            RecognizedEvent.operatorBaseInfo.setConsumerid(consumerId);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, this);
            transaction.commitAllowingStateLoss();
            xfUtils.startListening();
        }
    }

    public void closeFragment() {
        hideLoading();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        // Both close paths end here, so canceled fires on every close; hideLoading first clears
        // the indicator that onParsing shows.
        recognizedEnd.canceled();
    }

    public void cancelListening(){
        xfUtils.cancelListening();
    }



    private void hideTipsAndPlaceHolder() {
        // 隐藏提示信息，显示主要内容占位
        mTipLayout.setVisibility(View.GONE);
        mVoiceResult.setVisibility(View.VISIBLE);
    }

    private void showTipsAndPlaceHolder() {
        // 更新提示
        if (topTips.length >= 4) {
            // Example: with tipTag 5 the top tip is index 1 and the center label and content are
            // index 2, then tipTag becomes 6. Arrays that are too short leave the old text in
            // place, but the counter still advances.
            xf_tv_period.setText(topTips[tipTag % 4]);
        }
        if (centerTipLabels.length >= 3 && centerTipLabels.length == centerTipContents.length) {
            mVoiceTipLabel.setText(centerTipLabels[tipTag % 3]);
            mVoiceTipContent.setText(centerTipContents[tipTag % 3]);
        }
        tipTag++;

        // 显示提示信息，隐藏主要内容占位
        mTipLayout.setVisibility(View.VISIBLE);
        mVoiceResult.setVisibility(View.GONE);
    }


    /**
     * 返回识别文本
     * @param sample1 识别出的文本
     * @param isLast 是否是最后一次
     */
    @Override
    public void onResultString(String sample1, boolean isLast) {
        hideTipsAndPlaceHolder();
        // isLast is not checked, so every result, partial or final, overwrites the shown text.
        voiceResultString = sample1;
        mVoiceResult.setText(voiceResultString);
    }



    /**
     * 返回音量变化
     * @param volume 音量大小
     */
    @Override
    public void onVolumeChanged(int volume) {
        // isAdded guards getContext, which returns null once the fragment is detached.
        if (isAdded()) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_0);
            // Thresholds step down from 20: volume 11 fails 20, 16 and 13 and picks level 5, while
            // 0 or less keeps level 0.
            if (volume >= 20) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_8);
            } else if (volume >= 16) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_7);
            } else if (volume >= 13) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_6);
            } else if (volume >= 10) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_5);
            } else if (volume >= 7) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_4);
            } else if (volume >= 5) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_3);
            } else if (volume >= 3) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_2);
            } else if (volume >= 1) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.speech_volume_1);
            }
            xf_voice_img.setImageDrawable(drawable);
        }
    }


    /**
     * 说话开始
     */
    @Override
    public void onBeginOfSpeech() {
        showTipsAndPlaceHolder();
    }

    /**
     * 讯飞正在识别
     *
     * @param sample2 识别结果
     * @param samplePath 录音文件路径
     */
    @Override
    public void onParsing(String sample2, String samplePath) {
        // In this class only closeFragment hides this indicator again.
        showLoading();
        voiceResultString = sample2;
        this.recognizedEnd.recognized(voiceResultString, samplePath);
    }


    /**
     * 语音结束
     * @param sample3 识别结果，为空时关闭页面
     */
    @Override
    public void onEndOfSpeech(String sample3, String sample2) {
        // Cancels the recognizer first, then closes on empty text, which reports canceled, or
        // forwards sample3 with sample2 as the second argument.
        cancelListening();
        voiceResultString = sample3;
        if (StringUtils.isEmpty(voiceResultString)) {
            closeFragment();
        } else {
            this.recognizedEnd.recognized(this.voiceResultString, sample2);
        }
    }

    @Override
    public void onError(SpeechError error) {
        // Only stops the recognizer: the panel stays open and recognizedEnd is not told, so the
        // user closes it by tapping.
        cancelListening();
    }


    @Override
    public void onClick(View v) {
        // The backdrop container and the close button share this handler, so a tap on either stops
        // recognition and closes the panel.
        cancelListening();
        closeFragment();
    }
    @Override
    protected String getPageName() {
        return "语音开单搜索";
    }

}
