/*
 * Polls a camera's snapshot.cgi with HTTP Basic auth while the public bool flag is true. Each
 * frame is decoded into the static VideoActivity.bitmap, and DataUtil's handler is then sent
 * message 1 to show it. bool defaults to false, so it must be set before the timer runs the task
 * or run returns at once, and the loop keeps the timer thread busy until bool is cleared.
 */
package com.evbevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Base64;

import com.evbevio.evbevio_advanced.VideoActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VideoTask extends TimerTask {

	public boolean bool;
	String urlStr, user, password;
	DataUtil dataUtil;

	public VideoTask() {
	}

	public VideoTask(String urlStr, String user, String password,
			DataUtil dataUtil) {
		this.urlStr = urlStr;
		this.user = user;
		this.password = password;
		this.dataUtil = dataUtil;
	}

	@Override
	public void run() {
		// A failed fetch sends no message and simply waits for the next round. Rounds are about
		// 500 ms plus the request time.
		while (bool) {
			InputStream inputStream = connect(urlStr, user, password);
			if (inputStream != null) {
				VideoActivity.bitmap = readBitmap(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 1;
				dataUtil.handler.sendMessage(message);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap readBitmap(InputStream inputStream) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel. decodeStream returns null for data it cannot decode, and
		// that null is still stored and announced.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		return BitmapFactory.decodeStream(inputStream, null, opt);
	}

	public InputStream connect(String urlStr, String user, String password) {
		String url = "http://" + urlStr + "/snapshot.cgi";
		InputStream inputStream = null;
		final HttpGet request = new HttpGet(url);
		request.setHeader(
				"Authorization",
				"Basic "
						+ Base64.encodeToString((user + ":" + password)
								.getBytes(), Base64.NO_WRAP));
		final HttpClient httpclient = new DefaultHttpClient();
		try {
			final HttpResponse httpResponse = httpclient.execute(request);
			// Only status 200 yields a stream. Any other status, or an exception, returns null.
			// The body is buffered completely so it stays readable after the connection manager is
			// shut down in finally.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				// 先读完，连接随客户端关闭
				inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return inputStream;
	}

}
