/*
 * Posts the task's data map to its request URL through the client from createClient, parses the
 * response body as a JSON object and shows it in a long Toast. On timeout the handler's default
 * onTimeout throws HttpClientException, since only onResponse is overridden.
 */
package com.dalvitia.deviceidgenerator.nettask;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalvovel.uilib.R;
import com.dalvitia.deviceidgenerator.common.net.Task;
import com.dalvitia.deviceidgenerator.common.net.httpclient.HttpClient;
import com.dalvitia.deviceidgenerator.common.net.httpclient.HttpResponse;
import com.dalvitia.deviceidgenerator.common.net.httpclient.HttpResponseHandler;

import java.util.Map;

import org.json.JSONObject;

public class PostDeviceIDTask extends Task{

	public PostDeviceIDTask(Context context) {
		super(context, R.color.pull_refresh_text_color);
	}
	public PostDeviceIDTask(Context context,String url,Map<String,String> map){
		super(context,R.color.pull_refresh_text_color,url,map);
	}
	
	
	@Override
	protected void doRun() throws Exception {
		HttpClient hc=createClient();
		// Logs the outgoing parameters before the request is sent.
		Log.i("", "##task send data="+dataMap);
		hc.post(requestURL)
				.params(dataMap)
				.to(new HttpResponseHandler() {
					@Override
					public void onResponse(
							final HttpResponse response)
							throws Exception {
						/* Show the response JSON in a Toast */
						StringBuilder sb = new StringBuilder(
								64);
						// Decodes the body with the response charset, or UTF-8 when none is given.
						response.read(sb);
						// Throws if the body is not a JSON object, so the Toast is not shown.
						JSONObject json=new JSONObject(sb
								.toString());
						Log.i("####################request json recieve", "##"+json.toString());
						Toast.makeText(
								getContext(),
								"返回结果="
										+ json,
								Toast.LENGTH_LONG).show();
					}
				}).execute();
	}

}
