/*
 * Click listener base for views that may carry a button-right check. For a TextViewOnRight with a
 * listener, the view's text is passed to onButtonRight and the click is dropped if that returns
 * false. Otherwise the click goes to the subclass's handleOnClick.
 */
package com.calnoren.saas.commons;

import android.view.View;

import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.view.TextViewOnRight;

public abstract class CommonOnClickListner implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		if(TextViewOnRight.class.isInstance(view)){
			TextViewOnRight tv = (TextViewOnRight) view;
			RightManger.OnButtonRightListener listener = tv.getOnButtonRightListener();
			if(listener != null){
				if(!listener.onButtonRight(tv.getText().toString())){
					return;
				}

			}
		}
		handleOnClick(view);
	}

	protected abstract void handleOnClick(View view);
}
