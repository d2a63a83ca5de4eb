/*
 * Sends HTTP requests and turns their responses into strings, drawables, files or raw streams. The
 * POST helpers that take a JSON string use Apache HttpClient to send a UTF-8 JSON entity, and they
 * accept only status 200. On a 200 with no entity they log a warning and return null, and any
 * other status becomes an Exception that carries the code. The GET helpers and the JSONObject
 * overload of Post use HttpURLConnection instead. Text bodies are read through
 * Stream.ReadInputStreamAsString, and the class keeps no state beyond its two constants.
 */
package com.raltebex.core;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpUtil 
{
    private static final String CONTENT_TYPE = "application/json;charset=UTF-8";
    private static final String CHARSET = "UTF-8";

	/**
	 * Builds a header named Content-Type that holds the JSON media type; the POST helpers pass it
	 * to setContentEncoding on their entities.
	 */
	private static BasicHeader getContentEncoding()
	{
		return new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE);
	}
	
	/**
	 * Sends json as a POST body and, on status 200, logs the body and returns it as a string.
	 * Example: a 200 with body {"ok":true} returns that text, and a 404 throws an Exception whose
	 * message ends in 404.
	 */
	public static String Post(String url, String json) throws Exception
	{
        HttpPost httpPost = new HttpPost(url);
        // The entity encodes the JSON text as UTF-8, which matches the charset declared in
        // CONTENT_TYPE.
        StringEntity entity = new StringEntity(json, CHARSET);
        entity.setContentType(CONTENT_TYPE);
        entity.setContentEncoding(getContentEncoding());
        httpPost.setEntity(entity);
        
        // Each call builds its own client, and nothing is reused between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity httpEntity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();
        
        if (statusLine.getStatusCode() == HttpStatus.SC_OK)
        {
        	if (httpEntity != null)
        	{
        		InputStream content = httpEntity.getContent();
        		String responseString = Stream.ReadInputStreamAsString(content);
        		// The content stream is closed here because ReadInputStreamAsString leaves the
        		// stream it reads open.
        		content.close();
        		
        		Log.i("Post.Response", responseString);
        		return responseString;
        	}
        	else
        	{
        		Log.w("HttpUtil.POST", "httpEntity == null. No se levanta como error debido a que se desconoce lo que devuelve el servidor.");
        		return null;
        	}
        }
        else
        	throw new Exception("El servidor devolvio una respuesta " + statusLine.getStatusCode());
	}
	
	/**
	 * Performs a GET and returns the whole body as a string. It waits at most 15 s to connect and
	 * 10 s for data on a read, and an error status surfaces as an IOException from getInputStream.
	 */
	public static String Get(String url) throws IOException
	{
	    java.net.URL urlobj = new java.net.URL(url);
	    HttpURLConnection conn = (HttpURLConnection)urlobj.openConnection();
	    
	    conn.setReadTimeout(10000); // milliseconds
	    conn.setConnectTimeout(15000); // milliseconds
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);

	    // Starts the query
	    conn.connect();

	    InputStream input = conn.getInputStream();

	    String responseString = Stream.ReadInputStreamAsString(input);
	    input.close();
	    
		Log.i("Get.Response", responseString);
	    return responseString;
	}
	
	/**
	 * Uses the same GET steps and timeouts as Get, but decodes the body into a Drawable instead of
	 * text; "src" is only passed on as the drawable's source name.
	 */
	public static Drawable GetDrawable(String url) throws IOException
	{
	    java.net.URL urlobj = new java.net.URL(url);
	    HttpURLConnection conn = (HttpURLConnection)urlobj.openConnection();
	    
	    conn.setReadTimeout(10000); // milliseconds
	    conn.setConnectTimeout(15000); // milliseconds
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);

	    // Starts the query
	    conn.connect();

	    InputStream input = conn.getInputStream();

	    Drawable drawable = Drawable.createFromStream(input, "src");
	    input.close();
	    
	    return drawable;
	}
	
	/**
	 * POST counterpart of GetDrawable: it sends json and, on status 200, decodes the response body
	 * as a Drawable. It returns null when the 200 response has no entity, and it throws on any
	 * other status.
	 */
	public static Drawable GetDrawable(String url, String json) throws Exception
	{
		Drawable drawable = null;
		
        HttpPost httpPost = new HttpPost(url);
        StringEntity entity = new StringEntity(json, CHARSET);
        entity.setContentType(CONTENT_TYPE);
        entity.setContentEncoding(getContentEncoding());
        httpPost.setEntity(entity);
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity httpEntity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();
        
        if (statusLine.getStatusCode() == HttpStatus.SC_OK)
        {
        	if (httpEntity != null)
        	{
        		InputStream content = httpEntity.getContent();
        		drawable = Drawable.createFromStream(content, "src");
	    		content.close();
        	}
        	else
        	{
        		Log.w("HttpUtil.POST", "httpEntity == null. No se levanta como error debido a que se desconoce lo que devuelve el servidor.");
        	}
        }
        else
        	throw new Exception("El servidor devolvio una respuesta " + statusLine.getStatusCode());
	    
	    return drawable;
	}

	/**
	 * Sends json by POST and, on status 200, streams the response body into file, then returns a
	 * file Uri for it. It returns null when the 200 response has no entity, throws on any other
	 * status, and lets FileOutputStream create or overwrite the file.
	 */
	public static Uri GetFile(String url, String json, File file) throws Exception
	{
		Uri uri = null;
		
        HttpPost httpPost = new HttpPost(url);
        StringEntity entity = new StringEntity(json, CHARSET);
        entity.setContentType(CONTENT_TYPE);
        entity.setContentEncoding(getContentEncoding());
        httpPost.setEntity(entity);
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity httpEntity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();
        
        if (statusLine.getStatusCode() == HttpStatus.SC_OK)
        {
        	if (httpEntity != null)
        	{
        		InputStream content = httpEntity.getContent();
    		    
        		OutputStream output = new FileOutputStream(file);
        	    
        	    // Copies in 1024-byte chunks, so memory use stays bounded whatever the body size;
        	    // a read that returns -1 marks the end of the body.
        	    byte[] buffer = new byte[1024];
        	    int byteRead;
        	    
        	    try {
        	    	while ((byteRead = content.read(buffer)) != -1) 
        	    		output.write(buffer, 0, byteRead);
        	    } finally {
        	    	// The finally block closes both streams even when a read or write throws, so
        	    	// the file handle is released on failure.
        	    	content.close();
        	    	output.close();
        	    }
        	    
        	    uri = Uri.fromFile(file);
        	    content.close();
        	}
        	else
        	{
        		Log.w("HttpUtil.POST", "httpEntity == null. No se levanta como error debido a que se desconoce lo que devuelve el servidor.");
        	}
        }
        else
        	throw new Exception("El servidor devolvio una respuesta " + statusLine.getStatusCode());
        
	    return uri;
	}
	
	/**
	 * Opens a GET with the same timeouts as Get and returns the live response stream without
	 * reading it.
	 */
	public static InputStream GetFile(String url) throws IOException
	{
	    java.net.URL urlobj = new java.net.URL(url);
	    HttpURLConnection conn = (HttpURLConnection)urlobj.openConnection();
	    
	    conn.setReadTimeout(10000); // milliseconds
	    conn.setConnectTimeout(15000); // milliseconds
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);

	    // Starts the query
	    conn.connect();

	    // The caller reads and closes the returned stream
	    return conn.getInputStream();
	}
		    
	/**
	 * Posts a JSONObject through HttpURLConnection with JSON Content-Type and Accept headers and
	 * returns the 200 body as text. Both timeouts are 300 * 60 * 1000 = 18,000,000 ms, which is
	 * five hours. Any status other than 200 throws an Exception that carries the code.
	 */
	public static String Post(String urlText, JSONObject json) throws Exception
	{
		// create and connect
		URL url = new URI(urlText).toURL();
	    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
	    httpCon.setConnectTimeout(300 * 60 * 1000);
	    httpCon.setReadTimeout(300 * 60 * 1000);
	    httpCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
	    httpCon.setRequestProperty("Accept", "application/json");
	    httpCon.setRequestProperty("Connection", "Keep-Alive");
	    httpCon.setRequestProperty("User-Agent", "Pigeon");
	    httpCon.setDoInput(true);
	    httpCon.setDoOutput(true);
	    httpCon.setRequestMethod("POST");
	    httpCon.connect();

	    // write the body content
	    OutputStream os  = httpCon.getOutputStream();
	    DataOutputStream dos = new DataOutputStream(os);
	    // The body has to be fully written and its stream closed before getResponseCode reads the
	    // reply.
	    dos.write(json.toString().getBytes());
	    dos.flush();
	    os.close();

	    int status = httpCon.getResponseCode();
	    if (status == HttpStatus.SC_OK)
	    {
		    // fetch the result as a String
		    InputStream is = httpCon.getInputStream();
		    String responseString = Stream.ReadInputStreamAsString(is);
		    is.close();
		    
		    Log.i("Post.Response", responseString);
		    
		    // The status code and reason phrase are logged along with the body, and then the
		    // connection is disconnected.
		    String response = httpCon.getResponseMessage();
	        Log.i("Post.ResponseCode", status + "");
	        Log.i("Post.Response", response);
		    
		    httpCon.disconnect();
		    
		    return responseString;
	    }
	    else
	    	throw new Exception("El servidor devolvio una respuesta " + status);
	}

}
