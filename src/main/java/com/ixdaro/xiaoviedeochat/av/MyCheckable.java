/*
 * Abstract on/off switch: subclasses react to changes by implementing onCheckedChanged.
 */
package com.ixdaro.xiaoviedeochat.av;

/**
 * 开关：AvActivity 的静音开关由它派生，实现 onCheckedChanged
 */
public abstract class MyCheckable {

	public MyCheckable(boolean checked) {
	}

	protected abstract void onCheckedChanged(boolean checked);
}
