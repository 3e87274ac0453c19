/*
 * Blocking HTTP POST helpers built on HttpURLConnection. Each call encodes its body, opens a
 * connection through open, writes the body, and hands the connection to read, which returns the
 * body as UTF-8 text. Both overloads catch every exception and return the "999999" marker, which
 * read also returns for any status other than 200, so callers test for that string rather than
 * catch. Every call shares the cookie store installed in the static block, and each call blocks
 * its thread until the answer arrives or a timeout expires, so calls belong off the main thread.
 */
package cn.peldalin.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to the backend and answers the body as text, or "999999" when the request fails.
 * One cookie store (the process's default, shared with OkHttpUtils) keeps the server's session
 * cookies for every call.
 */
public class HttpRequest {

	/**
	 * Returned for any exception and for any status other than 200.
	 */
	private static final String FAIL = "999999";

	static {
		// Installs a cookie store only when none exists, so a store set earlier by other code is
		// kept.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	/**
	 * Null values become empty fields instead of the word null.
	 */
	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/** A form POST (application/x-www-form-urlencoded, UTF-8). */
	public static String getResponse(String url, Map<String, ?> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with '&', each key and value URL-encoded, so {a=1, b=x y} gives
			// a=1&b=x+y; an empty map sends an empty body.
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(text(e.getValue()), "UTF-8"));
			}
			// open only configures the connection; it connects when getOutputStream is called.
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	/** A multipart POST: the params as text parts, each file as a file part named by its key. */
	public static String getResponse(String url, Map<String, ?> params, Map<String, File> files) {
		try {
			// The boundary varies with the current time, and it must not occur inside any part.
			String boundary = "----peldalin" + System.currentTimeMillis();
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// Each text part is a boundary line, a Content-Disposition header naming the
				// field, a blank line, the value and a CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + text(e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				// File parts add the file's own name and a generic binary type, and the bytes
				// follow unchanged.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with two dashes; without it the server cannot tell that
			// the body is complete.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s for each read; either timeout surfaces as an exception
		// and so as 999999.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// Any status but 200, errors included, gives the failure marker without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAIL;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(in, buf);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Disconnects on every path, the early return included.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] b = new byte[8192];
		int n;
		// Reads until end of stream, when read returns -1.
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
	}
}
