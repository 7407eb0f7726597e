/*
 * Sends GET and POST requests, creating a new Commons HttpClient for each call. It returns the
 * body of a 200 response as one string, optionally passed through Algorithm.DesDecrypt and then
 * URL-decoded. Any other status or any exception yields null. The URL overloads only build the
 * method object and hand it to the method-object overloads. Those execute the request, read the
 * body, release the connection and log the URL, parameters and outcome.
 */
package com.quavifen.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * HTTP 请求
 */
public final class HttpTookit {
    private static final String LOG_TAG = "HttpTookit";
    
    /**
     * TCP超时时间 毫秒
     */
    private static final int OverTime = 10 * 1000;//10秒
    
    /**
     * 发送GET请求方法(GetMethod)
     *
     * @param url  请求地址
     * @param decrypt  是否解密响应内容
     */
    public static String doGet(String url, boolean decrypt) {
    	
    	
        return doGet(new GetMethod(url), decrypt);
    }
    
   
    /**
     * 发送GET请求方法(GetMethod)
     *
     * @param method        GetMethod
     */
    public static String doGet(GetMethod method, boolean decrypt) {
        String response = null;
        // Each call gets a new client, so no connection or cookie state carries over between
        // requests.
        HttpClient client = new HttpClient();
        
        client.getHttpConnectionManager().getParams().setConnectionTimeout(OverTime);
        client.getParams().setSoTimeout(OverTime);
        
        Exception e = null;
        
        try {
            client.executeMethod(method);
          // Any status other than 200 skips reading and leaves response null. The finally block
          // then logs the status code and text.
          if (method.getStatusLine() != null && method.getStatusCode() == HttpStatus.SC_OK){            	
            	 BufferedReader reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
         		 StringBuffer stringBuffer = new StringBuffer();
         		 String  str = "";
         		 // readLine drops line breaks, so a body of "a", newline, "b" becomes "ab" before
         		 // decryption.
         		 while((str = reader.readLine())!=null){
         			stringBuffer.append(str);
         		 }
         		 response = stringBuffer.toString();  
         		 // Decrypts first, then URL-decodes the result, so "+" and "%20" both become
         		 // spaces.
         		 if(decrypt){         			 
         			 response = Algorithm.DesDecrypt(response,"YOUR_KEY");   
         			 response = URLDecoder.decode(response, "UTF-8");
         		 }
         		 reader.close();
         		 System.out.println("result:" + response);
            }            
        } catch (Exception ex) {
            // Any failure, including a decrypt or decode error, discards the partial text and
            // returns null.
            e = ex;
            response = null;
        } 
        finally {
            try {
                // The finally block runs on every path, so the connection is released even after
                // an exception.
                method.releaseConnection();

                Log.e(LOG_TAG, "==================== UrlAddress ====================");
                Log.d("", method.getURI() + "");
                
                String queryString = method.getQueryString();
                // Logs decrypted query parameters only for decrypt calls. Pieces not of the form
                // key=value are skipped: "a=1&b&c=x=y" keeps only a.
                if (decrypt && queryString != null && !queryString.equals("")) {
                    String  args[] = queryString.split("&");
                    HashMap<String, String> arguments = new HashMap<String, String>();
                    for (String arg : args) {
                        String pair[] = arg.split("=");
                         if ( pair != null && pair.length == 2){
                        	 arguments .put(pair[0],pair[1]);
                         }                       
                    }                    
                    Log.e(LOG_TAG, "===================== Params ======================");
                    Log.d("", Algorithm.DesDecrypt(arguments.get("Params"),"YOUR_KEY"));
                }

                Log.e(LOG_TAG, "===================== Response =====================");
                if (e != null) {
                    Log.w("", "Get request failed.", e);
                } else {
                    Log.d("", response != null ? response : "Get request failed. "
                            + (method.getStatusLine() != null ? "Error " + method.getStatusCode() + ": "
                            + method.getStatusText() : "Read status error."));
                }
            } catch (Exception exception) {
                Log.e(LOG_TAG, "Release connection error.", exception);
            }
        }
        return response;
    }
    
    /**
     * The entries in args become form parameters, and any parts become a multipart body. Both are
     * set before the shared doPost runs.
     */
    public static String doPost(String UrlAddress, Map<String, String> args, boolean decrypt, Part... parts) {
        Log.e(LOG_TAG, "====doPost================ UrlAddress ========method=======");
        Log.d("", UrlAddress + "");
        
        PostMethod method = new PostMethod(UrlAddress);
        if (args != null) {
            Log.e(LOG_TAG, "===================== Params ======================");
            for (Map.Entry<String, String> entry : args.entrySet()) {
                method.addParameter(entry.getKey(), entry.getValue());
                System.out.println("key:" + entry.getKey() + "..value:" + entry.getValue());
            }
        }
        
        if (parts != null && parts.length > 0) {
            method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
        }
        
        return doPost(method, decrypt);
    }
    
    /**
     * 发送POST请求
     * @param method  {@link PostMethod}对象
     * @param decrypt 是否解密响应内容
     * @return 响应内容，失败时为 null
     */
    public static String doPost(PostMethod method, boolean decrypt) {
        String response = null;
        HttpClient client = new HttpClient();
        // The UTF-8 content charset sets how form parameter values are encoded in the request
        // body.
        method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
        //设置超时时间
        client.getHttpConnectionManager().getParams().setConnectionTimeout(OverTime);
        client.getParams().setSoTimeout(OverTime);

        

        Exception e = null;
        

        try {
		        client.executeMethod(method);
		        
		        if (method.getStatusLine() != null && method.getStatusCode() == HttpStatus.SC_OK){
		        	 BufferedReader reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
		     		 StringBuffer stringBuffer = new StringBuffer();
		     		 String  str = "";
		     		 while((str = reader.readLine())!=null){
		     			stringBuffer.append(str);
		     		 }
		     		response = stringBuffer.toString();  
		     		if(decrypt){
		     			response =  Algorithm.DesDecrypt(response,"YOUR_KEY");//解密经过加密传输的数据
		     			response = URLDecoder.decode(response, "UTF-8");
		     		}
		     		reader.close();
		        }
		           
        } catch (Exception ex) {
            e = ex;
            response = null;
        } 
        finally {
            try {
                method.releaseConnection();
                Log.e(LOG_TAG, "==================== UrlAddress ====================");
                Log.d("", method.getURI() + "");

                // After the request, each form parameter is logged as name: value.
                if (method.getParameters() != null && method.getParameters().length > 0) {
                    Log.e(LOG_TAG, "===================== Params ======================");
                    for (int i = 0; i < method.getParameters().length; i++) {
                        Log.d("", method.getParameters()[i].getName() + ": " + method.getParameters()[i].getValue());
                    }
                }
                Log.e(LOG_TAG, "==================== Response =====================");
                if (e != null) {
                    Log.w("", "Get request failed.", e);
                } else {
                    Log.d("", response != null ? response : "Get request failed. "
                            + (method.getStatusLine() != null ? "Error " + method.getStatusCode() + ": "
                            + method.getStatusText() : "Read status error."));
                }
            } catch (Exception exception) {
                Log.e(LOG_TAG, "Release connection error.", exception);
            }
        }
        return response;
    }
    
   
}
