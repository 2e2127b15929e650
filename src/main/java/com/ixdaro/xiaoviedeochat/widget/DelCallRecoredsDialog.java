/*
 * A confirmation dialog for deleting call records. Both buttons close it, and only the confirm
 * button then calls DialogAction.confirm().
 */
package com.ixdaro.xiaoviedeochat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixdaro.xiaoviedeochat.R;

/**
 * 删除通话记录的确认框：确认时调用 DialogAction.confirm()，取消时只关闭
 */
public class DelCallRecoredsDialog extends Dialog implements View.OnClickListener {

	public interface DialogAction {
		void confirm();
	}

	private DialogAction mAction;

	public DelCallRecoredsDialog(Context context, DialogAction action) {
		super(context);
		this.mAction = action;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_del_callrecords);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first for either button, so it is gone before confirm() runs. A null
		// action just closes it.
		dismiss();
		if (v.getId() == R.id.tv_confirm && mAction != null) {
			mAction.confirm();
		}
	}

}
