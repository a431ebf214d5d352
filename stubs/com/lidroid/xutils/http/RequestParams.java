// Stand-in for xUtils 2's RequestParams (see com.lidroid.xutils.HttpUtils): form fields of a POST.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String toFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
