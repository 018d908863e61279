/*
 * Performs a single blocking HTTP request per call using header, body and query state set on the
 * instance beforehand. setHeaderParams must be called before doGet or doPost, because setHeader
 * iterates that map. doPost sends a Map body as form fields and any other body as JSON, while
 * doGet sends no body. Each call creates its own DefaultHttpClient and shuts it down in a finally
 * block. getResponseBody turns a 200 response into text.
 */
package com.wordnik.swagger;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetworkHandler {
	
	private final String TAG = "NETWORKHANDLER";
	private Map<String, String> queryParams = null;
    private Map<String, String> headerParams = null;
    private Object body = null;

	
	/**
	 * A null headerParams throws NullPointerException here. Caller headers go on first, so the
	 * Accept and Content-Type set afterwards replace any same-named caller values.
	 */
	private HttpRequest setHeader(HttpRequest request) {
	    for(String key : headerParams.keySet()) {
	    	request.setHeader(key, headerParams.get(key));
	    }
	    return request;
	}
	
	/**
	 * Any status other than 200, or a null response, returns null instead of throwing. Body lines
	 * are joined without newlines, and the reader uses the platform default charset.
	 */
	private String getResponseBody(HttpResponse response) throws IOException {
		String returned = null;
		if (response != null) {
			StatusLine statusLine = response.getStatusLine();
		    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
		    	HttpEntity entity = response.getEntity();
		        
		        InputStream stream = entity.getContent();
		        BufferedInputStream bstream = new BufferedInputStream(stream, 4096);
		        BufferedReader br = new BufferedReader(new InputStreamReader(bstream));
		        String read;
		        StringBuffer buffer = new StringBuffer();
		        while((read = br.readLine()) != null) {
		            buffer.append(read);
		        }
		        returned = buffer.toString(); 
		    }
		}
		return returned;
	}
	
	String doPost(String url) throws IOException {
		HttpPost request = new HttpPost(url);
	    request = (HttpPost)setHeader(request);
	    // Set after the caller's headers, so it always overrides a caller-supplied Accept header.
	    request.setHeader("Accept", "application/json");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    if(body != null) {
            // Map bodies become form fields using each key's toString. A null value keeps its key
            // and is passed to BasicNameValuePair as null.
            if(body instanceof Map) {
	            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                Map<?,?> mapBody = (Map<?,?>)body;
                for(Object key: mapBody.keySet()) {
                    Object objValue = mapBody.get(key);
                    String value = null;
                    if(objValue != null) value =  objValue.toString();
                    nameValuePairs.add(new BasicNameValuePair(key.toString(), value));
                }
                try {
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }
		        catch (UnsupportedEncodingException e1) {
                    // If encoding fails, the request is sent without an entity but keeps the form
                    // Content-Type header.
                    e1.printStackTrace();
                }
            }
            else {
            try {
            	request.setHeader("Content-Type", "application/json");
		        // serialize runs twice, once to log and once to build the entity. If it throws,
		        // the error is printed and the request goes out with a JSON Content-Type and no
		        // entity.
		        Log.i(TAG, ApiInvoker.serialize(body));
		        StringEntity requestEntity = new StringEntity(ApiInvoker.serialize(body),"UTF-8"); 
		        request.setEntity(requestEntity);
		    }
		    catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
	        } catch (ApiException e2) {
				e2.printStackTrace();
			}
            }
	    } 
	    // A new client per call means no connections are shared between requests.
	    HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute(request);
            // The body is read inside the try block, before the finally shuts the connection
            // manager down. Reading it after the shutdown would lose the stream.
            return (getResponseBody(response));
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            throw e;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
        	if(client instanceof AndroidHttpClient) {
        		((AndroidHttpClient)client).close();
        	} else {
        		client.getConnectionManager().shutdown();
        	}
        }
	}
	
	
	String doGet(String url) throws IOException {
		HttpGet request = new HttpGet(url);
		request = (HttpGet)setHeader(request);
	    // GET requests also send a JSON Content-Type even though they carry no entity.
	    request.setHeader("Content-Type", "application/json");
	    request.setHeader("Accept", "application/json");
	    HttpClient client = new DefaultHttpClient();
	    try {
	        HttpResponse response = client.execute(request);
	        return (getResponseBody(response));
	    }
	    catch (ClientProtocolException e) {
	        e.printStackTrace();
	        throw e;
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    }finally {
			if(client instanceof AndroidHttpClient) {
			((AndroidHttpClient)client).close();
			} else {
			client.getConnectionManager().shutdown();
		}
		}
	}
	
	String doPut(String url) {
	    return null;
	}
		
	String doDelete(String url) {
	    return null;
	}
	public Map<String, String> getQueryParams() {
		return queryParams;
	}
	
	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}
	
	public Map<String, String> getHeaderParams() {
		return headerParams;
	}
	
	public void setHeaderParams(Map<String, String> headerParams) {
		this.headerParams = headerParams;
	}
	
	public Object getBody() {
		return body;
	}
	
	public void setBody(Object body) {
		this.body = body;
	}

}
