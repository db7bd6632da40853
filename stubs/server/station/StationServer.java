/*
 * Stand-in for the station's servers, which can't be had: serves the feed documents of a folder over HTTP on this
 * machine, and receives the shout-out post (over HTTPS too, for the host written into the app), storing each post's
 * fields and files and answering the post's number.
 *
 * Run: java stubs/server/station/StationServer.java [feedsFolder] [receivedFolder]
 * A request for /path?query is answered with feeds/path/<query> when that file exists (the query's characters other
 * than letters, digits, '=', '.', '-' and '_' become '_'), else with feeds/path.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer
{
	public static final int PORT = 8765;
	public static final int TLS_PORT = 443;
	public static final String KEYSTORE = "target/stub-tls.jks";
	public static final String PASSWORD = "changeit";

	private final File feeds;
	private final File received;
	private final AtomicInteger posts = new AtomicInteger();
	private HttpServer http;
	private HttpsServer https;

	public StationServer(File feeds, File received)
	{
		this.feeds = feeds;
		this.received = received;
	}

	public static void main(String[] args) throws Exception
	{
		StationServer server = new StationServer(new File(args.length > 0 ? args[0] : "stubs/server/feeds"),
				new File(args.length > 1 ? args[1] : "target/received"));
		server.start();
		System.out.println("Station server on http://localhost:" + PORT + "/");
	}

	public void start() throws Exception
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
		try
		{
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", this::handle);
			https.start();
		}
		catch (IOException e)
		{
			System.err.println("No HTTPS on port " + TLS_PORT + ": " + e);
			https = null;
		}
	}

	public void stop()
	{
		http.stop(0);
		if (https != null)
			https.stop(0);
	}

	/** A key for the hosts that the app reaches over https, made with keytool the first time. */
	static SSLContext sslContext() throws Exception
	{
		File store = new File(KEYSTORE);
		if (!store.exists())
		{
			store.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-alias", "station", "-dname", "CN=radio-api.example", "-ext", "SAN=dns:radio-api.example,dns:localhost",
					"-keystore", KEYSTORE, "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD)
					.inheritIO().start();
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(store))
		{
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if ("POST".equals(exchange.getRequestMethod()))
				receive(exchange);
			else
				serve(exchange);
		}
		finally
		{
			exchange.close();
		}
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		File file = new File(feeds, path);
		if (query != null && new File(file, query.replaceAll("[^A-Za-z0-9=._-]", "_")).isFile())
			file = new File(file, query.replaceAll("[^A-Za-z0-9=._-]", "_"));
		if (!file.isFile() || !file.getCanonicalPath().startsWith(feeds.getCanonicalPath()))
		{
			reply(exchange, 404, "Not found");
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static String contentType(String name)
	{
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".png")) return "image/png";
		return "text/xml; charset=utf-8";
	}

	/** Stores each part of a multipart/form-data post under received/N/ (fields as name.txt) and answers N. */
	private void receive(HttpExchange exchange) throws IOException
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
		{
			reply(exchange, 400, "0");
			return;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] body = exchange.getRequestBody().readAllBytes();
		int number = posts.incrementAndGet();
		File dir = new File(received, String.valueOf(number));
		dir.mkdirs();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0)
		{
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			File out = new File(dir, filename != null ? name + "-" + new File(filename).getName() : name + ".txt");
			Files.write(out.toPath(), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			start = next;
		}
		reply(exchange, 200, String.valueOf(number));
	}

	private static String attribute(String headers, String key)
	{
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = from; i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}
}
