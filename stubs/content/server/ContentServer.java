/*
 * Stand-in for the app's content server (http://content.example/gateway.php), which can't be had
 * here. It serves the same six actions from a folder of content and zips each answer on request:
 *
 *   Data.version                   version.txt, as plain text
 *   Data.regions / Data.categories / Data.themes
 *                                  a ZIP holding data.xml, made from regions.xml, categories.xml
 *                                  or themes.xml
 *   Data.getRegion&id=N / Data.getTheme&id=N
 *                                  a ZIP of the folder region_N or theme_N: its data.xml and the
 *                                  images it names
 *
 * Anything else, or a file or folder that is not there, answers 404. Every answer carries its
 * Content-Length. The app reaches it through the JVM's proxy settings:
 *   java stubs/content/server/ContentServer.java 8080 stubs/content/sample
 *   ... -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer implements HttpHandler {

	private final HttpServer _server;
	private final File _folder;

	/** Starts serving the folder on the port (0 picks a free one) of the loopback address. */
	public ContentServer(int port, File folder) throws IOException {
		_folder = folder;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/gateway.php", this);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) query.put(pair.substring(0, equals), pair.substring(equals + 1));
		}

		byte[] body = answer(query.get("action"), query.get("id"));
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "data.version".equalsIgnoreCase(query.get("action")) ? "text/plain" : "application/zip");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The body for an action, or null where there is none. */
	private byte[] answer(String action, String id) throws IOException {
		if ("Data.version".equals(action)) {
			File file = new File(_folder, "version.txt");
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8) : null;
		}
		if ("Data.regions".equals(action)) return zipList("regions.xml");
		if ("Data.categories".equals(action)) return zipList("categories.xml");
		if ("Data.themes".equals(action)) return zipList("themes.xml");
		if (id != null && id.matches("\\d+")) {
			if ("Data.getRegion".equals(action)) return zipFolder(new File(_folder, "region_" + id));
			if ("Data.getTheme".equals(action)) return zipFolder(new File(_folder, "theme_" + id));
		}
		return null;
	}

	private byte[] zipList(String name) throws IOException {
		File file = new File(_folder, name);
		if (!file.isFile()) return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		add(zip, "data.xml", file);
		zip.close();
		return bytes.toByteArray();
	}

	/** Flat names only: the app writes every entry straight into its files folder. */
	private byte[] zipFolder(File folder) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) return null;
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File file : files) {
			if (file.isFile()) add(zip, file.getName(), file);
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, String name, File file) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/content/sample");
		ContentServer server = new ContentServer(port, folder);
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + server.getPort() + "/gateway.php");
	}
}
