package com.ixdaro.xiaoviedeochat;

/**
 * 广播接收 action
 * 
 */
public class Action {

	/**
	 * 注册成功
	 */
	public static final String REGIST_FINISH = "regist_finish";

}
