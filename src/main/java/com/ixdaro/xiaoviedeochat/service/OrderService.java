/*
 * Forwards device control commands in the background. The receiver registered in onCreate takes
 * each action_send_order broadcast and reads its ControlDeviceInfo extra. It posts the command
 * with Volley to the device's local IP on the same Wi-Fi, or to a remote endpoint otherwise, and
 * only logs the result. The service is sticky and starts itself again from onDestroy, and a nested
 * thread can read UDP JSON packets on port 34345.
 */
package com.ixdaro.xiaoviedeochat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.ControlDeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：指令发送和接收后台service
 */
public class OrderService extends Service {

	private String TAG=getClass().getSimpleName();
	private String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action_send_order");
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// From Android 13 the receiver is marked not exported, so only this app's broadcasts reach
		// it. Earlier versions instead require senders to hold the app's broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(orderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(orderReceiver, intentFilter, "com.ixdaro.xiaoviedeochat.permission.APP_BROADCAST", null);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(orderReceiver);
		// Asks the system to start this service again right after it is destroyed, which brings
		// the command receiver back.
		startService(new Intent(this, OrderService.class));
	}
	private BroadcastReceiver orderReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Log.i(TAG, "action="+action);
			// Only action_send_order triggers any work; connectivity broadcasts match the second
			// branch and do nothing.
			if(action.equals("action_send_order")){
				ControlDeviceInfo orderInfo=(ControlDeviceInfo)intent.getSerializableExtra("ControlDeviceInfo");
				Log.i(TAG, "获取指令: "+orderInfo);
				sendMoveAction(orderInfo);
			}else if(action.equals(CONNECTIVITY_CHANGE_ACTION)){
			}
		}
	};	
	/**移动后台指令*/
	private float maxMoveValue=30f;
	/**
	 * This field is shared across calls and read by the response callbacks, so a later
	 * sendMoveAction changes the URL logged for an earlier request.
	 */
	private String useURL="";
	
	public void sendMoveAction(ControlDeviceInfo orderInfo){

		if(orderInfo!=null){
			// The local IP is used only when the command carries an SSID equal to the phone's
			// current one. A null SSID always falls back to the remote endpoint.
			if(orderInfo.getLocalSSID()!=null && orderInfo.getLocalSSID().equals(NetUtils.getSSID(this))){
				useURL="http://"+orderInfo.getLocalIP();
			}else{
				useURL=" http://app.example/rom/api/122";
			}
			Map<String,String> postMap=new HashMap<String, String>();
			postMap.put("control", new Gson().toJson(orderInfo));
			postMap.put("devId", orderInfo.getCumstomerId());
			Log.i(TAG, "##发送指令集 ,url="+useURL+",postmap="+postMap );
			GsonRequest<BaseResponse<ControlDeviceInfo>> request=new GsonRequest<BaseResponse<ControlDeviceInfo>>(Request.Method.POST, useURL, postMap, new TypeToken<BaseResponse<ControlDeviceInfo>>(){}.getType(), 
					new Response.Listener<BaseResponse<ControlDeviceInfo>>() {
				@Override
				public void onResponse(BaseResponse<ControlDeviceInfo> response) {
					// Code 0 is logged as success, 2 as failure and any other code as a plain
					// result; nothing else follows.
					switch (response.getCode()) {
					case 0:
						Log.i(TAG, "##指令发送成功,useurl="+useURL+",结果="+response.toString());
						break;
					case 2:
						Log.i(TAG, "##指令发送失败,useurl="+useURL+",结果="+response.toString());
						break;
					default:
						Log.i(TAG, "##指令发送结果,useurl="+useURL+",结果="+response.toString());
						break;
					}
				}
			}, 
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, "##指令发送异常="+error);
				}
			});

			// Queues the request; the listeners above run when Volley delivers the response or the
			// error.
			RequestManager.addRequest(request, this);
		}
	}
	
	/**监听指令*/
	class ConnectThread extends Thread {
		
		private DatagramSocket socket = null;// 客户端socket
		
		@Override
		public void run() {
			super.run();
			Log.i(TAG, "##循环获取连接数据-开始");
			if(socket==null){
				try {
					// Binds port 34345 on all interfaces with broadcast enabled. If binding fails,
					// the thread ends without looping.
					socket=new DatagramSocket(34345, InetAddress.getByName("0.0.0.0"));
					socket.setReuseAddress(false);  
					socket.setBroadcast(true); 
					} catch (Exception e) {
						Log.i(TAG, "##udp service socketexception="+e.getMessage());
						return;
					}  
			}
			
			while(!isInterrupted()) {
				try {
					byte[] recvBuf = new byte[15000]; 
				DatagramPacket	packet = new DatagramPacket(recvBuf, recvBuf.length);
					socket.receive(packet);//接受服务端发来的消息 , 阻塞  
					byte[] data = packet.getData();
					// Only the received length is decoded, because the 15000-byte buffer is
					// usually longer than the packet.
					String msg= new String(data, 0, packet.getLength()); 
					Log.i(TAG, "##获取连接数据 Msg="+msg);
					ControlDeviceInfo info=new Gson().fromJson(msg, ControlDeviceInfo.class);
					
					Thread.sleep(1000*3);
					
				} catch (InterruptedException e) {
					Log.i(TAG, "##获取连接数据 service interruptedexception="+e.getMessage());
				} catch (IOException e) {
					Log.i(TAG, "##获取连接数据 service ioexception="+e.getMessage());
				}catch (JsonSyntaxException jsonex) {
					Log.i(TAG, "##获取连接数据 service jsonsyntaxexcetion="+jsonex.getMessage());
				}catch (NullPointerException jsonex) {
					// A NullPointerException, for example once stopConnect has set socket to null,
					// ends the loop. The other caught errors are logged and the loop goes on.
					Log.i(TAG, "##获取连接数据 service NullPointerException="+jsonex.getMessage());
					break;
				}
			}
		}
		private void stopConnect(){
			Log.i(TAG, "##循环获取连接数据-结束");
			// Interrupting alone does not wake a blocked receive, so the socket is also closed to
			// release it.
			if(!isInterrupted()){
				interrupt();
			}
			if(socket!=null){
				socket.disconnect();
				socket.close();
				socket=null;
			}
		}
	}
	
}
