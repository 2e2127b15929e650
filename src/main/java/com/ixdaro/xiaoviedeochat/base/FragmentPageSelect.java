/*
 * Callback a page implements to be told it was selected.
 */
package com.ixdaro.xiaoviedeochat.base;

public interface FragmentPageSelect {
	void onSelect();
}
