/*
 * Holds the string keys shared across the app: names for values passed between screens, action
 * names, message attribute keys for call markers, cookie names and the field names of network
 * request parameters. Every member is a public static final String, so the value is fixed at
 * compile time. The code that puts a value and the code that reads it must use the same text, so
 * changing one of these strings changes the key for both sides at once.
 */
package com.ixdaro.xiaoviedeochat.application;

/**
 * 常量类
 * 
 */
public class Constant {
	// 全局传值用参数
	public static final String DEVICE_LIST = "device_list";

	/**
	 * Key for a single device's details, distinct from DEVICE_LIST, which names the whole list.
	 */
	public static final String DEVICE_INFO = "DeviceInfo";

	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * Message attribute keys that mark a message as a video call or a voice call.
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * 消息ext里面的机器人消息类型字段
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

	/**
	 * 机器人默认为聊天机器人
	 */
	public static final String CHAT_ROBOT = "item_robots";

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	public final static String GUI_ID = "guiId";

	/**
	 * Session cookie name. The two constants below are the standard HTTP header names: the server
	 * sets it with Set-Cookie and it is sent back with Cookie.
	 */
	public static final String SESSION_COOKIE = "PHPSESSID";

	public static final String SET_COOKIE_KEY = "Set-Cookie";

	public static final String COOKIE_KEY = "Cookie";

	/**
	 * Holds the same text as PARAMS_CUSTOMER_ID, so both name the same key.
	 */
	public static final String CUSTOMER_ID = "customerId";

	public static final String PHOTO_LIST = "photoList";

	public static final String PHOTO_URL = "url";

	public static final String PHOTO_SUB_ALBUM_POSITION = "subAlbumPosition";

	public static final String PHOTO_MAIN_ALBUM_POSITION = "mainAlbumPosition";

	public static final String SELECT_PHOTOS_MAP = "selectMap";

	public static final String SELECT_PHOTOS_RADIO = "selectResult";

	public static final String PHOTO_INFO = "PhotoInfo";

	/**
	 * Action-style names starting with "action_"; a receiver's filter must contain exactly this
	 * text to match.
	 */
	public static final String ACTION_UPDATE_PHOTO_CHANGE = "action_photo_change";

	public static final String USERINFO_CHANGE = "userinfo_change";

	public static final String RESULT = "result";

	public static final String IS_RADIO = "isRadio";

	public static final String ACTION_UPDATE_CURRENT_DEVICE = "action_update_current_device";
	public static final String IS_LOCAL = "isLoack";
	
	//是否是从上传页面创建登录的消息页面
	public static final String IS_CREATE_UPLOAD_ACTIVITY = "CREATED_FROM_UPLOAD_ACTIVITY";

	public static final String ACTION_UPDATE_DEVICE_LIST = "action_update_device_list";

	public static final String ALBUM_INFO = "AlbumInfo";
	
	public static final String VIDEO_TYPE = "VideoType";
	
	public static final String LOCAL_MEDIA_DIR = "XiaoxiPictures";
	
	//控制的设备列表
	public static final String CONTROL_DEVICE_INFO = "ControlDeviceInfo";
	
	//习惯设置
	public static final String HABIT_INFO = "HabitInfo";

	/**
	 * 解绑管理员的绑定状态
	 */
	public static final String UNBIND_ADMIN_STATE = "unbind_admin";
	/**
	 * 网络请求参数类型单个解绑
	 */
	public static final String UNBIND_TYPE_SINGLE = "0";

	/**
	 * 网络请求参数类型全体解绑
	 */
	public static final String UNBIND_TYPE_ALL = "1";

	/**
	 * Same value as PARAMS_BIND_CODE, so either constant names the same field.
	 */
	public static final String BIND_CODE = "bindCode";

	// 请求参数
	public static final String PARAMS_PASSWD = "passwd";
	/**
	 * Request field names; the server side must use this exact spelling and case, such as
	 * "dev_guid" next to "devId".
	 */
	public static final String PARAMS_AUTOPICKUP = "autopickup";
	public static final String PARAMS_DEV_GUID = "dev_guid";
	public static final String PARAMS_AGREEMENT_ID = "agreementId";
	public static final String PARAMS_CUSTOMER_ID = "customerId";
	public static final String PARAMS_JOINCUSTOMER_ID = "joinCustomerId";
	public static final String PARAMS_NUMBER = "number";
	public static final String PARAMS_BIND_CODE = "bindCode";
	public static final String PARAMS_TYPE = "type";
	public static final String PARAMS_OLD_PASSWD = "oldPasswd";
	public static final String PARAMS_NEW_PASSWD = "newPasswd";
	public static final String PARAMS_MSG = "msg";
	public static final String PARAMS_DEVID = "devId";
	public static final String PARAMS_ACTION = "action";
	public static final String PARAMS_AUTO_CLOCK = "autoClock";
	public static final String PARAMS_CLIENT_TIME = "clientTime";
	/**
	 * Has the same value "type" as PARAMS_TYPE, so both refer to one request field; per the
	 * Javadoc above, the unbind values are UNBIND_TYPE_SINGLE "0" and UNBIND_TYPE_ALL "1".
	 */
	public static final String PARAMS_UNBIND_TYPE = "type";
	public static final String PARAMS_OPERANTION_ID = "operantionId";
	public static final String PARAMS_DURATION = "duration";

	// 请求参数
	public final static String PARAMS_URL = "url";
	/**
	 * "url" is also the value of PHOTO_URL.
	 */
	public final static String PARAMS_LOGO = "logo";
	public final static String PARAMS_NAME = "name";
	public final static String PARAMS_PHONE = "phone";
	public final static String PARAMS_EMAIL = "email";
	public final static String PARAMS_PICTUREID = "pictureId";
	public static final String PARAMS_PICDESC = "picDesc";
	public final static String PARAMS_DEVICE_ID = "deviceId";
	public static final String PARAMS_ALBUM_ID = "albumId";
	public static final String PARAMS_ALBUM_NAME = "albumName";

	public static final String PARAMS_KEYWORD = "keyword";

	public static final String PARAMS_CHECK_NUM = "checknum";

}
