/*
 * Shows a non-cancelable dialog with the agreement text, built from styled spans, and reports the
 * user's choice to an observer. Callers chain setObserver and setUpdate before showing it, because
 * initParams reads both fields when the view is built. The update flag selects the "terms have
 * changed" wording instead of the first-use wording. Both wordings make the two bold agreement
 * titles tappable, and each title opens its page in WorkCheckActivity. Each button sends false or
 * true to the observer and then closes the dialog.
 */
package com.calnoren.saas.commons.helper;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.SpanUtils;
import com.sum.library.app.BaseDialogFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.view.ClickLineSpan;

public class PrivacyShowView extends BaseDialogFragment {
    private Observer<Boolean> observer;
    private boolean update;

    public PrivacyShowView setObserver(Observer<Boolean> observer) {
        this.observer = observer;
        return this;
    }

    public PrivacyShowView setUpdate(boolean update) {
        this.update = update;
        return this;
    }

    @Override
    protected void initParams(View view) {
        // Back presses and outside touches cannot close the dialog, so it closes only through a
        // button and the observer always gets an answer.
        setCancelable(false);
        TextView textView = view.findViewById(R.id.choice_container_content);
        if (update) {
            updateTip(textView);
        } else {
            loginTip(textView);
        }

        // Decline sends false. dismissAllowingStateLoss lets the dialog close even if the host has
        // already saved its state, where a plain dismiss would throw.
        view.findViewById(R.id.choice_container_negative).setOnClickListener(v -> {
            if (observer != null) {
                observer.onChanged(false);
            }
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.choice_container_positive).setOnClickListener(v -> {
            if (observer != null) {
                observer.onChanged(true);
            }
            dismissAllowingStateLoss();
        });
    }

    /**
     * First-use wording: a thanks line, a request to read the two agreements, each shown bold and
     * without underline and opening its own page, then the rule that the service needs acceptance
     * of all terms.
     */
    private void loginTip(TextView textView) {
        SpanUtils.with(textView)
                .append("感谢您信任并使用云栈订货App!\n云栈订货非常重视您的隐私保护和个人信息保护。在您使用云栈订货提供的服务前，请务必认真阅读")
                .append("《云栈科技用户使用协议》").setBold().setClickSpan(new ClickLineSpan(getContext()) {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Opens the service agreement page; the page title comes from a string
                        // resource.
                        WorkCheckActivity.openUrl(PrivacyShowView.this.getContext(), "https://docs.example/servieritems.html", getString(R.string.text_service_items));
                    }
                }.disableUnderLine())
                .append("及").append("《云栈订货隐私政策》").setBold().setClickSpan(new ClickLineSpan(getContext()) {
            @Override
            public void onClick(@NonNull View view) {
                WorkCheckActivity.openUrl(PrivacyShowView.this.getContext(), "https://docs.example/secrecy_base.html", getString(R.string.text_private_items));
            }
        }.disableUnderLine())
                .append("全部条款，您同意并接受全部协议条款后方可使用云栈订货提供的服务。\n" +
                        "我们会一直采取行业领先的安全防护措施来保护您的个人信息安全。在您使用云栈订货App的过程中可能会收集您的地理位置信息、设备、相册等相关信息。"
                        + "未经您的允许，云栈订货不会向任何第三方提供您的信息。")
                .create();
    }

    /**
     * Update wording: it tells the user that parts of both agreements have changed and that
     * continuing to use the app counts as agreement. The same two clickable titles are used.
     */
    private void updateTip(TextView textView) {
        SpanUtils.with(textView).append("亲爱的用户您好！\n我们已对").append("《云栈科技用户使用协议》").setBold().setClickSpan(new ClickLineSpan(getContext()) {
                    @Override
                    public void onClick(@NonNull View view) {
                        WorkCheckActivity.openUrl(PrivacyShowView.this.getContext(), "https://docs.example/servieritems.html", getString(R.string.text_service_items));
                    }
                }.disableUnderLine())
                .append("及").append("《云栈订货隐私政策》").setBold().setClickSpan(new ClickLineSpan(getContext()) {
            @Override
            public void onClick(@NonNull View view) {
                WorkCheckActivity.openUrl(PrivacyShowView.this.getContext(), "https://docs.example/secrecy_base.html", getString(R.string.text_private_items));
            }
        }.disableUnderLine())
                .append("的部分条款进行调整和更新。我们非常重视您的数据安全和信息保护，为了保障您的合法权益，请您务必认真阅读更新版协议条款，一旦您开始使用，即表示您已充分理解并同意前述协议。")
                .create();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the content, negative and positive view ids that initParams
        // looks up.
        return R.layout.privacy_dialog_show;
    }
}
