/*
 * Sends HTTP GET and form-encoded POST requests with a fixed User-Agent and per-call timeouts,
 * returning the UTF-8 response body. Each call creates its own DefaultHttpClient and shuts its
 * connection manager down in a finally block. POST requests share one static cookie: it is sent
 * when non-empty and replaced from the first Set-Cookie header of a 200 response. Both methods map
 * status 201 to MaintenanceException and other non-200 codes to HttpStatusException, and let every
 * failure, checked or not, escape undeclared through rethrow.
 */
package net.cyvenor.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import net.cyvenor.sdk.SdkLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Shared by all postRequest calls and never used by getRequest; null or "" means no Cookie
	 * header is sent.
	 */
	private static String cookie = "";
	
	/**
	 * Perform an HTTP GET operation.
	 * And send the specified 'User-Agent'.
	 * 
	 * @param pURL URL string
	 * @param pHeaders If you want to add a header
	 * @param pConnectTimeout connect timeout
	 * @param pSocketTimeout socket timeout
	 * @return result as String
	 */
	public static String getRequest(
		String pURL, 
		Header[] pHeaders, 
		int pConnectTimeout, 
		int pSocketTimeout) 
	{
		try {
			HttpClient tHttpClient = new DefaultHttpClient();
		
			HttpParams params = tHttpClient.getParams();
			
			HttpConnectionParams.setConnectionTimeout(params, pConnectTimeout);
			HttpConnectionParams.setSoTimeout(params, pSocketTimeout);
			
			try {
				
				HttpGet tGet = new HttpGet(pURL);
				// setHeader replaces any earlier User-Agent, but pHeaders are added afterwards
				// with addHeader, so a caller-supplied User-Agent is sent alongside this one.
				tGet.setHeader("User-Agent", new StringBuffer("Cyvenor SDK ver").append("2.2.1").toString());
				
				if (pHeaders != null) {
					for(Header h : pHeaders) {
						tGet.addHeader(h);
					}
				}
				
				HttpResponse tResponse = tHttpClient.execute(tGet);
				int s = tResponse.getStatusLine().getStatusCode();
				if (s == HttpStatus.SC_OK)
				{
					return EntityUtils.toString(tResponse.getEntity(), "UTF-8");
				}
				else if (s == HttpStatus.SC_CREATED)
				{
					// Status 201 is treated as the server's maintenance signal rather than as
					// success.
					throw new MaintenanceException("Server is under maintenance");
				}
				else
				{
					throw new HttpStatusException("Response=" + s );
				}
			}
			catch (ConnectionPoolTimeoutException e) {
				// These IOException subtypes pass on unchanged; the outer catch then rethrows them
				// undeclared.
				throw e;
			}
			catch (ConnectTimeoutException e) {
				throw e;
			}
			catch (InterruptedIOException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
			finally {
				// Runs on success and failure alike, releasing the connections this per-call
				// client opened.
				tHttpClient.getConnectionManager().shutdown();
			}
		}
		catch (Throwable e) {
			throw HttpHelper.<RuntimeException>rethrow(e);
		}
	}
	
	/**
	 * Perform an HTTP POST operation.
	 * And store 'Cookie' and send the specified 'User-Agent'.
	 * 
	 * @param pURL URL string
	 * @param pNameValArray If you want to add a name values
	 * @param pHeaders If you want to add a header
	 * @param pConnectTimeout connect timeout
	 * @param pSocketTimeout socket timeout
	 * @return result as String
	 */
	public static String postRequest(
		String pURL, 
		List<NameValuePair> pNameValArray,
		Header[] pHeaders,
		int pConnectTimeout,
		int pSocketTimeout) 
	{
		HttpClient tHttpClient = new DefaultHttpClient();
		
		HttpPost tPost = new HttpPost(pURL);
		
		if (cookie == null || cookie.length() == 0 ) {
			SdkLog.debugTagged("HttpRequest.post", "Cookie is no data");
		} else {
			// Value kept from an earlier successful POST, sent as stored.
			tPost.addHeader("Cookie", cookie);
		}
		
		
		try {
			// Body is URL-encoded in UTF-8; this sits inside the try, so an encoding failure also
			// escapes through rethrow.
			tPost.setEntity(new UrlEncodedFormEntity(pNameValArray, "UTF-8"));
			tPost.setHeader("User-Agent", new StringBuffer("Cyvenor SDK ver").append("2.2.1").toString());	
			
			if (pHeaders != null) {
				for(Header h : pHeaders) {
					tPost.addHeader(h);
				}
			}
			
			HttpParams params = tHttpClient.getParams();
			
			HttpConnectionParams.setConnectionTimeout(params, pConnectTimeout);
			HttpConnectionParams.setSoTimeout(params, pSocketTimeout);
			
			try {
				HttpResponse tHttpResponse = tHttpClient.execute(tPost);
		
				int s = tHttpResponse.getStatusLine().getStatusCode();
				
				if(s == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(tHttpResponse.getEntity(), "UTF-8");
					
					final Header[] hd = tHttpResponse.getAllHeaders();
					
					for (int i = 0; i < hd.length; i++ ) {
						
						final String n = hd[i].getName();
						
						if ("Set-Cookie".equalsIgnoreCase(n)) {
							String cd = hd[i].getValue();
							
							// Cuts at the first "expires", then at the first "path", both
							// case-sensitive: "sid=ab; path=/; expires=x" becomes "sid=ab; path=/;
							// " and then "sid=ab; ".
							if (cd.indexOf("expires") >= 0) {
								cd = cd.substring(0, cd.indexOf("expires"));
							}
							if (cd.indexOf("path") >= 0) {
								cd = cd.substring(0, cd.indexOf("path"));
							}
							
							cookie = cd;
							
							// Only the first Set-Cookie header is kept.
							break;
						}
					}
					
					return result;
				}
				else if (s == HttpStatus.SC_CREATED)
				{
					throw new MaintenanceException("Server is under maintenance");
				}
				else
				{
					throw new HttpStatusException("Response=" + s);
				}
			}
			catch (ConnectionPoolTimeoutException e) {
				throw e;
			}
			catch (ConnectTimeoutException e) {
				throw e;
			}
			catch (InterruptedIOException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
		}
		catch (Throwable e) {
			throw HttpHelper.<RuntimeException>rethrow(e);
		}
		finally {
			// This finally wraps the outer try, so shutdown also runs when building the request
			// fails.
			tHttpClient.getConnectionManager().shutdown();
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable pThrown) throws T {
		throw (T) pThrown;
	}
}
