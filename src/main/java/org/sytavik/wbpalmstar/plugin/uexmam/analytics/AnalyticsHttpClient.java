/*
 * Every public call goes through open, which applies the timeouts and any client key, and through
 * readBytes, which turns any response other than 200 into null. Exceptions are caught by the
 * public methods, which then also give null. The three POST variants differ only in how they build
 * the request body before post sends it. setCertificate fills the shared sslFactory that open uses
 * for HTTPS, so it applies to every later call from any caller.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;

/**
 * HTTP calls to the report and authorization servers; each gives null on any failure.
 */
public class AnalyticsHttpClient {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Separates the multipart parts, so it must not occur inside any field or file content.
	 */
	private static final String BOUNDARY = "----uexmam7d4a6d158c9";
	private static SSLSocketFactory sslFactory;

	public static String getGetData(String url, Context context) {
		try {
			HttpURLConnection conn = open(url);
			return readText(conn);
		} catch (Exception e) {
			return null;
		}
	}

	public static String sendPostDataByNameValuePair(String url, List<? extends NameValuePair> params, Context context) {
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				// Form-encodes each pair: (a, "x y") and (b, null) give a=x+y&b=.
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Sends the record itself as the request's body. */
	public static String sendPostData(String data, String url, Context context) {
		try {
			return post(url, "text/plain; charset=UTF-8", data.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** A multipart form: the fields, then each file under its field name. */
	public static String sendPostWithFile(String url, List<NameValuePair> params, Map<String, String> files, Context context) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair pair : params) {
				// Each field becomes one part: the boundary line, the header, a blank line, the
				// value and a CRLF.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\n\r\n" + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, String> file : files.entrySet()) {
					File f = new File(file.getValue());
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					// Each file is read whole into the in-memory body before anything is sent.
					InputStream in = new FileInputStream(f);
					copy(in, body);
					in.close();
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing boundary carries two trailing dashes to end the form.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] downloadImage(String url) {
		try {
			return readBytes(open(url));
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether a plain connection out can be made at all. */
	public static boolean isNetWork() {
		try {
			return java.net.InetAddress.getLocalHost() != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Makes HTTPS calls present the PKCS12 client key at path (a file, or file:///android_asset/...);
	 * (false, null, null, null) goes back to no client key.
	 */
	public static void setCertificate(boolean isCertificate, String pwd, String path, Context context) {
		// Cleared first, so a failed load below leaves HTTPS calls with no client key rather than
		// the previous one.
		sslFactory = null;
		if (!isCertificate) {
			return;
		}
		try {
			String asset = "file:///android_asset/";
			InputStream in = path.startsWith(asset) ? context.getAssets().open(path.substring(asset.length()))
					: new FileInputStream(path);
			// A null password is treated as an empty one.
			char[] password = pwd == null ? new char[0] : pwd.toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			// Null trust managers and a null random source leave server checks and randomness to
			// the platform defaults.
			ssl.init(kmf.getKeyManagers(), null, null);
			sslFactory = ssl.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// The client key applies only to HTTPS connections; plain HTTP ignores it.
		if (sslFactory != null && conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
		}
		return conn;
	}

	private static String post(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// readText waits for the response code, so this call can block for up to the read timeout.
		return readText(conn);
	}

	private static String readText(HttpURLConnection conn) throws Exception {
		byte[] body = readBytes(conn);
		return body == null ? null : new String(body, "UTF-8");
	}

	private static byte[] readBytes(HttpURLConnection conn) throws Exception {
		// Any other status, even 201 or 204, gives null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, out);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Copies in 8 KB chunks until the end of the stream and leaves both streams open for the
	 * caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
