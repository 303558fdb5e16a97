/*
 * Client for the registration service: builds form-encoded POST requests through xUtils HttpUtils
 * and turns JSON replies into results. regetvcode sends the device ID and a screen-type status,
 * checks the reply's code through parseResponse, copies the returned deviceid and vcode into the
 * shared VcodeInfo instance, and reports through a ServiceRequestCallBack. digest builds an MD5
 * signature over sorted request parameters plus an app key.
 */
package com.zenletia.serviceapi;

import com.dordero.util.SysUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceApi {

	public static final String HOST = "http://www.navservice.example:5000/register";
	public static final String ServiceHOST = "http://www.navservice.example:5000/register";
	public static final String REGETVCODE_URL = "http://www.navservice.example:5000/register";

	/**
	 * 向服务器重新获取设备验证码
	 */
	public static void regetvcode(String deviceid,final ServiceRequestCallBack<VcodeInfo> callBack) {
		// Status is "1" on 240x320 devices and "2" otherwise; the request is sent asynchronously
		// and the callback runs when a reply or failure arrives.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceid", deviceid);
		if (SysUtils.getInstance().is240x320)
			params.put("status", "1");
		else
			params.put("status", "2");
		http_post(REGETVCODE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Any transport failure is reported as code -1.
				callBack.onFailure(-1, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				ResponseResult entity = ServiceApi.parseResponse(result);
				// A code of 0 in the reply means success; data.deviceid and data.vcode are then
				// copied into the shared VcodeInfo.
				if (entity.isOK()) {

					JSONTokener parser = new JSONTokener(result);
					try {
						JSONObject res = (JSONObject) parser.nextValue();
						JSONObject mechanismObj = res.getJSONObject("data");
						VcodeInfo.get().deviceid = mechanismObj.getString("deviceid");
						VcodeInfo.get().vcode = mechanismObj.getString("vcode");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Runs even if reading those fields threw, in which case VcodeInfo keeps its
					// earlier value for any field not yet read.
					callBack.onSuccess(VcodeInfo.get());
				} else {
					// Server errors pass through the reply's code and msg.
					callBack.onFailure(entity.code, entity.error);
				}
			}
		});
	}



	/**
	 * Sorts parameter names, skips any named sign in any case, and concatenates name then value,
	 * followed by appKey; for example {b=2, a=1, sign=x} with appKey k hashes "a1b2k".
	 */
	public static String digest(Map<String, String> params, String appKey) {
		StringBuilder sb = new StringBuilder();
		List<String> paramNames = new ArrayList<String>(params.keySet());
		Collections.sort(paramNames);
		for (String paramName : paramNames) {
			if (!"sign".equalsIgnoreCase(paramName)) {
				sb.append(paramName).append(params.get(paramName));
			}
		}
		sb.append(appKey);
		return MD5(sb.toString());
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, or empty for null; any failure is rethrown
	 * as a RuntimeException with no message.
	 */
	public static String MD5(String text) {
		try {
			if (text == null) {
				return "";
			} else {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] bytes = digest.digest(text.getBytes("utf-8"));
				return byte2hex(bytes);
			}
		} catch (Exception exception) {
			throw new RuntimeException();
		}
	}

	private static String byte2hex(byte[] bytes) {
		if (bytes == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int n = 0; n < bytes.length; n++) {
				String hex = Integer.toHexString(0xff & bytes[n]);
				// Single-digit values are left-padded, so byte 0x0A becomes "0a" and every byte
				// yields two characters.
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}

			return sb.toString();
		}
	}

	protected static void http_post(String url, HashMap<String, String> params,
			final RequestCallBack<String> callBack) {
		// 15000 is the timeout passed to HttpUtils for every http_post request.
		post(15000, url, params, callBack);
	}

	/**
	 * 向服务器发送post请求
	 * 
	 * @param url
	 *            发送的目标url
	 * @param params
	 *            请求参数
	 */

	protected static void post(int timeout, String url,
			HashMap<String, String> params, RequestCallBack<String> callBack) {
		RequestParams rparams = new RequestParams();
		rparams.setContentType("application/x-www-form-urlencoded");
		// Each parameter becomes a form field in the request body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			rparams.addBodyParameter(entry.getKey().toString(), entry
					.getValue().toString());
		}
		HttpUtils http = new HttpUtils(timeout);
		http.send(HttpRequest.HttpMethod.POST, url, rparams, callBack);
	}

	protected static void http_get(String url, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	/**
	 * Reads code; when it is 0 the data field goes to result, otherwise msg goes to error.
	 */
	public static ResponseResult parseResponse(String result) {
		ResponseResult rr = new ResponseResult();
		try {
			JSONObject jb = new JSONObject(result);
			rr.code = jb.getInt("code");
			if (rr.code == 0) {
				rr.result = jb.getString("data");
			} else {
				rr.error = jb.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rr;
	}

	public static class ResponseResult {
		public int code;
		public String result;
		public String error;

		public boolean isOK() {
			return code == 0;
		}
	}

	/**
	 * Holds the last device ID and vcode received by regetvcode in one shared instance returned by
	 * get().
	 */
	public static class VcodeInfo extends Entity {
		private static final long serialVersionUID = 2L;
		public String deviceid="";
		public String vcode="";
		private static VcodeInfo vcodeInfo=new VcodeInfo();
		public static VcodeInfo get(){
			return vcodeInfo;
		}
	}
}
