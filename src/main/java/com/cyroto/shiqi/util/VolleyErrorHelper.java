/*
 * Maps a Volley failure to a short Chinese message for display. The checks run in a fixed order:
 * timeout first, then server-side failures (ServerError, AuthFailureError), then connectivity
 * failures. Anything unmatched gets a generic network message. On a timeout, getMessage also calls
 * NetWorkUtils.handleRequestHost; getMessageV2 does not.
 */
package com.cyroto.shiqi.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroto.shiqi.network.util.NetWorkUtils;

import java.util.Map;

public class VolleyErrorHelper {

	
     /**  
     * get the error_message of the different type of VolleyError
     * @param error:VolleyError
     * @return error-message
     */  
    public static String getMessage(Object error) {
    	// This fallback is returned for any error not matched below, including null, because
    	// instanceof is false for null.
    	String str="网络异常,请稍后再试";
        if (error instanceof TimeoutError) { 
        	NetWorkUtils.handleRequestHost();
        	str= "网络不佳，请稍后再试";
        }else if (isServerProblem(error)) { 
        	str=handleServerError(error);
        }else if (isNetworkProblem(error)) {  
        	str= "无网络连接";  
        }  
        
        return str;
    }
    
    /**
     * 与 getMessage 相同，但超时时不切换请求主机
     * @param error
     * @return
     */
    public static String getMessageV2(Object error) {
    	String str="网络异常,请稍后再试";
        if (error instanceof TimeoutError) { 
               	str= "网络不佳，请稍后再试";
        }else if (isServerProblem(error)) { 
        	str=handleServerError(error);
        }else if (isNetworkProblem(error)) {  
        	str= "无网络连接";  
        }  
        
        return str;
    }
    
    private static boolean isNetworkProblem(Object error) {  
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);  
    }  
  
    private static boolean isServerProblem(Object error) {  
        return (error instanceof ServerError) || (error instanceof AuthFailureError);  
    }  
    
    
    private static String handleServerError(Object err) {  
        // The cast holds because this is reached only after isServerProblem matched a VolleyError
        // subclass. If there is no networkResponse, the fallback message is kept.
        VolleyError error = (VolleyError) err;  
        NetworkResponse response = error.networkResponse;  
        String str="网络异常,请稍后再试";
        
        if (response != null) {  
            switch (response.statusCode) {  
                case 500:  
                	str= "服务器忙，请稍后再试";
                    break;  
                case 404:  
                case 422:
                case 401:  
                    Map<String,String> msg=null;
					try {
						// The body is decoded with the platform default charset and read as a flat
						// string map. If it is empty or cannot be read that way, msg stays null
						// and the else branch uses the error's own message or the fallback. A body
						// such as {"error":"x"} returns "x".
						msg = new Gson().fromJson(new String(response.data),  
						        new TypeToken<Map<String, String>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
	                         
					if (msg != null && msg.containsKey("error")) { 
	                                str = msg.get("error");  
	                        } else {  
	                                str = (error.getMessage() == null || TextUtils.isEmpty(error.getMessage())) ? "网络异常,请稍后再试" : error.getMessage();  
	                        } 
                    
                    break;  
                default:  
                	// Any other status code, such as 403 or 503, gets the poor-network message.
                	str= "网络不佳，请稍后再试";
            }  
        } 
        
        return str;  
    } 
   
   

}
