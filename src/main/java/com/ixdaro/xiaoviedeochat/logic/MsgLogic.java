/*
 * Wraps the app's message, invitation and call-record server calls as asynchronous POST requests:
 * each public method fills a form-parameter map, builds a GsonRequest that parses the reply into a
 * BaseResponse of the expected payload type, and queues it through RequestManager. A reply code of
 * 0 counts as success, while other codes and Volley errors go to the caller through one of two
 * callback styles: IMsgCallback (payload or bare error) or ICallback (success or numeric error
 * code). getMsgList also replaces the local MsgInfo table, which getMsgFromDB and getMsgCount read
 * back without a network call. Every request method returns before the reply arrives.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.CallRecordEntity;
import com.ixdaro.xiaoviedeochat.domain.CallRecordsDetailEntity;
import com.ixdaro.xiaoviedeochat.domain.MsgCountEntity;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgLogic {
	/**
	 * 批量删除消息
	 */
	public void delMsg(Map<String, MsgInfo> selectMsg,
			final IMsgCallback<SimpleResponse> callback) {
		// Joins the msgId of every selected entry into one comma-separated string; map keys are
		// ignored and the order follows the map's iteration order. For three entries with ids 7, 9
		// and 12 the value is "7,9,12", and an empty map sends an empty string.
		Map<String, String> params = new HashMap<String, String>();
		// needComma is false only for the first entry, so a separator goes before every id but the
		// first and none trails at the end.
		boolean needComma = false;
		StringBuffer msgId = new StringBuffer();
		for (Map.Entry<String, MsgInfo> entry : selectMsg.entrySet()) {
			if (needComma) {
				msgId.append(",");
			} else {
				needComma = true;
			}
			msgId.append(entry.getValue().getMsgId());
		}
		params.put("msgId", msgId.toString());
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST,
				" http://app.example/rom/api/142", params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> result) {
						// Code 0 with a non-null payload goes to ok, code 0 with a null payload
						// invokes neither callback method, and any other code goes to error.
						int code = result.getCode();
						switch (code) {
						case 0:
							SimpleResponse data = result.getData();
							if (data != null && callback != null) {
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "UpdateVersionLogic");
	}

	/**
	 * 批量已读消息标记
	 */
	public void readAction(String msgId,
			final IMsgCallback<SimpleResponse> callback) {

		Map<String, String> params = new HashMap<String, String>();
		// The id is sent exactly as given, with no splitting or joining here.
		params.put("msgId", msgId);
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST, " http://app.example/rom/api/141",
				params, new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							SimpleResponse data = result.getData();
							if (data != null && callback != null) {
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "UpdateVersionLogic");
	}

	/*
	 * 消息处理
	 */
	public void responseAction(final IMsgCallback<SimpleResponse> callback,
			boolean accept, String msg, MsgInfo info) {

		Map<String, String> params = new HashMap<String, String>();
		// rId takes the value of MyApplication.getUUID for the app context and userId the current
		// customer id; actionType is "1" when accept is true and "0" otherwise.
		params.put("rId", MyApplication.getUUID(MyApplication.getAppContext()));
		params.put("userId", AccountInfoManager.getInstance().getCustomerId());
		params.put("msg", msg);
		// info must not be null, since its msgId is read here before the request is built.
		params.put("msgId", info.getMsgId());
		params.put("actionType", accept ? "1" : "0");
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST, " http://app.example/rom/api/115", params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							SimpleResponse data = result.getData();
							if (data != null && callback != null) {
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		// Shares its endpoint with invitation but sends msgId, userId and rId instead of
		// messageId.
		RequestManager.addRequest(request, "responseAction");

	}

	public void getMsgList(final IMsgCallback<List<MsgInfo>> callback) {

		// The request carries no parameters.
		Map<String, String> params = new HashMap<String, String>();
		GsonRequest<BaseResponse<List<MsgInfo>>> request = new GsonRequest<BaseResponse<List<MsgInfo>>>(
				Request.Method.POST,
				" http://app.example/rom/api/140", params,
				new TypeToken<BaseResponse<List<MsgInfo>>>() {
				}.getType(),
				new Response.Listener<BaseResponse<List<MsgInfo>>>() {
					@Override
					public void onResponse(BaseResponse<List<MsgInfo>> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							List<MsgInfo> data = result.getData();
							if (data != null && callback != null) {
								// The fresh list is written to the database before callback.ok
								// runs, so code in the callback can already read it back through
								// getMsgFromDB or getMsgCount.
								saveMsg(data);
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "UpdateVersionLogic");
	}

	/**
	 * Replaces the whole MsgInfo table with the given list, so the table holds only the latest
	 * server list. A DbException from either step is only logged; if it comes from saveAll, the
	 * old rows are already deleted. The DbUtils handle is closed in finally on every path.
	 */
	private void saveMsg(List<MsgInfo> msgList) {
		DbUtils db = DbUtils.create(MyApplication.getAppContext());
		try {
			db.deleteAll(MsgInfo.class);
			db.saveAll(msgList);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 从本地查询取消息
	 */
	public List<MsgInfo> getMsgFromDB() {
		// Stays null when the query throws DbException, so callers must handle a null result.
		List<MsgInfo> list = null;
		DbUtils db = DbUtils.create(MyApplication.getAppContext());
		try {
			list = db.findAll(MsgInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}

	public int getMsgCount() {
		int count = 0;
		DbUtils db = DbUtils.create(MyApplication.getAppContext());
		try {
			// The row count is a long cast to int; on DbException the method returns 0.
			count = (int) db.count(MsgInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return count;
	}

	/**
	 * 邀请处理
	 */
	public void invitation(boolean agree, String msgId, String msg,
			final ICallback callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("messageId", msgId);
		params.put("actionType", agree ? "1" : "0");
		// msg is added only when it is neither null nor empty, so a blank reply omits the field.
		if (!TextUtils.isEmpty(msg)) {
			params.put("msg", msg);
		}
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST, " http://app.example/rom/api/115",
				params, new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> result) {
						// The callback is invoked here without a null check, and a reply with code
						// 0 but null data invokes neither of its methods.
						int code = result.getCode();
						switch (code) {
						case 0:
							SimpleResponse data = result.getData();
							if (data != null) {
								// Success needs both reply code 0 and getReposne equal to 1; any
								// other flag value is reported as error(0).
								if (data.getReposne() == 1) {
									callback.ok();
								} else {
									callback.error(0);
								}
							}
							break;
						default:
							// The server's non-zero code is passed through unchanged, so callers
							// can tell it apart from the local values 0 and -12.
							callback.error(code);
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.error(-12);
					}
				});
		RequestManager.addRequest(request, "UpdateVersionLogic");
	}

	public void getCallRecords(String customerId,
			final IMsgCallback<List<CallRecordEntity>> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		GsonRequest<BaseResponse<List<CallRecordEntity>>> request = new GsonRequest<BaseResponse<List<CallRecordEntity>>>(
				Request.Method.POST,
				" http://app.example/rom/api/150", params,
				new TypeToken<BaseResponse<List<CallRecordEntity>>>() {
				}.getType(),
				new Response.Listener<BaseResponse<List<CallRecordEntity>>>() {
					@Override
					public void onResponse(
							BaseResponse<List<CallRecordEntity>> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							List<CallRecordEntity> data = result.getData();
							// A reply with code 0 but null data invokes neither callback method.
							if (data != null && callback != null) {
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "getCallRecords");
	}

	public void getCallRecordsDetail(String customerId, String accpetId,
			final IMsgCallback<List<CallRecordsDetailEntity>> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("accpetId", accpetId);
		GsonRequest<BaseResponse<List<CallRecordsDetailEntity>>> request = new GsonRequest<BaseResponse<List<CallRecordsDetailEntity>>>(
				Request.Method.POST,
				" http://app.example/rom/api/147", params,
				new TypeToken<BaseResponse<List<CallRecordsDetailEntity>>>() {
				}.getType(),
				new Response.Listener<BaseResponse<List<CallRecordsDetailEntity>>>() {
					@Override
					public void onResponse(
							BaseResponse<List<CallRecordsDetailEntity>> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							List<CallRecordsDetailEntity> data = result
									.getData();
							if (data != null && callback != null) {
								callback.ok(data);
							}
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "getCallRecords");
	}

	public void getMsgCount(String customerId,
			final IMsgCallback<MsgCountEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		GsonRequest<BaseResponse<MsgCountEntity>> request = new GsonRequest<BaseResponse<MsgCountEntity>>(
				Request.Method.POST,
				" http://app.example/rom/api/151", params,
				new TypeToken<BaseResponse<MsgCountEntity>>() {
				}.getType(),
				new Response.Listener<BaseResponse<MsgCountEntity>>() {
					@Override
					public void onResponse(BaseResponse<MsgCountEntity> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							// ok receives the payload even when it is null, so callers must accept
							// a null MsgCountEntity.
							MsgCountEntity entity = result.getData();
							callback.ok(entity);
							break;

						default:
							if (callback != null) {
								callback.error();
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.error();
						}
					}
				});
		RequestManager.addRequest(request, "getCallRecords");
	}

	public void delRecords(String customerId, String accpetId,
			final ICallback callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("accpetId", accpetId);
		// Reply handling is shared with readRecords through requestSimple; only the parameters and
		// endpoint differ.
		requestSimple(params, " http://app.example/rom/api/148",
				callback);
	}

	public void readRecords(String customerId, String id,
			final ICallback callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		params.put("id", id);
		requestSimple(params, " http://app.example/rom/api/149",
				callback);
	}

	/**
	 * Success needs reply code 0 plus either getReposne or getResponse equal to 1, so a reply that
	 * sets only one of the two flags still counts. Otherwise it reports error(0) for a flag miss,
	 * the server's code for a non-zero reply, and -12 for a Volley error.
	 */
	private void requestSimple(Map<String, String> params, String url,
			final ICallback callback) {
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST, url, params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> result) {
						int code = result.getCode();
						switch (code) {
						case 0:
							SimpleResponse data = result.getData();
							if (data != null) {
								if (data.getReposne() == 1
										|| data.getResponse() == 1) {
									callback.ok();
								} else {
									callback.error(0);
								}
							}
							break;
						default:
							callback.error(code);
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.error(-12);
					}
				});
		RequestManager.addRequest(request, "delRecord");
	}

	/**
	 * Used where only the payload matters: ok gets the parsed data, and error carries no detail on
	 * whether the server or the network failed.
	 */
	public interface IMsgCallback<T> {
		void ok(T data);

		void error();
	}
	/**
	 * Used for yes/no actions; error receives 0 when the server answered without a success flag,
	 * the server's own non-zero code, or -12 after a Volley error.
	 */
	public interface ICallback {
		void ok();

		void error(int errorCode);
	}
}
