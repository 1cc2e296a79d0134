/*
 * Tests the recommend fetch end to end. fetch sends the app's HTTP traffic through a local proxy,
 * records the request and waits for the listener. The three cases cover a parsed answer, a refused
 * connection and a body that is not XML.
 */
package pr.lib.prapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupAppThreadTest
{
	int errCode = -1;
	RecommendData data;
	String request;

	// Asks for the app to recommend through a loopback proxy that answers with the given body, or through a closed port
	void fetch(String answer) throws Exception
	{
		// Port 0 lets the system pick any free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/popup_app_list/get_popup_app_by_priority.php", ex -> {
			// Records the method and form body, for example "POST cur_id=7&market_type=2", so the
			// first test can compare them.
			request = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			byte[] body = answer.getBytes(UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		int port;
		if (answer != null) {
			server.start();
			port = server.getAddress().getPort();
		} else try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Standard java.net properties: plain http connections in this JVM go through this host
		// and port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		try {
			// errCode starts at -1, so the loop below can tell that the listener has not run yet.
			PRApp.getRecommendApp(7, (code, recommended) -> { errCode = code; data = recommended; });
			for (long end = System.currentTimeMillis() + 20000; errCode == -1 && System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Cleared in finally so that a failing test does not send later HTTP traffic to a
			// stopped proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void fetchesTheAppToRecommend() throws Exception
	{
		PRApp.MarketType = 2;
		fetch("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Items><Item><marketurl>market://details?id=a.b</marketurl><img>http://img.example/a.png</img></Item></Items>");
		assertEquals("POST cur_id=7&market_type=2", request);
		assertEquals(0, errCode);
		// nId is set to 1 only when an Item came back.
		assertEquals(1, data.nId);
		assertEquals("market://details?id=a.b", data.sMarketUrl);
		assertEquals("http://img.example/a.png", data.sImgSrc);
	}

	@Test
	public void failsWithNothingListening() throws Exception
	{
		fetch(null);
		assertEquals(1, errCode);
		assertNull(data);
	}

	@Test
	public void answerThatIsNotXmlGivesNoApp() throws Exception
	{
		fetch("not xml");
		// A body that cannot be parsed still gives errCode 0, with an empty RecommendData whose
		// nId stays 0; only a failed connection gives 1 and null.
		assertEquals(0, errCode);
		assertEquals(0, data.nId);
	}
}
