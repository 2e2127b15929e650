/*
 * Provides a dialog fragment that inflates a hint layout with a title, a message, and either one
 * button or a pair of buttons. onCreateView caches each view, and the getters hand them to the
 * caller to set text and listeners. The getters and showTwoBtn therefore see null until the view
 * has been created.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.R;

public class AlertDialogFragment extends DialogFragment{
	
	TextView tv_title;
	TextView tv_msg;
	
	RelativeLayout rl_oneAction_parent;
	Button btn_one;
	
	RelativeLayout rl_twoAction_parent;
	Button btn_twoAction_left;
	Button btn_twoAction_right;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate(resource, root) attaches the view to root and returns root when root is
		// non-null; when the fragment is shown as a dialog the container is null, so the layout is
		// only inflated.
		View view= inflater.inflate(R.layout.fragment_dialog_hint, container);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_msg = (TextView)view.findViewById(R.id.tv_msg);
		rl_oneAction_parent = (RelativeLayout)view.findViewById(R.id.rl_oneAction_parent);
		btn_one = (Button)view.findViewById(R.id.btn_one);
		rl_twoAction_parent = (RelativeLayout)view.findViewById(R.id.rl_twoAction_parent);
		btn_twoAction_left = (Button)view.findViewById(R.id.btn_twoAction_left);
		btn_twoAction_right = (Button)view.findViewById(R.id.btn_twoAction_right);
		return view;
	}
	
	/**
	 * 显示二个按钮
	 */
	public void showTwoBtn(boolean twoButtons){
		
		// Exactly one group is visible afterwards: true shows the two-button row and hides the
		// single button, and false does the reverse. Call it only after onCreateView, because both
		// fields are null before that.
		rl_twoAction_parent.setVisibility(twoButtons?View.VISIBLE:View.GONE);
		rl_oneAction_parent.setVisibility(!twoButtons?View.VISIBLE:View.GONE);
	}
	

	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	public RelativeLayout getRl_oneAction_parent() {
		return rl_oneAction_parent;
	}

	public Button getBtn_one() {
		return btn_one;
	}

	public RelativeLayout getRl_twoAction_parent() {
		return rl_twoAction_parent;
	}

	public Button getBtn_twoAction_left() {
		return btn_twoAction_left;
	}

	public Button getBtn_twoAction_right() {
		return btn_twoAction_right;
	}

}
