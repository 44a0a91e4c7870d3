// Stand-in for the company backend that can't be had: a small working server on the JDK's
// com.sun.net.httpserver. It answers every path the app calls, for every host name the app uses
// (stubs/hosts points them all at 127.0.0.1), from stubs/data.json plus what the app posts during
// the run (kept in memory). Plain http on 127.0.0.1:80 for pictures and pages only, the API (which
// carries the session) on https on 127.0.0.1:443 with the PKCS12 key
// named by -Dstub.keystore (password "changeit", alias stub); data from -Dstub.data, and the picture
// answered for the data's images from photo.jpg beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app from an in-memory Backend over HTTP on port 80 and, when a keystore is named,
 * HTTPS on 443, on one daemon pool. start sets backend only after everything opened, so a failure
 * stops what was opened and a later start retries; Handler turns each exchange into a path,
 * parameters and uploaded files, and asks Backend for a Reply.
 */
public final class StubServer {

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static Backend backend;

	private StubServer() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (backend != null) {
			return;
		}
		try {
			String dataFile = System.getProperty("stub.data", "stubs/data.json");
			Backend b = new Backend(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
					Files.readAllBytes(Paths.get(dataFile).resolveSibling("photo.jpg")));
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", new Handler(b, false));
			http.setExecutor(pool);
			http.start();
			String keystore = System.getProperty("stub.keystore");
			if (keystore != null && !keystore.isEmpty()) {
				char[] pass = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				InputStream in = new FileInputStream(keystore);
				try {
					ks.load(in, pass);
				} finally {
					in.close();
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pass);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				// Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes
				// then fail to initialise (its EC parameters refuse the binary-field curves the JDK lists):
				// make one engine, which initialises them, with Conscrypt set aside.
				Provider conscrypt = Security.getProvider("Conscrypt");
				// Provider positions are 1-based, so list index 0 becomes position 1 and Conscrypt
				// goes back where it was; without Conscrypt at is 0 and unused.
				int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
				if (conscrypt != null) {
					Security.removeProvider("Conscrypt");
				}
				try {
					ssl.createSSLEngine();
				} finally {
					if (conscrypt != null) {
						Security.insertProviderAt(conscrypt, at);
					}
				}
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", new Handler(b, true));
				https.setExecutor(pool);
				https.start();
			}
			backend = b;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		backend = null;
	}

	/** The last SMS code sent to this phone (the server's log line is the SMS), or null. */
	public static String lastCode(String phone) {
		Backend b = backend;
		return b == null ? null : b.lastCode(phone);
	}

	/** Start command: runs until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server listening on 127.0.0.1:80" + (https != null ? " and :443" : ""));
		Thread.currentThread().join();
	}

	/** One reply: HTTP status, content type, body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Handler implements HttpHandler {
		private final Backend backend;
		private final boolean secure;

		Handler(Backend backend, boolean secure) {
			this.backend = backend;
			this.secure = secure;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			Reply r;
			try {
				// a request line like "//Index/getArea" parses as authority "Index": put it back in the path
				URI uri = ex.getRequestURI();
				String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
						+ (uri.getRawPath() == null ? "" : uri.getRawPath());
				// The plus becomes %2B so decoding keeps it rather than making a space; repeated
				// slashes then collapse, so "//Index/getArea" gives "/Index/getArea".
				String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
				Map<String, String> params = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				form(ex.getRequestURI().getRawQuery(), params);
				if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
					byte[] body = readAll(ex.getRequestBody());
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
						multipart(body, type, params, files);
					} else {
						form(new String(body, StandardCharsets.UTF_8), params);
					}
				}
				r = backend.handle(path, params, files, secure);
			} catch (Exception e) {
				e.printStackTrace();
				r = new Reply(500, "application/json; charset=utf-8",
						("{\"code\":500,\"codeinfo\":\"服务器错误\"}").getBytes(StandardCharsets.UTF_8));
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			// A length of -1 tells HttpExchange there is no body.
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(r.body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void form(String raw, Map<String, String> params) throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next boundary
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name != null && dataEnd >= dataStart) {
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (filename != null) {
					files.put(name, data);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					return part.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
