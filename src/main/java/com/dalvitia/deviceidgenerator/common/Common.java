/*
 * Holds shared string constants: the check-in endpoint address, request parameter names, a check
 * code, and the characters used to build a query string.
 */
package com.dalvitia.deviceidgenerator.common;

public class Common {
	public static final String POSTURL="http://checkin.example/rom/Device.checkin.php";
	
	public static final String DEVGUID="devguid";
	public static final String DEV_GUID="dev_guid";
	public static final String CHECK="check";
	public static final String CHECKCODE="YOUR_CHECK_CODE";
	
	public static final String PARAMFIX="?";
	public static final String PARAMFIXLINK="&";
	public static final String PARAMEQUALS="=";
}
