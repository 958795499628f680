/*
 * Static helpers that each send one request through the private request method. It writes a
 * multipart body when a file is given, a URL-encoded form for other POSTs and no body for GET,
 * then returns the reply decoded as UTF-8. Fields alternate names and values, so their count must
 * be even; any exception, including an error status, gives null.
 */
package com.galvelor.hairshow.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls that change the server's state. Each sends a UTF-8 form (or nothing) and returns the
 * reply body, or null when the request fails.
 */
public class HttpPostUtil {

	private static String request(String url, String method, String... fields) {
		// A null file selects the plain form or the empty-body branch.
		return request(url, method, null, fields);
	}

	// With a file, a multipart form whose part "file" holds it
	private static String request(String url, String method, byte[] file, String... fields) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(6 * 1000);
			if (file != null) {
				// The current time makes the boundary differ from one request to the next.
				String boundary = "----hairshow" + System.currentTimeMillis();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Values are written raw in UTF-8, not URL-encoded, each in its own part ahead of
				// the file part.
				for (int i = 0; i < fields.length; i += 2)
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
							+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
				// The file part is always named file and declared as image.png of type image/png,
				// whatever the bytes are.
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				body.write(file);
				// The trailing -- marks the last part.
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream os = connection.getOutputStream();
				// The whole body is built in memory first, so a large picture takes that much
				// heap.
				body.writeTo(os);
				os.close();
			} else if (method.equals("POST")) {
				StringBuilder form = new StringBuilder();
				for (int i = 0; i < fields.length; i += 2) {
					if (i > 0)
						form.append('&');
					// Only values are encoded, names go in as given, e.g. title with a b gives
					// title=a+b.
					form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
				byte[] body = form.toString().getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = connection.getOutputStream();
				os.write(body);
				os.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reading the reply sends the request; a status of 400 or more makes getInputStream
			// throw, so null is returned.
			UtilTool.copyStream(connection.getInputStream(), out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 打分, 删除, 推送 token: a plain GET
	public static String GetIntegralTotal(String url) {
		return request(url, "GET");
	}

	public static String postUid(String url) {
		return request(url, "POST");
	}

	// 注册 and 登录: e-mail and the password's MD5
	public static String postRegister(String url, String email, String password) {
		return request(url, "POST", "email", email, "password", password);
	}

	// eids and matches joined with #
	public static String postCollect(String url, String eid, String match) {
		return request(url, "POST", "faxingEid", eid, "match", match);
	}

	public static String postdeletCollect(String url, String eid) {
		return request(url, "POST", "faxingEid", eid);
	}

	public static String postComment(String url, String comment) {
		return request(url, "POST", "content", comment);
	}

	// 回复 the comment listid
	public static String postComment(String url, String comment, String listid) {
		return request(url, "POST", "content", comment, "listid", listid);
	}

	// 资料修改: name, value pairs
	public static String postForm(String url, String... fields) {
		return request(url, "POST", fields);
	}

	// 头像, 执照, 照片上传: the picture with name, value pairs
	public static String postFile(String url, byte[] file, String... fields) {
		return request(url, "POST", file, fields);
	}

	public static String postModify(String url, String oldpwd, String newpwd) {
		return request(url, "POST", "oldpwd", oldpwd, "newpwd", newpwd);
	}
}
