/*
 * Runs one form-encoded POST off the main thread and hands the parsed reply to a listener.
 * onPreExecute checks the network and may show a progress dialog. doInBackground builds the body
 * from the first parameter map, sends it, reads the reply and parses it with Gson into the bean
 * class. onPostExecute closes the dialog, then either shows the network-error toast or calls
 * onSubmitSuccess. An exception and an empty parse both become a null result, so the user sees the
 * same toast for both.
 */
package com.valvibex.submit;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.valvibex.BaseActivity;
import com.valvibex.R;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 以表单POST提交参数，把返回的JSON解析成bean，在主线程交给监听器。
 * 设置了系统属性server（如 http://127.0.0.1:8080）时，用它替换URL的协议和主机。
 */
public class SubmitTask extends AsyncTask<HashMap<String, String>, Void, ApiResponse<Object>> {
	private final BaseActivity activity;
	private final String url;
	private final Class<?> bean;
	private final OnSubmitListener listener;
	private final String message;
	private final boolean showDialog;

	public SubmitTask(Context context, String url, Class<?> bean, OnSubmitListener listener, String message,
			boolean showDialog) {
		// The context must be a BaseActivity, or this cast throws ClassCastException at
		// construction; that activity supplies the network check, the toast and the dialog.
		this.activity = (BaseActivity) context;
		this.url = url;
		this.bean = bean;
		this.listener = listener;
		this.message = message;
		this.showDialog = showDialog;
	}

	public SubmitTask(Context context, String url, Class<?> bean, OnSubmitListener listener, int message,
			boolean showDialog) {
		this(context, url, bean, listener, context.getString(message), showDialog);
	}

	@Override
	protected void onPreExecute() {
		if (!activity.isNetworkConnected()) {
			activity.showToast(R.string.neterror);
			// Cancelling before execution keeps doInBackground from running, and AsyncTask then
			// calls onCancelled instead of onPostExecute.
			cancel(true);
		} else if (showDialog) {
			activity.showMyDialog(message);
		}
	}

	@Override
	protected ApiResponse<Object> doInBackground(HashMap<String, String>... params) {
		try {
			StringBuilder form = new StringBuilder();
			// Only the first parameter map is read. Null values are sent as empty strings, and
			// keys and values are percent-encoded as UTF-8, so {name=a b} becomes name=a+b, with
			// pairs in HashMap order.
			for (Map.Entry<String, String> entry : params[0].entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			String server = System.getProperty("server");
			String target = server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
			HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
			// Connecting times out after 10 s and each read after 30 s; a timeout throws and ends
			// in the null result below.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body must be written before getInputStream. That call sends the request and
			// throws on an HTTP error status, which also ends in null.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// The reply is decoded as UTF-8 whatever charset it declares. Gson returns null for an
			// empty body, which becomes a null result.
			Object object = new Gson().fromJson(body.toString("UTF-8"), bean);
			return object == null ? null : new ApiResponse<Object>(object);
		} catch (Exception e) {
			// Only the URL and the exception are logged; the form body is not.
			Logger.e("-->SubmitTask", url + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ApiResponse<Object> result) {
		// The dialog is closed first, on both the success path and the error path.
		if (showDialog) {
			activity.dissMyDialog();
		}
		if (result == null) {
			activity.showToast(R.string.neterror);
		} else {
			// The listener receives the wrapper and must cast getObject to the bean class given to
			// the constructor.
			listener.onSubmitSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (showDialog) {
			activity.dissMyDialog();
		}
	}

	/**
	 * Cancels the task and closes the dialog at once, without waiting for doInBackground to stop;
	 * AsyncTask still calls onCancelled later.
	 */
	public void destorySelf() {
		cancel(true);
		if (showDialog) {
			activity.dissMyDialog();
		}
	}
}
