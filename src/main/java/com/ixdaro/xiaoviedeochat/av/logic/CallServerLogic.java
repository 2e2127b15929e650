/*
 * Sends call-signalling requests for audio/video calls: invite, answer an invite, report a call
 * state and switch a device camera. Each method puts its arguments into a string map of form
 * parameters and hands it to the inherited request with a success and an error listener. The
 * listeners turn the server's code into ICallback results: 0 calls ok with a fresh SimpleResponse,
 * listed negative codes call error with that code, and a transport failure calls error with
 * ERROR_LOCAL. invite creates a new id in the static UUID_CALL that inviteResponse later sends as
 * crId, while state takes crId as an argument. A null callback means the result is dropped.
 */
package com.ixdaro.xiaoviedeochat.av.logic;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.logic.BaseLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONStringer;

public class CallServerLogic extends BaseLogic
{
	/**
	 * Shared by every instance and replaced on each invite, so inviteResponse sends whatever id
	 * the latest invite generated.
	 */
	public static String UUID_CALL = UUID.randomUUID().toString();
	
	/**错误码*/
	public static final int ERROR_LOCAL = -12346; //网络错误

	/**被请求端响应结果*/
	public static final int INTVITE_RESPONE_REFUSE = 0; //拒绝

	public static final int INTVITE_RESPONE_ACCEPT = 1; //接听

	public static final int INTVITE_RESPONE_HANG_UP = 2; //挂断

	/**请求端收到的响应状态*/
	public static final int INTVITE_RESPONSE_NO_CALL_HUNG_UP = 4; // 未接通挂断

	public static final int INTVITE_RESPONSE_NO_ANSWER = 5; // 无应答

	/**
	 * Receives the outcome of one request: ok on server code 0, error with the server code or
	 * ERROR_LOCAL otherwise.
	 */
	public interface ICallback<T>
	{
		void ok(T data);

		void error(int errno, String msg);
	}

	/**
	 * Sends the static UUID_CALL as crId instead of taking it as a parameter, so it answers the
	 * most recent invite made in this process. If no invite has run, it sends the id created when
	 * the class loaded.
	 */
	public void inviteResponse(String customerId, String invitorId, String roomId, int action,
	    final ICallback<SimpleResponse> call)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("invitorId", invitorId);
		params.put("roomId", roomId);
		params.put("action", String.valueOf(action));
		params.put("crId", UUID_CALL);
		request(params, false, " http://server.example/rom/api/125",
		    new Response.Listener<BaseResponse<SimpleResponse>>()
		    {
			    @Override
			    public void onResponse(BaseResponse<SimpleResponse> response)
			    {
				    if (null != call)
				    {
					    // Only 0 and -5 reach the callback; any other code calls neither ok nor
					    // error.
					    switch (response.getCode())
					    {
						    case 0:
						    {
							    call.ok(new SimpleResponse());
						    }
						    break;
						    case -5:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
					    }
				    }
			    }
		    }, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (null != call)
				{
					call.error(CallServerLogic.ERROR_LOCAL, "");
				}
			}
		});
	}

	/**
	 * Unlike inviteResponse, takes the call id as the crId argument; avType is fixed at "1", as in
	 * invite.
	 */
	public void state(String crId, String customerId, String invitorId, int state, String roomId,
	    final ICallback<SimpleResponse> call)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("invitorId", invitorId);
		params.put("state", String.valueOf(state));
		params.put("crId", crId);
		params.put("roomId", roomId);
		params.put("avType", "1");
		request(params, false, " http://server.example/rom/api/123",
		    new Response.Listener<BaseResponse<SimpleResponse>>()
		    {
			    @Override
			    public void onResponse(BaseResponse<SimpleResponse> response)
			    {
				    if (null != call)
				    {
					    // As in inviteResponse, only 0 and -5 are handled, and other codes produce
					    // no callback.
					    switch (response.getCode())
					    {
						    case 0:
						    {
							    call.ok(new SimpleResponse());
						    }
						    break;
						    case -5:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
					    }
				    }
			    }
		    }, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (null != call)
				{
					call.error(CallServerLogic.ERROR_LOCAL, "");
				}
			}
		});
	}

	public void switchCamera(String customerId, String devId, boolean useFront, final ICallback<SimpleResponse> call)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("devId", devId);
		// true sends cameraType "1", false sends "2".
		params.put("cameraType", useFront ? "1" : "2");
		request(params, false, " http://server.example/rom/api/121",
		    new Response.Listener<BaseResponse<SimpleResponse>>()
		    {
			    @Override
			    public void onResponse(BaseResponse<SimpleResponse> response)
			    {
				    if (null != call)
				    {
					    // 0 succeeds; -17, -5 and -1 are passed to error unchanged; other codes
					    // produce no callback.
					    switch (response.getCode())
					    {
						    case 0:
						    {
							    call.ok(new SimpleResponse());
						    }
						    break;
						    case -17:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
						    case -5:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
						    case -1:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
					    }
				    }
			    }
		    }, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (null != call)
				{
					call.error(CallServerLogic.ERROR_LOCAL, "");
				}
			}
		});
	}

	/**
	 * 
	 * @param invitorId 发起邀请的人
	 * @param infos 被邀请人
	 */
	public void invite(String customerId, String invitorId, String roomId, List<MemberInfo> infos,
	    final ICallback<SimpleResponse> call)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("invitorId", invitorId);
		params.put("roomId", roomId);
		params.put("avType", "1");
		// A null or empty list sends single "1" with an empty members string. One or more members
		// send single "2" with the list as a JSON array.
		if (null != infos && !infos.isEmpty())
		{
			params.put("single", "2");
			params.put("members", mberInfoToJson(infos));
		}
		else
		{
			params.put("single", "1");
			params.put("members", "");
		}
		// The id is replaced before the request goes out, so a later inviteResponse sends it even
		// if this request fails.
		UUID_CALL = UUID.randomUUID().toString();
		params.put("crId", UUID_CALL);
		request(params, false, " http://server.example/rom/api/124",
		    new Response.Listener<BaseResponse<SimpleResponse>>()
		    {
			    @Override
			    public void onResponse(BaseResponse<SimpleResponse> response)
			    {
				    if (null != call)
				    {
					    // This endpoint adds -501 to the codes passed to error, alongside -17, -5
					    // and -1.
					    switch (response.getCode())
					    {
						    case 0:
						    {
							    call.ok(new SimpleResponse());
						    }
						    break;
						    case -501:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
						    case -17:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
						    case -5:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
						    case -1:
						    {
							    call.error(response.getCode(), "");
						    }
						    break;
					    }
				    }
			    }
		    }, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (null != call)
				{
					call.error(CallServerLogic.ERROR_LOCAL, "");
				}
			}
		});
	}

	/**
	 * Writes the members as a JSON array of objects with keys _id, nickName and avatorUrl, in list
	 * order. For example, two members give [{"_id":…,"nickName":…,"avatorUrl":…},{…}].
	 */
	private String mberInfoToJson(List<MemberInfo> infos)
	{
		JSONStringer jsonStr = new JSONStringer();
		try
		{
			jsonStr.array();
			for (MemberInfo info : infos)
			{
				jsonStr.object();
				jsonStr.key("_id").value(info._id);
				jsonStr.key("nickName").value(info.nickName);
				jsonStr.key("avatorUrl").value(info.avatorUrl);
				jsonStr.endObject();
			}
			jsonStr = jsonStr.endArray();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonStr.toString();
	}
}
