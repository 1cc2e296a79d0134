/*
 * Fetches a recommended-app record over HTTP on a worker thread and reports back through a
 * Handler. run() POSTs the current id and market type as a form body, reads the whole reply as
 * UTF-8 text and posts it with errCode 0; any failing step posts errCode 1 through
 * sendErrorMessage instead. The Handler parses the text with PopupXmlParser and passes the result
 * to the listener. disconnect() closes whichever stream and connection fields are still open.
 */
package pr.lib.prapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class PopupAppThread extends Thread  {
	private OnRecommendAppListeners m_OnRecommendAppListener = null;

	private PrintWriter 			m_out = null;
	private BufferedReader			m_in  = null;
	/**
	 * Shared with disconnect(), which closes and nulls each one that is still set, so any step can
	 * bail out without leaving it open.
	 */
	private HttpURLConnection		m_http = null;
	private int						m_curId = 0;

	PopupAppThread (int nCurId, OnRecommendAppListeners onListener) {
		m_curId = nCurId;
		m_OnRecommendAppListener = onListener;
	}
	private void disconnect() {
		try {
			if (m_in != null) {
				m_in.close();
				m_in = null;
			}
			if (m_out != null) {
				m_out.close();
				m_out = null;
			}
			if (m_http != null) {
				m_http.disconnect();
				m_http = null;
			}
			this.interrupt();
		} catch (Exception ex) {
		}
	}
	/**
	 * Closes open resources first, then posts a null payload; the Handler parses data only when
	 * errCode is 0, so the null is never read.
	 */
	void sendErrorMessage(int errCode) {
		disconnect();
		
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("errCode", errCode);
		bd.putString("data", null);
		msg.setData(bd);
		mAfterDown.sendMessage(msg);
	}

	public void run()
	{
		URL url;
					
		try {
			url = new URL("http://popup.example/popup_app_list/get_popup_app_by_priority.php");
		} catch (MalformedURLException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}
		
		try {
			m_http = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}
		m_http.setConnectTimeout(15000);
		m_http.setReadTimeout(15000);
		m_http.setUseCaches(false);

		try {
			m_http.setRequestMethod("POST");
		} catch (ProtocolException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}

		m_http.setDoInput(true);
		m_http.setDoOutput(true);
		
		m_http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		StringBuffer buffer = new StringBuffer();
		// Builds the form body, e.g. cur_id=7&market_type=2 when m_curId is 7 and the market type
		// prints as 2.
		buffer.append("cur_id").append("=").append(m_curId + "&");
		buffer.append("market_type").append("=").append(""+PRApp.MarketType);
		
		OutputStreamWriter outStream;
		try {
			outStream = new OutputStreamWriter(m_http.getOutputStream(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		} catch (IOException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}

		m_out = new PrintWriter(outStream);
		m_out.write(buffer.toString());
		m_out.flush();
		// Closing the request body before reading sends it; nulling the field keeps disconnect()
		// from closing it a second time.
		m_out.close();
		m_out = null;
		
		InputStream inputStream;
		try {
			inputStream = m_http.getInputStream();
		} catch (IOException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}
		
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}
		
		m_in = new BufferedReader(reader);

		StringBuffer sb = new StringBuffer();
		try {
			String s;
			// readLine strips line endings and each line gets a plain \n back, so CRLF replies
			// become LF and the text always ends in a newline.
			while ((s = m_in.readLine()) != null) {
				sb.append(s + "\n");
			}
		} catch (IOException e) {
			Log.w("RecommendDataThread", e);
			sendErrorMessage(1);
			return;
		}
		disconnect();

		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("errCode", 0);
		bd.putString("data", sb.toString());
		msg.setData(bd);
		mAfterDown.sendMessage(msg);
		
		this.interrupt();
	}
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs this
	 * object and handleMessage runs there, not on the worker thread.
	 */
	Handler mAfterDown = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bd = msg.getData();
			int nErrCode = bd.getInt("errCode");
			RecommendData data = null;
			if (nErrCode == 0)
				data = PopupXmlParser.parseRecommendData(bd.getString("data").getBytes());
			m_OnRecommendAppListener.onResult(nErrCode, data);
		}
	};
}
