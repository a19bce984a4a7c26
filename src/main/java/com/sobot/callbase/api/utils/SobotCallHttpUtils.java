/*
 * Sends the call module's HTTP requests through SobotOkHttpUtils and hands results back to the
 * caller's callbacks. Each request method follows the same sequence: rewrite the URL for certain
 * path segments, log the request, attach the shared headers, set timeouts, then forward the raw
 * response string or the failure to a StringCallBack. The authorization, temp-id and language
 * headers are read from the SobotLoginTools singleton and shared preferences on every call, not
 * cached. Only the singleton instance and the two header constants are held between calls.
 * download skips the URL rewrite and reports to a FileCallBack, including progress.
 */
package com.sobot.callbase.api.utils;

import android.content.Context;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.StringCallback;
import com.sobot.network.http.log.SobotNetLogUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

public class SobotCallHttpUtils {
	/**
	 * Created on the first getInstance call and returned on every later call; the class itself
	 * holds no per-request state.
	 */
	private static SobotCallHttpUtils client;
	/**
	 * Sent as the "version" header by every request method, including doPostWithHeader, which
	 * otherwise uses only caller-supplied headers.
	 */
	String VERSION ="2.1.1";
	/**
	 * Sent as the "from" header on every request.
	 */
	String SOBOT_FROM = "2";

	private SobotCallHttpUtils() {
	}

	public static SobotCallHttpUtils getInstance() {
		if (client == null) {
			client = new SobotCallHttpUtils();
		}
		return client;
	}

	/**
	 * The context argument is not used; the value is the login temp id, sent as the temp-id
	 * header.
	 */
	private static String getTokenId(Context context) {
		SobotLoginTools tools = SobotLoginTools.getInstance();
		return tools.getToken();
	}

	/**
	 * Returns "" when the preference key "SobotLanguageStr" is unset, so the language header can
	 * be empty.
	 */
	private static String getLanguage(Context context) {
		return CallBaseSharedPreferencesUtils.getInstance(context).get("SobotLanguageStr", "");
	}

	/**
	 * Concatenation turns a null access token into the text "Bearer null" instead of throwing.
	 */
	private static String getAccessToken(Context context) {
		SobotLoginTools tools = SobotLoginTools.getInstance();
		return "Bearer " + tools.getAccessToken();
	}

	public void doPost(Object cancelTag, Context context, String url, final Map<String, Object> map, final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			// String.replace removes every occurrence of "/text" in the URL, not only the first.
			url = url.replace("/text","");
		}
		// "/callservice/" is missing from this list, so those URLs lose "/text" but keep the
		// "api-c." host.
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求参数: --> " + map);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		// url is reassigned above, so a final copy is needed for the anonymous callback to capture
		// it for logging.
		final String finalUrl = url;
		SobotOkHttpUtils.post()
				.tag(cancelTag)
				.url(url)
				.params(map)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.build()
				.readTimeOut(8000)
				.writeTimeOut(8000)
				.connTimeOut(8000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						// The response is passed on as an unparsed string; callers do their own
						// JSON handling.
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						// The caller receives the call's description in place of a response body
						// and -1 as the code. No method in this class ever calls
						// StringCallBack.inProgress.
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * Unlike doPost, the string map is serialized to JSON with SobotGsonUtil and sent as the raw
	 * body. No media type is set, so the content type is whatever SobotOkHttpUtils uses by
	 * default.
	 */
	public void doPut(Object cancelTag, Context context, String url, final Map<String, String> map,final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		String jsonStr = SobotGsonUtil.beanToJson(map);
		SobotNetLogUtils.i("请求参数: --> " + jsonStr);
		final String finalUrl = url;
		SobotOkHttpUtils.put()
				.tag(cancelTag)
				.url(url)
				.requestBody(jsonStr)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.build()
				.readTimeOut(8000)
				.writeTimeOut(8000)
				.connTimeOut(8000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * The content string is sent unchanged as the body, labelled "application/json;
	 * charset=utf-8". The caller must supply already-serialized JSON.
	 */
	public void doPatch(Object cancelTag, Context context, String url, final String content,final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		SobotNetLogUtils.i("请求参数: --> " + content);
		final String finalUrl = url;
		SobotOkHttpUtils.patch()
				.tag(cancelTag)
				.url(url)
				.requestBody(content)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build()
				.readTimeOut(8000)
				.writeTimeOut(8000)
				.connTimeOut(8000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * Serializes paramMap with map2Json. A null or empty map therefore sends an empty body rather
	 * than "{}".
	 */
	public void doPostByJson(Object cancelTag, Context context, String url, Map<String, Object> paramMap, final StringCallBack callback) {

		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求参数: --> " + paramMap);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		final String finalUrl = url;
		SobotOkHttpUtils
				.postString()
				.tag(cancelTag)
				.url(url)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.mediaType(MediaType.get("application/json"))
				.content(map2Json(paramMap))
				.build()
				.readTimeOut(8000)
				.writeTimeOut(8000)
				.connTimeOut(8000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * Takes no Context, so the authorization, temp-id, language and idempotency-key headers are
	 * not added. The caller must include whatever it needs in headerMap; only from and version are
	 * appended.
	 */
	public void doPostWithHeader(Object cancelTag, String url, final Map<String, String> headerMap, final Map<String, Object> map, final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求参数: --> " + map);

		final String finalUrl = url;
		// Form POST like doPost, with the same 8000 ms timeouts.
		SobotOkHttpUtils.post()
				.tag(cancelTag)
				.url(url)
				.params(map)
				.headers(headerMap)
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.build()
				.readTimeOut(8000)
				.writeTimeOut(8000)
				.connTimeOut(8000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}


	/**
	 * Params go through params(map) on a GET builder, with 20000 ms timeouts instead of the 8000
	 * ms used for writes.
	 */
	public void doGet(Object cancelTag, Context context, String url, final Map<String, Object> map, final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求参数: --> " + map);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		final String finalUrl = url;
		SobotOkHttpUtils.get()
				.tag(cancelTag)
				.url(url)
				.params(map)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)

				.build()
				.readTimeOut(20000)//超时20秒
				.writeTimeOut(20000)
				.connTimeOut(20000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * Builds exactly the same request as doGet. Despite the name, no JSON body is produced; the
	 * map goes through params(map).
	 */
	public void doGetByJson(Object cancelTag, Context context, String url, final Map<String, Object> map, final StringCallBack callback) {
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")
				|| url.contains("/callservice/")) {
			url = url.replace("/text","");
		}
		if (url.contains("/basic-set/")
				|| url.contains("/call-data/")
				|| url.contains("/basic/")
				|| url.contains("/call-report/")) {
			url = url.replace("api-c.","www.");
		}
		SobotNetLogUtils.i("请求URL: --> " + url);
		SobotNetLogUtils.i("请求参数: --> " + map);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		final String finalUrl = url;
		SobotOkHttpUtils.get()
				.tag(cancelTag)
				.url(url)
				.params(map)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.build()
				.readTimeOut(20000)//超时20秒
				.writeTimeOut(20000)
				.connTimeOut(20000)
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						SobotNetLogUtils.i(finalUrl + "----请求返回结果: --> " + response);
						callback.onResponse(response);
					}

					@Override
					public void onError(Call call, Exception e) {
						SobotNetLogUtils.i(call.toString());
						e.printStackTrace();
						callback.onError(e, call.toString(), -1);
					}

				});
	}

	/**
	 * The URL is used exactly as given, with no path or host rewriting. No tag is set, so this
	 * request cannot be cancelled by tag. The file is written to fileSave's absolute path.
	 */
	public void download(Context context, final String url, final File fileSave, Map<String, String> tcpParam, final FileCallBack callback) {
		SobotNetLogUtils.i("下载地址：" + url);
		SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
		SobotOkHttpUtils
				.get()
				.url(url)
				.addHeader("authorization", getAccessToken(context))
				.addHeader("idempotency-key", System.currentTimeMillis() + "")
				.addHeader("temp-id", getTokenId(context))//登录用户的临时 id
				.addHeader("language", getLanguage(context))//系统默认语言
				.addHeader("from", SOBOT_FROM)
				.addHeader("version",VERSION)
				.build()
				.connTimeOut(30000)
				.readTimeOut(30000)
				.writeTimeOut(30000)
				.execute(new com.sobot.network.http.callback.FileCallBack(fileSave.getAbsolutePath()) {
					@Override
					public void onError(Call call, Exception e) {
						// Like the string requests, passes the call's description and -1 to the
						// caller.
						callback.onError(e, call.toString(), -1);
					}

					@Override
					public void onResponse(File response) {
						callback.onResponse(response);
					}

					@Override
					public void inProgress(float progress, long total) {
						// Scales the library's fractional progress to a percentage; the int cast
						// truncates, so 0.437 becomes 43 and 0.999 becomes 99.
						callback.inProgress((int) (progress * 100));
					}
				});
	}

	/**
	 * Callback for every string request in this class. On failure the second argument holds the
	 * call description and the third is always -1.
	 */
	public interface StringCallBack {
		void onResponse(String response);
		void onError(Exception e, String response, int errorMessage);
		void inProgress(int progress);
	}

	/**
	 * Callback for download: it receives the saved File on success and whole-number percentages
	 * from inProgress.
	 */
	public interface FileCallBack {
		void onError(Exception e, String response, int errorMessage);
		void onResponse(File response);
		void inProgress(int progress);
	}

	/**
	 * Converts through org.json's JSONObject, so {"page": 1} becomes {"page":1}. A null or empty
	 * map returns "" instead of "{}".
	 */
	public static String map2Json(Map<String, Object> params) {
		if (params != null && params.size() > 0)
			return new JSONObject(params).toString();
		return "";
	}
}
