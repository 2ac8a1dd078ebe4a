/*
 * Turns a list of name/value pairs into form-encoded text and serves it as a stream. encodeParams
 * joins pairs as name=value with '&', encoding only the values in the given charset;
 * createInputStream converts that text to bytes in the same charset, and toString returns the text
 * itself.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

public class FormUrlEncodedBody extends WrapInputStream {

	private List<NameValuePair> params;
	private String charset;

	public FormUrlEncodedBody(List<NameValuePair> params, String charset) {
		this.params = params;
		this.charset = charset;
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		// Names are appended unencoded and a null value leaves just "name="; for example (q,"a b")
		// and (n,null) in UTF-8 give "q=a+b&n=", and an empty list gives an empty body.
		for (NameValuePair param : this.params) {
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(param.getName());
			result.append('=');
			if (param.getValue() != null) {
				result.append(URLEncoder.encode(param.getValue(), this.charset));
			}
		}
		return result.toString();
	}

	@Override
	protected InputStream createInputStream() throws IOException {
		try {
			byte[] bytes = encodeParams().getBytes(charset);
			return new ByteArrayInputStream(bytes);
		} catch (UnsupportedCharsetException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Any encoding failure is swallowed, so toString yields an empty string instead of
		// throwing.
		try {
			return encodeParams();
		} catch (Exception e) {
		}
		return "";
	}
}
