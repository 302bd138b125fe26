// Stand-in for the ad server, which is not rebuilt here: on loopback it serves the ads that it is
// given in the binary answer that AdHttpHandler decodes. The app's URL stays; useAsProxy points
// the JVM's standard HTTP proxy settings here, so that URL arrives at this server.
package cn.brirovia.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
	private final HttpServer server;
	private final List<Advertisement> ads = new ArrayList<>();

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/SampleAdServer/clientrequest.action", this::answer);
		server.start();
	}

	public void add(String word, String hyperlink, byte[] icon) {
		Advertisement ad = new Advertisement();
		ad.setWord(word);
		ad.setHyperlink(hyperlink);
		ad.setIconData(icon);
		synchronized (ads) {
			ads.add(ad);
		}
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
	}

	/** 1 (OK), the count, then each ad: icon with a 4-byte length, word and link with 2-byte lengths. */
	private void answer(HttpExchange exchange) throws IOException {
		int count = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll(".*count=(\\d+).*", "$1"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		synchronized (ads) {
			int n = Math.min(count, ads.size());
			out.writeByte(1);
			out.writeByte(n);
			for (Advertisement ad : ads.subList(0, n)) {
				out.writeInt(ad.getIconData().length);
				out.write(ad.getIconData());
				for (String text : new String[] { ad.getWord(), ad.getHyperlink() }) {
					byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
					out.writeShort(utf8.length);
					out.write(utf8);
				}
			}
		}
		exchange.sendResponseHeaders(200, bytes.size());
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(bytes.toByteArray());
		}
	}
}
