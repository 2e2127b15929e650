/*
 * Holds the server endpoint addresses as string constants, each built from the one host in
 * YU_NAME, so changing that constant moves every address at once. Most endpoints are numbered
 * paths under /rom/api/, a few name PHP scripts on the same path, and the upload and bind
 * addresses use other paths. Nested classes group the call-control and call-record endpoints, and
 * getUri builds a numbered address at run time from BASE_URL.
 */
package com.ixdaro.xiaoviedeochat.api;

/**
 * Api类中存放各种接口地址
 */
public class Api {
    /**
     * Host joined into every address below, so one edit here changes them all.
     */
    public static final String YU_NAME="app.vendor.example";
    /**
     * Prefix that getUri appends numbers to and that GsonRequest strips from a failed request's
     * URL to build its toast; it has the same leading space as the numbered constants, so
     * getUri(101) yields exactly USER_REGIST.
     */
    public static final String BASE_URL =" http://"+YU_NAME+"/rom/api/";//api接口网址
    /**
     * Unlike the numbered endpoints, this one names a PHP script under the same /rom/api/ path.
     */
    public static final String DEVICE_PULIC_URL =" http://"+YU_NAME+"/rom/api/Host.device.php";//获取设备信息的公用地址
    /**
     * Upload area under /rom/appUpload/ rather than /rom/api/; USER_LOGO_UPDATE is this prefix
     * followed by 10.
     */
    public static final String BASE_IMAGE_URL ="http://"+YU_NAME+"/rom/appUpload/";
    /**
     * Ends with "?" so a query string can be appended directly; GsonRequest.mergeGetUrl also skips
     * adding its own "?" when a URL already ends with one.
     */
    public static final String BIND_URL_START = "http://"+YU_NAME+"/d.php?";
    public static final String USER_LOGO_UPDATE= "http://"+YU_NAME+"/rom/appUpload/10";//修改用户头像地址
    //用户注册
    public static final String USER_REGIST=" http://"+YU_NAME+"/rom/api/101";
    //用户验证
    public static final String VERIFICATION= " http://"+YU_NAME+"/rom/api/102";
    //用户登录
    public static final String USER_LOGIN=" http://"+YU_NAME+"/rom/api/104";
    //邮箱找回密码
    public static final String PASSWORD_EMAIL= " http://"+YU_NAME+"/rom/api/105";
    //手机找回密码
    public static final String PASSWORD_PHONE= " http://"+YU_NAME+"/rom/api/105";

    //修改用户信息接口
    public static final String DEVICE_INFOUPDATE=" http://"+YU_NAME+"/rom/api/106";
    //获取用户信息
    public static final String USER_INFO=" http://"+YU_NAME+"/rom/api/107";
    //更新用户信息
    public static final String USER_UPDATE=" http://"+YU_NAME+"/rom/api/108";
    //查找
    public static final String USER_SEARCH=" http://"+YU_NAME+"/rom/api/109";
    //我的添加好友
    public static final String DEVICE_RELATION=" http://"+YU_NAME+"/rom/api/111";
    //我的删除好友
    public static final String DEVICE_RELATION_REMOVE=" http://"+YU_NAME+"/rom/api/112";
    //好友的删除
    public static final String NEW_REMOVE=" http://"+YU_NAME+"/rom/api/112";

    /**
     * Endpoint 113, placed beside the friend add and remove endpoints 111 and 112.
     */
    public static final String DEVICE_USERS=" http://"+YU_NAME+"/rom/api/113";

    //询问用户是否和自己绑定好友
    public static final String ASK=" http://"+YU_NAME+"/rom/api/114";
    //邀请智能设备
    public static final String INVITATION=" http://"+YU_NAME+"/rom/api/115";

    //邀请消息回复
    public static final String MSG_RESPONSE=" http://"+YU_NAME+"/rom/api/115";

    /**
     * Endpoint 116, next to DEVICE_USERS (113) in name but with its own number.
     */
    public static final String USERS_DEVICE=" http://"+YU_NAME+"/rom/api/116";
    //修改设备管理员的权限:
    public static final String  MODIFY_DEVICE_ADMIN=" http://"+YU_NAME+"/rom/api/118";
    //获取每一个机器人信息
    public static final String  ROBOT_EACH =" http://"+YU_NAME+"/rom/api/117";
    //设置自动锁屏时间（seconds）
    public static final String  AUTO_LOCKER=" http://"+YU_NAME+"/rom/api/126";
    //升级固件
    public static final String  UPDATE_VERSION=" http://"+YU_NAME+"/rom/api/127";
    //上传图片获取url
    public static final String  ALBUM_UPLOAD_PHOTO=" http://"+YU_NAME+"/rom/api/130";
    //删除相册图片或者设置封面
    public static final String  ALBUM_PHOTO_DELETE=" http://"+YU_NAME+"/rom/api/132";
    //添加相册
    public static final String  ALBUM_ADD=" http://"+YU_NAME+"/rom/api/134";
    //删除相册
    public static final String  ALBUM_DELETE =" http://"+YU_NAME+"/rom/api/136";
    //显示相册
    public static final String  ALBUM_LIST=" http://"+YU_NAME+"/rom/api/137";
    //相册图片显示
    public static final String  ALBUM_PHOTO_LIST=" http://"+YU_NAME+"/rom/api/138";
    //显示图片
    public static final String  ALBUM_PHOTO_LIST_DISPLAY=" http://"+YU_NAME+"/rom/api/139";
    //获取所有信息
    public static final String  GET_ALL_MSG =" http://"+YU_NAME+"/rom/api/140";
    //阅读信息
    public static final String  MSG_READ =" http://"+YU_NAME+"/rom/api/141";
    //删除消息
    public static final String  DEL_MSG=" http://"+YU_NAME+"/rom/api/142";
    //获取所有习惯
    public static final String  HABIT_ALL=" http://"+YU_NAME+"/rom/api/143";
    //发送习惯apk
    public static final String  HABIT_SEND=" http://"+YU_NAME+"/rom/api/144";
    /**
     * Like DEVICE_PULIC_URL, a named PHP script under /rom/api/ rather than a numbered endpoint.
     */
    public static final String  CALL_USERINFO=" http://"+YU_NAME+"/rom/api/Call.userinfo.php";
    /**
     * Not an address but a plain action name, kept among the URL constants.
     */
    public static final String ACTION_SEND_ORDER ="action_send_order";
    public static final String DEVICE_USERINFO=" http://"+YU_NAME+"/rom/api/Device.userinfo.php";
    public static final String CHAT_ROOM_INVITED=" http://"+YU_NAME+"/rom/api/Chatroom.invite.php";



    /**
     * Endpoint 122, grouped by name with the device endpoints rather than with AVCall.
     */
    public static final String DEVICE_REMOTECONTROL_URL= " http://"+YU_NAME+"/rom/api/122";

    /**
     * Call-control endpoints; REFUSE resolves to the same address as AUTO_LOCKER, endpoint 126.
     */
    public static final class AVCall{
        public static final String REFUSE=" http://"+YU_NAME+"/rom/api/126";
        public static final String SWITCH_CAMERA=" http://"+YU_NAME+"/rom/api/121";
        public static final String STATE = " http://"+YU_NAME+"/rom/api/123";
        public static final String INVITE = " http://"+YU_NAME+"/rom/api/124";
        public static final String INVITE_RESPONSE = " http://"+YU_NAME+"/rom/api/125";
    }

    //通话记录接口
    public static final class CllRececord{
        //查询单条通话记录详情
        public static final String GET_DETAIL_RECORDS= " http://"+YU_NAME+"/rom/api/147";
        //删除通话记录
        public static final String DEL_RECORDS= " http://"+YU_NAME+"/rom/api/148";
        //标记通话记录
        public static final String RED_RECORDS= " http://"+YU_NAME+"/rom/api/149";
        //获取所有通话记录
        public static final String GET_ALL_RECORDS= " http://"+YU_NAME+"/rom/api/150";
        //获取未读通话记录
        public static final String GET_MSG_RECORDS_COUNT= " http://"+YU_NAME+"/rom/api/151";
    }

    /**
     * Appends the decimal form of uriNum to BASE_URL, so getUri(117) equals ROBOT_EACH; no range
     * check is made and a negative number keeps its minus sign.
     */
    public static final String getUri(int uriNum) {
        StringBuffer stringBuffer = new StringBuffer(BASE_URL);
        stringBuffer.append(uriNum);
        return stringBuffer.toString();
    }

}
