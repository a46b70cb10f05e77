/*
 * Sends signed, form-encoded POST requests to a server, unwraps the JSON replies, and downloads
 * bitmaps by URL. A lazily created singleton captures device facts once in its constructor, along
 * with the user id saved in shared preferences. postForResponse appends those facts as common
 * parameters, signs the request with an OAuth 1.0 HMAC-SHA1 Authorization header, writes the body,
 * and reads either the normal or the error stream. requestJsonWithTimeouts rejects replies whose
 * code does not start with the success prefix and returns only the inner data object. It also
 * saves any returned user id, so later calls send that id.
 */
package com.telvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API Client. It communicates with the Exchanger servers and wraps the results into objects.
 */
final class ApiClient {

	// -----------------------------------------------------------------------------------------------------------------//
	// constants
	// -----------------------------------------------------------------------------------------------------------------//
	/**
	 * include common parameters in all API calls.
	 */
	private static final String PARAM_SDK_VERSION = "";

	private static final String PARAM_ENV = "env";

	private static final String PARAM_MEDIA_CODE = "media_code";

	private static final String PARAM_ORIENTATION = "orientation";

	private static final String PARAM_LOCALE = "locale";

	private static final String PARAM_BUILD_MODEL = "build_model";

	private static final String PARAM_USER_ID = "user_id";

	private static final String PARAM_ANDROID_ID = "android_id";

	private static final String PARAM_ANDROID_VERSION = "";

	private static final String PARAM_TEST = "test";

	/**
	 * Device screen density in dots per inch.
	 */
	private static final String PARAM_DPI = "screen_dpi";

	/**
	 * should be small, large, medium or xlarge
	 */
	private static final String PARAM_SCREEN_LAYOUT = "screen_layout";

	private static final String PARAM_SCREEN_SIZE = "screen_size";

	private static final String PARAM_PACKAGE_NAME = "package_name";

	/**
	 * HTTP headers.
	 */
	private static final String USER_AGENT_SDK_VERSION = "ExchangerSDK ver";

	private static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";

	private static final String HTTP_HEADER_USER_AGENT = "User-Agent";

	private static final String HEADER_ENCODING_CHARSET = "UTF-8";

	/**
	 * api response meaningful informations.
	 */
	private static final String RESPONSE_CODE = "code";

	/**
	 * A code passes only when its text starts with these two characters: "200" and "201" pass,
	 * "404" fails. The check is purely textual.
	 */
	private static final String RESPONSE_CODE_PREFIX = "20";

	private static final String RESPONSE_MESSAGE = "message";

	private static final String RESPONSE_DATA = "data";

	// -----------------------------------------------------------------------------------------------------------------//
	// members
	// -----------------------------------------------------------------------------------------------------------------//
	/**
	 * The singleton pattern.
	 */
	private static ApiClient instance = null;

	/**
	 * user id obtained from last api call (or from sharedPreferences).
	 */
	private String userId = null;

	/**
	 * android id.
	 */
	private String androidId = null;

	/**
	 * operating system version.
	 */
	private String osVersion = null;

	/**
	 * screen resolution.
	 */
	private int screenDpi = 0;

	/**
	 * Holds only the screen size category bits, masked out of the configuration in the
	 * constructor.
	 */
	private int screenLayout = 0;

	/**
	 * The pixel width and height, joined as text in the constructor and sent as a parameter on
	 * every call.
	 */
	private String screenSize = null;

	/**
	 * application package name.
	 */
	private String packageName = null;

	/**
	 * true if initialized.
	 */
	private boolean initialized = false;

	// -----------------------------------------------------------------------------------------------------------------//
	// constructors
	// -----------------------------------------------------------------------------------------------------------------//
	/**
	 * The singleton pattern implementation.
	 */
	private ApiClient(Context context) {

		// obtain user id and build information from preferences etc
		this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Builds the OS string as the release name (skipped when null), ";", the SDK level, then
		// ";". For example, release "4.4" at level 19 gives "4.4;19;", which is also used in the
		// user agent.
		StringBuilder sb = new StringBuilder();
		if (Build.VERSION.RELEASE != null) {
			sb.append(Build.VERSION.RELEASE);
		}
		sb.append(";").append(Build.VERSION.SDK_INT).append(";");
		this.osVersion = sb.toString();
		// Passing null makes storeUserId load the saved id from preferences instead of writing
		// one, so Exchanger's preferences must already be available here.
		storeUserId(null);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.screenDpi = metrics.densityDpi;
		// The mask keeps only the size category and drops the other flags packed into
		// screenLayout.
		this.screenLayout = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// get width and height from display metrics
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		this.screenSize = String.valueOf(width) + "" + String.valueOf(height);

		this.packageName = context.getPackageName();

		// Runs once per process, because the constructor only runs for the singleton.
		configureHttp();

	}

	// -----------------------------------------------------------------------------------------------------------------//
	// static methods
	// -----------------------------------------------------------------------------------------------------------------//
	/**
	 * @return singleton instance.
	 */
	protected synchronized static ApiClient getInstance() {
		// Synchronized so that concurrent first callers share one instance. Exchanger must already
		// hold an activity to use as the Context. Device values are captured only once, so a later
		// rotation does not change the stored screen size.
		if (instance == null) {
			instance = new ApiClient(Exchanger.getInstance().getActivity());
		}
		return instance;
	}

	/**
	 * Read stream and return a String. Return null if the stream is null
	 */
	private static String readStream(InputStream content) throws IOException {
		// Copies the stream in 4096-byte chunks until read returns zero or less, closes it, and
		// decodes the bytes as UTF-8.
		if (content != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[]buffer = new byte[4096];
			int n;
			while ((n = content.read(buffer)) > 0) {
				baos.write(buffer, 0, n);
			}
			content.close();
			return new String(baos.toByteArray(), "UTF-8");
		}
		return null;
	}

	/**
	 * Keys the MAC with the UTF-8 bytes of key, runs it over the UTF-8 bytes of value, and hands
	 * the raw digest to base64Encode. Algorithm and key errors come back as unchecked exceptions.
	 */
	private static String hmacSha1(String value, String key) {
		try {
			// Get an hmac_sha1 key from the raw key bytes
			byte[]keyBytes = toUtf8Bytes(key);
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

			// Get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance(signingKey.getAlgorithm());
			mac.init(signingKey);

			// Compute the hmac on input data bytes
			byte[]rawHmac = mac.doFinal(toUtf8Bytes(value));

			// Convert raw bytes to Base64
			return base64Encode(rawHmac);

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch only wraps the checked
	 * exception.
	 */
	private static byte[]toUtf8Bytes(String fromString) {
		try {
			return fromString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The TreeMap keeps the oauth fields sorted by name, so the header lists them alphabetically.
	 * Each request gets a fresh random UUID nonce and a timestamp in whole seconds; for example,
	 * 12345678 ms becomes 12345.
	 */
	private static String buildAuthorization(String url, String method, List<NameValuePair> params) {
		TreeMap<String, String> oAuthParams = new TreeMap<String, String>();
		oAuthParams.put("oauth_consumer_key", consumerKey());
		oAuthParams.put("oauth_nonce", UUID.randomUUID().toString());
		oAuthParams.put("oauth_signature_method", "HMAC-SHA1");
		oAuthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oAuthParams.put("oauth_version", "1.0");
		// The signature base must be built before oauth_signature is added, so that the signature
		// is not part of its own input.
		String signatureBase = buildSignatureBase(url, method, params, oAuthParams);
		// no token secret: the signing key is the consumer secret followed by "&"
		String key = consumerSecret() + "&";
		String signature = hmacSha1(signatureBase, key);
		// Added only after signing, so it appears in the header but was never signed.
		oAuthParams.put("oauth_signature", signature);
		return buildHeaderString("", oAuthParams);
	}

	/**
	 * Returns method, encoded base URL and encoded parameter string joined by "&". The parameter
	 * string is percent-encoded a second time as a whole, so each "&" and "=" inside it becomes
	 * %26 and %3D.
	 */
	private static String buildSignatureBase(String url, String method, List<NameValuePair> params, TreeMap<String, String> oAuthParams) {
		URI uri = URI.create(url);
		String baseUrl = buildBaseUrl(uri);
		List<NameValuePair> allParameters;
		// Copies the list so that adding query and oauth pairs never changes the caller's list.
		if (params != null) {
			allParameters = new ArrayList<NameValuePair>(params);
		} else {
			allParameters = new ArrayList<NameValuePair>();
		}

		// Query pairs on the URL, such as xoauth_requestor_id=42, are decoded and signed as
		// ordinary parameters, because buildBaseUrl drops the query.
		String uriQuery = uri.getQuery();
		if (uriQuery != null) {
			String[]pairs = uriQuery.split("&");
			for (String pair : pairs) {
				final String[]name_value = pair.split("=", 2);
				allParameters.add(new BasicNameValuePair(percentDecode(name_value[0]), percentDecode(name_value[1])));
			}
		}

		for (String key : oAuthParams.keySet()) {
			allParameters.add(new BasicNameValuePair(key, oAuthParams.get(key)));
		}
		// Sorts by name only. Collections.sort is stable, so pairs with the same name keep their
		// insertion order: caller parameters first, then URL query pairs, then oauth fields.
		Collections.sort(allParameters, new Comparator<NameValuePair>() {
			private int compareByName(NameValuePair p1, NameValuePair p2) {
				return p1.getName().compareTo(p2.getName());
			}

			@Override
			public int compare(NameValuePair object1, NameValuePair object2) {
				return compareByName(object1, object2);
			}
		});
		String paramString = "";
		boolean first = true;
		// Each name and value is percent-encoded and joined as name=value with "&" between pairs,
		// for example a=1&b=x%20y.
		for (NameValuePair pair : allParameters) {
			if (!first) {
				paramString = paramString + "&";
			}
			paramString = paramString + percentEncode(pair.getName()) + "=" + percentEncode(pair.getValue());
			first = false;
		}
		return method + "&" + percentEncode(baseUrl) + "&" + percentEncode(paramString);
	}

	/**
	 * Appends each field as ,key="encoded value" after the realm, in sorted key order, for example
	 * ,oauth_nonce="…",oauth_signature="…".
	 */
	private static String buildHeaderString(String realm, TreeMap<String, String> oAuthParams) {
		String result = "OAuth realm=\"" + realm + "\"";
		for (String key : oAuthParams.keySet()) {
			result = result + "," + key + "=\"" + percentEncode(oAuthParams.get(key)) + "\"";
		}
		return result;
	}

	private static String buildBaseUrl(URI uri) {

		String baseUrl;
		// The scheme is compared before lowercasing, so only exact "http" or "https" reach the
		// port checks. Any other scheme takes the last branch, which omits the port. getPort
		// returns -1 when the URL has none.
		if (uri.getScheme().equals("http") && uri.getPort() != -1 && uri.getPort() != 80) {
			baseUrl = uri.getScheme().toLowerCase(Locale.ENGLISH) + "://" + uri.getHost().toLowerCase(Locale.ENGLISH)
					+ ":" + uri.getPort() + uri.getPath();
		} else if (uri.getScheme().equals("https") && uri.getPort() != -1 && uri.getPort() != 443) {
			baseUrl = uri.getScheme().toLowerCase(Locale.ENGLISH) + "://" + uri.getHost().toLowerCase(Locale.ENGLISH)
					+ ":" + uri.getPort() + uri.getPath();
		} else {
			baseUrl = uri.getScheme().toLowerCase(Locale.ENGLISH) + "://" + uri.getHost().toLowerCase(Locale.ENGLISH)
					+ uri.getPath();
		}
		return baseUrl;
	}

	/**
	 * Form-encodes the body with URLEncoder, so a space becomes "+". A null value still sends its
	 * name, followed by "=" and nothing else.
	 */
	private static String formEncode(List<NameValuePair> parameters) {
		try {
			boolean first = true;
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : parameters) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append("=");
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. The replace turns
	 * URLEncoder's "+" for a space into %20; for example, "a b" becomes "a%20b". A literal "+" was
	 * already encoded as %2B, so the replace leaves it alone.
	 */
	private static String percentEncode(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), HEADER_ENCODING_CHARSET).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * URLDecoder also turns "+" into a space, and like percentEncode it decodes null as the text
	 * "null".
	 */
	private static String percentDecode(String s) {
		try {
			return URLDecoder.decode(String.valueOf(s), HEADER_ENCODING_CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String base64Encode(byte []hmacSha1) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < hmacSha1.length; i++) {
			int value = Integer.parseInt(Integer.toBinaryString(hmacSha1[i] & 0XFF));
			sb.append(String.format("", value));
		}

		// Pads the bit string with zeros to a multiple of six, so every group maps to exactly one
		// alphabet symbol.
		while (sb.length() % 6 != 0) {
			sb.append("0");
		}

		StringBuffer sb6bit = new StringBuffer();

		// Reads each six-character group as a binary number from 0 to 63 and uses it as an index
		// into the 64-symbol alphabet.
		for (int i = 0; i <= sb.length() - 6; i += 6) {
			String section = sb.substring(i, i + 6);
			int decimalValue = Integer.valueOf(section, 2);

			sb6bit.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
					.substring(decimalValue, decimalValue + 1));
		}

		// Pads with "=" to a multiple of four. For example, a 160-character bit string is padded
		// to 162 bits, gives 27 symbols, and gets one "=" to reach 28.
		while (sb6bit.length() % 4 != 0) {
			sb6bit.append("=");
		}

		return sb6bit.toString();
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable, checked or not,
		// propagates unchanged without a throws clause. The return type lets callers write throw
		// sneakyThrow(x) so the compiler sees the branch end.
		throw (T) thrown;
	}

	// -----------------------------------------------------------------------------------------------------------------//
	// class methods
	// -----------------------------------------------------------------------------------------------------------------//
	/**
	 * @param url
	 * @return the url of the api called without any parameters or url routes
	 */
	private String extractPath(String url) {
		return (url.indexOf("?") > -1) ? url.substring(url.lastIndexOf('/'), url.indexOf("?")) : url
				.substring(url.lastIndexOf('/'));
	}

	/**
	 * add common parameters in all api calls
	 * 
	 * @param params
	 */
	private void addCommonParams(List<NameValuePair> params) {
		// Appends to the given list in place, so reusing one list for two calls would send every
		// common parameter twice.
		params.add(new BasicNameValuePair(PARAM_SDK_VERSION, "1.0.5"));
		params.add(new BasicNameValuePair(PARAM_ENV, String.valueOf(Config.getEnvironment())));
		params.add(new BasicNameValuePair(PARAM_MEDIA_CODE, Exchanger.getInstance().getAppId()));
		params.add(new BasicNameValuePair(PARAM_ORIENTATION, String.valueOf(Exchanger.getInstance().getOrientation())));
		params.add(new BasicNameValuePair(PARAM_LOCALE, Locale.getDefault().toString()));
		params.add(new BasicNameValuePair(PARAM_BUILD_MODEL, Build.MODEL));
		params.add(new BasicNameValuePair(PARAM_USER_ID, this.userId));
		params.add(new BasicNameValuePair(PARAM_ANDROID_ID, this.androidId));
		params.add(new BasicNameValuePair(PARAM_ANDROID_VERSION, this.osVersion));
		// The test flag is added only in test mode; otherwise the parameter is left out entirely.
		if (Config.isTestMode()) {
			params.add(new BasicNameValuePair(PARAM_TEST, String.valueOf(1)));
		}
		params.add(new BasicNameValuePair(PARAM_DPI, String.valueOf(this.screenDpi)));
		params.add(new BasicNameValuePair(PARAM_SCREEN_LAYOUT, String.valueOf(this.screenLayout)));
		params.add(new BasicNameValuePair(PARAM_SCREEN_SIZE, this.screenSize));
		params.add(new BasicNameValuePair(PARAM_PACKAGE_NAME, this.packageName));
	}

	/**
	 * Decodes the consumer key from its XOR-masked characters.
	 * 
	 * @return the consumer key.
	 */
	private static String consumerKey() {
		char[] chars = {};
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 0x2a;
		}
		return String.valueOf(chars);
	}

	/**
	 * Decodes the consumer secret from its XOR-masked characters.
	 * 
	 * @return the consumer secret.
	 */
	private static String consumerSecret() {
		char[] chars = {};
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 0x2a;
		}
		return String.valueOf(chars);
	}

	// disable HTTP keep-alive on API levels below 8
	private void configureHttp() {
		// Build.VERSION.SDK holds the API level as text, so it is parsed before comparing. FROYO
		// is level 8.
		int intVersion = Integer.parseInt(Build.VERSION.SDK);
		if (intVersion < Build.VERSION_CODES.FROYO) {
			// This is a JVM-wide system property, so it affects every HttpURLConnection in the
			// process, not just these calls.
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * store user id from login (or from API call login). This value is stored on shared preferences.
	 * 
	 * @param userId
	 */
	private void storeUserId(String userId) {

		// A non-null id is written and kept. With null, the saved id is loaded instead, with an
		// empty string as the default when none was saved. commit writes synchronously on the
		// calling thread.
		if (userId != null) {
			// save user id from login
			SharedPreferences.Editor editor = Exchanger.getInstance().getPreferences().edit();
			editor.putString(PARAM_USER_ID, userId);
			editor.commit();

		} else {

			// get user id from preferences
			userId = Exchanger.getInstance().getPreferences().getString(PARAM_USER_ID, "");

		}

		this.userId = userId;
	}

	/**
	 * Download the bitmap at the given url
	 */

	protected Bitmap downloadBitmap(String urlBitmap) throws StatusException {
		// A null or empty URL returns null without any network access. BitmapFactory returns null
		// for data it cannot decode.
		if (urlBitmap != null && urlBitmap.length() > 0) {
			InputStream is = null;
			HttpURLConnection connection = null;

			try {
				Logger.logDebugOnly(ApiClient.class.toString(), "Getting URL from urlBitmap " + urlBitmap);
				URL url = new URL(urlBitmap);
				connection = (HttpURLConnection)url.openConnection();

				is = connection.getInputStream();
				Bitmap result = null;
				// Both error paths log and rethrow as StatusException, and the finally block
				// always disconnects, including after a successful return.
				if (is != null) {
					result = BitmapFactory.decodeStream(is);
					is.close();
					connection.disconnect();
					return result;
				}

			} catch (MalformedURLException e) {
				Logger.logException(ApiClient.class.toString(), "Error loading bitmap", e);
				throw new StatusException("Error loading bitmap");
			} catch (IOException e) {
				Logger.logException(ApiClient.class.toString(), "Error loading bitmap", e);
				throw new StatusException("Error loading bitmap");
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		return null;
	}

	/**
	 * Perform a API call and return a JSON Object
	 * 
	 * @param url
	 * @param params
	 * @return data parsed JSON content from server
	 * @throws StatusException
	 */
	protected JSONObject requestJson(String url, List<NameValuePair> params) throws StatusException {
		// Reads both timeouts from Config under fixed keys and delegates to
		// requestJsonWithTimeouts.
		return requestJsonWithTimeouts(url, params, Config.getInt("connection_time_out"), Config
				.getInt("socket_time_out"));
	}

	/**
	 * Perform the calls to the API and parse the JSON result
	 * 
	 * @param url
	 * @param params
	 * @param connTimeout
	 * @param readTimeout
	 * @return data parsed JSON content from server
	 * @throws StatusException
	 */
	protected JSONObject requestJsonWithTimeouts(String url, List<NameValuePair> params, int connTimeout,
			int readTimeout) throws StatusException {

		Logger.logDebug("[API] call");
		String content = postForResponse(url, params, connTimeout, readTimeout);

		// Content is null when an HTTP error reply has no error stream, because readStream returns
		// null for a null stream.
		if (content == null) {
			Logger.logError("Response from server is null");
			throw new StatusException("url=[" + url + "] Response content from server is null");
		}
		// parse response
		try {
			Logger.logDebug("[API] response handling");
			long t = System.currentTimeMillis();
			JSONObject json = new JSONObject(content);

			// Responses from URLs containing "view" are not pretty-printed to the debug log.
			if (!url.contains("view")) {
				Logger.logDebugOnly(getClass().toString(), url + " API response\n" + json.toString(4));
			}

			// check code
			if (!json.has(RESPONSE_CODE)) {
				Logger.logError("Server response syntax error");
				throw new StatusException("url=[" + url + "] Server response syntax error");
			}
			String code = json.getString(RESPONSE_CODE);
			if (!code.startsWith(RESPONSE_CODE_PREFIX)) {
				// Builds the error text, for example code=[404] message=[Not found], or just
				// code=[404] when there is no message.
				StringBuilder msg = new StringBuilder("Error API call code=[").append(code);
				if (json.has(RESPONSE_MESSAGE)) {
					msg.append("]").append(" message=[").append(json.getString(RESPONSE_MESSAGE));
				}
				msg.append("]");
				Logger.logError(msg.toString());
				throw new StatusException("url=[" + url + "] " + msg);
			}

			// check message
			if (json.has(RESPONSE_MESSAGE)) {
				Logger.logDebug("[API] response [" + json.getString(RESPONSE_MESSAGE) + "]");
			}

			// get data
			json = json.getJSONObject(RESPONSE_DATA);

			// store user id
			if (json.has(PARAM_USER_ID)) {
				// Any user id in the data is saved and becomes the id sent on every later request.
				storeUserId(json.getString(PARAM_USER_ID));
			}

			Logger.logTimer(ApiClient.class.toString(), extractPath(url) + " to generate JSON response from api", t);

			return json;

		} catch (JSONException e) {
			Logger.logException(getClass().toString(), "API response : " + content, e);
			Logger.logError("Error in raw content");
			// Every JSON problem, including a reply that is not JSON at all, is reported as a
			// StatusException with the exception class and message.
			throw new StatusException("url=[" + url + "] Response parsing error " + e.getClass() + " " + e.getMessage());
		}
	}

	/**
	 * Get the user agent for a request
	 * 
	 * @return user agent value
	 */
	protected String getUserAgent() {
		// create user agent
		StringBuffer sb = new StringBuffer(USER_AGENT_SDK_VERSION).append("1.0.5");
		// Appends the OS string in parentheses, for example "… 1.0.5 (4.4;19;)".
		sb.append(" (" + osVersion + ")");
		return sb.toString();
	}

	/**
	 * @param url
	 *        url
	 * @param params
	 *        params
	 * @param connTimeout
	 *        conn time out
	 * @param readTimeout
	 *        read time out
	 * @return response
	 */
	protected String postForResponse(String url, List<NameValuePair> params, int connTimeout, int readTimeout) {
		try {
			// check url
			long t = System.currentTimeMillis();
			// This check is outside the inner try, so its StatusException reaches the outer catch
			// and is rethrown unchanged by sneakyThrow.
			if (url == null || url.length() == 0) {
				throw new StatusException("The url can't be null or empty");
			}

			// params
			if (params == null) {
				// A null list is replaced; otherwise the caller's own list receives the common
				// parameters.
				params = new ArrayList<NameValuePair>();
			}
			addCommonParams(params);

			Logger.logDebugOnly(getClass().toString(), "API call " + url + " with POST parameters :");
			// log param details
			if (!params.isEmpty()) {
				for (int i = 0; i < params.size(); i++) {
					Logger.logDebugOnly(getClass().toString(), "     " + params.get(i).getName() + " = ["
							+ params.get(i).getValue() + "]");
				}
			}

			// endpoint
			String endpointForXRequestorId = url + "?xoauth_requestor_id=" + instance.userId;
			InputStream in = null;
			HttpURLConnection connection = null;
			try {
				long connectStart = System.currentTimeMillis();
				// The body is built first so its length is known for fixed-length streaming.
				// URLEncoder output is plain ASCII, so getBytes gives the same count as the UTF-8
				// writer.
				String body = formEncode(params);

				connection = (HttpURLConnection)(new URL(endpointForXRequestorId)).openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(connTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setFixedLengthStreamingMode(body.getBytes().length);
				// Set common headers.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Signs the full endpoint, including the requestor id, together with the raw
				// parameters. All headers must be set before getOutputStream is called.
				connection.setRequestProperty("Authorization", buildAuthorization(endpointForXRequestorId, "POST", params));
				// Asking for identity encoding keeps the reply uncompressed, so readStream gets
				// the raw text.
				connection.setRequestProperty(HTTP_HEADER_ACCEPT_ENCODING, "identity");
				connection.setRequestProperty(HTTP_HEADER_USER_AGENT, getUserAgent());

				OutputStream out = connection.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
				BufferedWriter bwriter = new BufferedWriter(writer);
				bwriter.write(body);
				// Closing the buffered writer flushes the body before the response is read.
				bwriter.close();
				out.close();
				String responseString = null;

				// read
				try {
					Logger.logDebugOnly(getClass().toString(), endpointForXRequestorId + " API try to get input stream");
					in = connection.getInputStream();
					// catch any IOException
					Logger.logTimer(ApiClient.class.toString(), extractPath(endpointForXRequestorId) + " API CONNECT", connectStart);

					// response
					long readStart = System.currentTimeMillis();
					responseString = readStream(in);
					Logger.logTimer(ApiClient.class.toString(), extractPath(endpointForXRequestorId) + " API RESPONSE READ"
							+ " size = " + responseString.length() + " " + connection.getContentLength(), readStart);
				} catch (IOException e) {
					try {
						Logger.logDebugOnly(getClass().toString(), endpointForXRequestorId
								+ " API try to get error stream for error");
						in = connection.getErrorStream();
						// getErrorStream may return null, in which case responseString stays null
						// and the caller reports a null response.
						responseString = readStream(in);
					} catch (IOException f) {
						Logger.logError("Problem in encoding or the connection was aborted " + e.getClass());
						Logger.logException(getClass().toString(), "url=[" + endpointForXRequestorId + "]", e);
						throw new StatusException("Problem in encoding or the connection was aborted "
								+ e.getClass() + " " + e.getMessage());
					}
				} finally {
					// Disconnects once the response is read or has failed; the outer finally
					// disconnects again on every path.
					connection.disconnect();
				}

				// timer and return
				Logger.logTimer(ApiClient.class.toString(), extractPath(endpointForXRequestorId) + " API called TOTAL", t);

				return responseString;

			} catch (IOException e) {
				Logger.logError("Problem in encoding or the connection was aborted " + e.getClass());
				Logger.logException(getClass().toString(), "url=[" + endpointForXRequestorId + "]", e);
				throw new StatusException("Problem in encoding or the connection was aborted " + e.getClass() + " "
						+ e.getMessage());
			} catch (RuntimeException e) {
				// Runtime failures, for example while signing, are logged and rethrown as
				// StatusException with the original class and message.
				Logger.logError("RuntimeException " + e.getClass());
				Logger.logException(getClass().toString(), "url=[" + endpointForXRequestorId + "]", e);
				throw new StatusException("Runtime exception when calling API " + e.getClass() + " " + e.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Throwable thrown) {
			// Rethrows whatever was caught, including StatusException, without wrapping it,
			// although this method declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}
}
