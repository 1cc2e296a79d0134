package popup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the popup server that PopupAppThread asks for an app to recommend.
 * Run: java stubs/popup/PopupServer.java PORT stubs/popup/apps.tsv
 * For POST cur_id and market_type it answers the highest-priority app of that market other than cur_id.
 */
public class PopupServer
{
	public static void main(String[] args) throws IOException
	{
		List<String[]> apps = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(args[1]), UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				apps.add(line.split("\t"));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/popup_app_list/get_popup_app_by_priority.php", ex -> {
			if (!ex.getRequestMethod().equals("POST")) {
				ex.sendResponseHeaders(405, -1);
				ex.close();
				return;
			}
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			String[] best = null;
			for (String[] app : apps)
				if (app[1].equals(form.get("market_type")) && !app[0].equals(form.get("cur_id"))
						&& (best == null || Integer.parseInt(app[2]) > Integer.parseInt(best[2])))
					best = app;
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Items>"
					+ (best == null ? "" : "<Item><marketurl>" + escape(best[3]) + "</marketurl><img>" + escape(best[4]) + "</img></Item>")
					+ "</Items>\n";
			byte[] body = xml.getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.out.println("popup server on 127.0.0.1:" + args[0]);
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
