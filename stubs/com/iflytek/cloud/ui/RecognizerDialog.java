// Stand-in for iFlytek MSC com.iflytek.cloud.ui.RecognizerDialog (vendor jar, not served): the code only declares a field of this type.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {

    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
    }
}
