/*
 * Reads byte streams either into a string or into a JSON array of Base64 chunks; the array form
 * also serves byte arrays and JPEG-compressed bitmaps. Those helpers all go through
 * ReadInputStreamAsJSONArray, and no method closes the stream it is given.
 */
package com.raltebex.core;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class Stream {

    public static String ReadInputStreamAsString(InputStream is) throws IOException 
    {
	    BufferedInputStream bis = new BufferedInputStream(is);
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    int result = bis.read();
	    while(result != -1) 
	    {
	      byte b = (byte)result;
	      buf.write(b);
	      result = bis.read();
	    }
	    
	    // Decodes the collected bytes with the platform default charset.
	    return buf.toString();
	}

	public static JSONArray ReadInputStreamAsJSONArray(InputStream is) throws IOException, JSONException 
	{
		JSONArray array = new JSONArray();
		byte[] buffer = new byte[1024];
		int read;
		int idx = 0;
		
		// Each read becomes one Base64 element, so chunk sizes follow the reads. Example: 2,500
		// bytes from a byte array give elements of 1,024, 1,024 and 452 bytes.
		while ((read = is.read(buffer)) != -1) 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(buffer, 0, read);
		    String s = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
		    array.put(idx++, s);
		}
		
		return array;
	}

	public static JSONArray ReadByteArrayAsJSONArray(byte[] byteArray) throws IOException, JSONException 
	{
	    InputStream is = new ByteArrayInputStream(byteArray);
	    return ReadInputStreamAsJSONArray(is);
	}	
	
	public static JSONArray ReadBitmapAsJSONArray(Bitmap bm, int quality) throws IOException, JSONException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// quality is the JPEG quality passed to compress, on a 0 to 100 scale.
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] b = baos.toByteArray();
	    
	    InputStream is = new ByteArrayInputStream(b);
	    return ReadInputStreamAsJSONArray(is);
	}
}
