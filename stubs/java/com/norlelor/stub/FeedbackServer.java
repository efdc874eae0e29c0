/*
 * Runs an HTTP server on the loopback address at a system-chosen port, started by the constructor.
 * Forms lacking a non-empty version get code E00001; others are stored under ids fb1, fb2, and so
 * on. Gzip bodies are unpacked and stored under the query's id, else answered 400; other paths
 * echo the request. forms() and contents() return copies taken under the lock.
 */
package com.norlelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the feedback server, on 127.0.0.1 at a free port. A form posted to FORM_PATH is
 * answered {"code":"A00000","data":{"id":…,"ip":…}} with a fresh id and the caller's address, or
 * with an error code when it has no version; gzip content posted to CONTENT_PATH?id=… is unpacked
 * and kept under its id; any other path is the CDN address, answered with a text made from the
 * request.
 */
public class FeedbackServer {
	public static final String FORM_PATH = "/f/b/s.html";
	public static final String CONTENT_PATH = "/f/b/p.html";
	public static final String NO_VERSION_CODE = "E00001";

	private final HttpServer mServer;
	private final AtomicInteger mNextId = new AtomicInteger(1);
	private final Map<String, Map<String, String>> mForms = new LinkedHashMap<>();
	private final Map<String, String> mContents = new LinkedHashMap<>();

	public FeedbackServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext(FORM_PATH, this::form);
		mServer.createContext(CONTENT_PATH, this::content);
		mServer.createContext("/", this::cdn);
		mServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/** The accepted forms' fields, by id. */
	public synchronized Map<String, Map<String, String>> forms() {
		return new LinkedHashMap<>(mForms);
	}

	/** The unpacked contents, by id. */
	public synchronized Map<String, String> contents() {
		return new LinkedHashMap<>(mContents);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		if (fields.getOrDefault("version", "").isEmpty()) {
			answer = "{\"code\":\"" + NO_VERSION_CODE + "\"}";
		} else {
			String id = "fb" + mNextId.getAndIncrement();
			synchronized (this) {
				mForms.put(id, fields);
			}
			answer = "{\"code\":\"A00000\",\"data\":{\"id\":\"" + id + "\",\"ip\":\""
					+ exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}}";
		}
		reply(exchange, 200, answer);
	}

	private void content(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
		byte[] body = read(exchange.getRequestBody());
		try {
			String text = new String(read(new GZIPInputStream(new java.io.ByteArrayInputStream(body))), StandardCharsets.UTF_8);
			synchronized (this) {
				mContents.put(id, text);
			}
			reply(exchange, 200, "");
		} catch (IOException notGzip) {
			reply(exchange, 400, "not gzip");
		}
	}

	private void cdn(HttpExchange exchange) throws IOException {
		reply(exchange, 200, "cdn " + exchange.getRequestURI() + " for "
				+ exchange.getRemoteAddress().getAddress().getHostAddress());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
