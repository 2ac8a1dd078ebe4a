/*
 * Turns an HTTP response body into one integer status code, with small helpers for header size and
 * URL scheme. parseBody opens the bytes as a reader, gunzipping when the encoding is gzip, and
 * parses it with Gson. parseCode then tries "code", "status", "apicode", "statusCode", the boolean
 * "state" and "error.code" in that order, and finally falls back to the shape of "data". Field
 * values from -1000 to 600 are shifted by 10000, and failures at each stage map to fixed sentinel
 * codes instead of exceptions. All members are static and share no mutable state.
 */
package com.sankuai.meituan.common.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.squareup.okhttp.Headers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public class ResponseCodeParser {

	/**
	 * Negative values mark failures of the parser itself, while the 89xx values describe the
	 * body's shape when no explicit code field was found.
	 */
	private static final int UNKNOWN_CODE = -999;
	private static final int NETWORK_ERROR_CODE = -700;

	private static final int STREAM_ERROR_CODE = -701;
	private static final int PARSE_ERROR_CODE = -702;
	private static final int CODE_ERROR_JSONRESULT_NOT_READED = -998;
	private static final int CODE_ERROR_JSONELEMENT_NULL = -997;
	private static final int CODE_JSON_ARRAY_RESPONSE = 8995;
	private static final int CODE_BIZ_NO_RESULT = 8996;
	private static final int CODE_BIZ_HAS_RESULT = 8997;
	private static final int CODE_NOT_FOUND = 8999;
	private static final int RESPONSE_CODE_LIMIT = 25000;

	/**
	 * Marks "field absent" between lookups, so a body whose code field equals Integer.MAX_VALUE is
	 * treated as absent and the search moves to the next field.
	 */
	private static final int CODE_INIT_VALUE = Integer.MAX_VALUE;
	/**
	 * Values from ERROR_CODE_LOWER_LIMIT to ERROR_CODE_HIGHER_LIMIT inclusive get this padding:
	 * 200 becomes 10200 and -1 becomes 9999, while 601 and -1001 stay as they are.
	 */
	private static final int ERROR_CODE_PADDING = 10000;
	private static final int ERROR_CODE_LOWER_LIMIT = -1000;
	private static final int ERROR_CODE_HIGHER_LIMIT = 600;
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final int HTTP_CODE = 0;
	private static final int HTTPS_CODE = 8;
	private static final String CODE = "code";
	private static final String STATE = "state";
	private static final String ERROR = "error";
	private static final String DATA = "data";
	private static final String STATUS = "status";
	private static final String APICODE = "apicode";

	/**
	 * Counts only the bytes of each header name and value joined together, in the platform default
	 * charset, with no separators or line ends; "Host" plus "a.com" gives 9 bytes.
	 */
	public static int measureHeaders(Headers headers) {
		if (headers == null || headers.size() == 0) {
			return 0;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0, size = headers.size(); i < size; i++) {
			builder.append(headers.name(i)).append(headers.value(i));
		}
		return (builder.toString()).getBytes().length;
	}

	/**
	 * Whether the code is bigger than RESPONSE_CODE_LIMIT.
	 */
	public static boolean isOverLimit(int code) {
		// The comparison is strict, so 25000 itself is not over the limit.
		return (code > RESPONSE_CODE_LIMIT);
	}

	public static int getNetworkErrorCode() {
		return NETWORK_ERROR_CODE;
	}

	public static int getUnknownCode() {
		return UNKNOWN_CODE;
	}

	private static int parseReaderCode(Reader in) {
		if (in == null) {
			return CODE_ERROR_JSONRESULT_NOT_READED;
		}
		JsonElement jsonElem = null;
		try {
			// A parse failure leaves jsonElem null, which parseCode reports as
			// CODE_ERROR_JSONELEMENT_NULL instead of throwing.
			jsonElem = new JsonParser().parse(in);
		} catch (Exception e) {
		}
		return parseCode(jsonElem);
	}

	/**
	 * Extracts an integer code from the parsed response JSON.
	 */
	private static int parseCode(JsonElement jsonElem) {
		// A bare top-level number or string has no fields to read, so it is handled the same as
		// null.
		if (jsonElem == null || jsonElem.isJsonPrimitive() || jsonElem.isJsonNull()) {
			return CODE_ERROR_JSONELEMENT_NULL;
		}
		if (jsonElem.isJsonArray()) {
			return CODE_JSON_ARRAY_RESPONSE;
		}
		JsonObject json = null;
		try {
			json = jsonElem.getAsJsonObject();
		} catch (Exception e) {
		}
		if (json == null) {
			return CODE_ERROR_JSONELEMENT_NULL;
		}
		// The first field present wins: {"status":0,"code":200} yields 10200, taken from "code".
		int code = extractCode(json, CODE);
		if (CODE_INIT_VALUE != code) {
			return code;
		}
		code = extractCode(json, STATUS);
		if (CODE_INIT_VALUE != code) {
			return code;
		}
		code = extractCode(json, APICODE);
		if (CODE_INIT_VALUE != code) {
			return code;
		}
		code = extractCode(json, "statusCode");
		if (CODE_INIT_VALUE != code) {
			return code;
		}
		code = extractStateCode(json);
		if (CODE_INIT_VALUE != code) {
			return code;
		}

		try {
			// Gson throws here when "error" exists but is not an object; the catch lets the search
			// go on to "data".
			JsonObject errorJson = json.getAsJsonObject(ERROR);
			if (errorJson != null) {
				code = extractCode(errorJson, CODE);
				if (CODE_INIT_VALUE != code) {
					return code;
				}
			}
		} catch (Exception e) {
		}

		try {
			// {} or [] gives CODE_BIZ_NO_RESULT, while {"a":1}, [1] or any primitive gives
			// CODE_BIZ_HAS_RESULT.
			JsonElement jsonElement = json.get(DATA);
			if (jsonElement != null) {
				if (jsonElement.isJsonObject()) {
					return (jsonElement.getAsJsonObject().size() > 0) ? CODE_BIZ_HAS_RESULT : CODE_BIZ_NO_RESULT;
				} else if (jsonElement.isJsonArray()) {
					return (jsonElement.getAsJsonArray().size() > 0) ? CODE_BIZ_HAS_RESULT : CODE_BIZ_NO_RESULT;
				} else if (jsonElement.isJsonPrimitive()) {
					return CODE_BIZ_HAS_RESULT;
				} else if (jsonElement.isJsonNull()) {
					return CODE_BIZ_NO_RESULT;
				}
			}
		} catch (Exception e) {
		}

		return CODE_NOT_FOUND;
	}

	/**
	 * 读取字段的int值并做归一化；字段缺失或无法读取时返回CODE_INIT_VALUE。
	 */
	private static int extractCode(JsonObject json, String field) {
		int code = CODE_INIT_VALUE;
		try {
			JsonPrimitive primitive = getPrimitive(json, field);
			if (primitive != null) {
				// Gson parses a numeric string such as "12" and truncates 1.5 to 1; a non-numeric
				// string or a boolean throws, leaving CODE_INIT_VALUE.
				code = primitive.getAsInt();
			}
		} catch (Exception e) {
		}

		if (CODE_INIT_VALUE != code) {
			code = normalizeCode(code);
		}

		return code;
	}

	/**
	 * "state"为true时返回normalizeCode(1)，否则返回normalizeCode(0)；字段缺失或无法读取时返回CODE_INIT_VALUE
	 */
	private static int extractStateCode(JsonObject json) {
		int code = CODE_INIT_VALUE;
		boolean stateBool = false;
		try {
			JsonPrimitive state = getPrimitive(json, STATE);
			if (state == null) {
				return code;
			}
			// A string "true" also reads as true, but a number such as 1 reads as false; the
			// results are then 10001 and 10000.
			stateBool = state.getAsBoolean();
		} catch (Exception e) {
			return code;
		}
		code = stateBool ? normalizeCode(1) : normalizeCode(0);
		return code;
	}

	private static JsonPrimitive getPrimitive(JsonObject json, String field) throws IllegalStateException {
		JsonElement element = json.get(field);
		// getAsJsonPrimitive throws IllegalStateException for objects and arrays, which every
		// caller catches.
		return (element == null) ? null : element.getAsJsonPrimitive();
	}

	/**
	 * normalize the error code, add the padding to it if it falls into the
	 * range between the lower and higher limit
	 */
	private static int normalizeCode(int code) {
		if (code >= ERROR_CODE_LOWER_LIMIT && code <= ERROR_CODE_HIGHER_LIMIT) {
			return code + ERROR_CODE_PADDING;
		} else {
			return code;
		}
	}

	public static int getSchemeCode(String scheme) {
		if (HTTP.equalsIgnoreCase(scheme)) {
			return HTTP_CODE;
		} else if (HTTPS.equalsIgnoreCase(scheme)) {
			return HTTPS_CODE;
		}
		// A null or unknown scheme gives the same 0 as http.
		return 0;
	}

	public static int parseBody(byte[] body, Charset charset, String encoding) {
		int code = CODE_ERROR_JSONRESULT_NOT_READED;
		Reader in = null;
		try {
			in = openBodyReader(body, charset, encoding);
			// A null or empty body yields a null reader, so the result is
			// CODE_ERROR_JSONRESULT_NOT_READED.
			code = parseReaderCode(in);
		} catch (OutOfMemoryError e) {
			code = STREAM_ERROR_CODE;
		} catch (Throwable tr) {
			code = PARSE_ERROR_CODE;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return code;
	}

	private static Reader openBodyReader(byte[] body, Charset charset, String encoding) {
		if (body == null || body.length == 0) {
			return null;
		}

		InputStreamReader reader = null;
		InputStream is = null;
		BufferedInputStream bi = null;
		try {
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				// 解码压缩的输入流
				is = new GZIPInputStream(new ByteArrayInputStream(body));
			} else {
				is = new ByteArrayInputStream(body);
			}
			bi = new BufferedInputStream(is);
			// Decodes with the given charset, or the platform default charset when none is given.
			reader = (charset != null) ? new InputStreamReader(bi, charset) : new InputStreamReader(bi);

			return reader;
		} catch (Exception e) {
			try {
				if (is != null) {
					is.close();
				}
				if (bi != null) {
					bi.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
			}
		}
		// Reached only after an exception thrown before reader was assigned, so the value returned
		// here is null.
		return reader;
	}

	public static class StreamException extends IOException {
	}

	public static class ParseException2 extends IOException {
	}
}
