package com.ixdaro.xiaoviedeochat.av;

/**
 * 开关状态，状态改变时回调 onCheckedChanged
 */
public abstract class MyCheckable {

	private boolean mChecked;

	public MyCheckable(boolean checked) {
		mChecked = checked;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			onCheckedChanged(checked);
		}
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	protected abstract void onCheckedChanged(boolean checked);
}
