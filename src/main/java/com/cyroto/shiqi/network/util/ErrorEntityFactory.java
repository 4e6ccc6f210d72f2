/*
 * Builds the ErrorLogEntity records that NetWorkUtils.postErrorLog sends. produceEntityByData
 * trims and sanitizes the input and response text, then prefixes the input with device brand, OS
 * release and app version code from the three helpers below.
 */
package com.cyroto.shiqi.network.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.util.ToolUtils;

public class ErrorEntityFactory {
    public static ErrorLogEntity produceEntityByData(String userId, String subject, String content,
                                                     int code, String responseData, int category){
        ErrorLogEntity errorLogEntity = new ErrorLogEntity();
        // The five listed subjects keep their full input, and any other subject keeps only the
        // first 10 characters: a 14-character "abcdefghijklmn" becomes "abcdefghij", while null
        // content stays null.
        if(!subject.equals("邮箱注册") && !subject.equals("手机注册") && !subject.equals("用户登录") && !subject.equals("用户认证") && !subject.equals("天气观测点获取")) {
            //如果主题不是注册、登录、认证、天气观测点获取，对输入内容进行截断
            int length = content == null ? 0 : content.length() > 10 ? 10 : content.length();
            if (content != null) {
                content = content.substring(0, length);
            }
        }
        //防止输入内容报错
        if(content != null){
            // Double quotes become single quotes because postErrorLog splices Body and Response
            // straight between JSON quote marks.
            content = content.replaceAll("\"", "'");
        }
        //防止响应内容报错
        if(responseData != null){
            responseData = responseData.replaceAll("\"", "'");
        }
        // A null content is concatenated as the text null, so Body always carries all four
        // labelled parts.
        String body = "品牌："+ getBrand() + "，系统版本：" + getVersion() + "，应用版本：" + getVerCode() +"，输入内容：" + content + "。";
        String response = "状态码："+code+"，响应内容："+responseData;
        errorLogEntity.setId(1);
        errorLogEntity.setCategory(category);
        errorLogEntity.setUserId(userId);
        errorLogEntity.setSubject(subject);
        errorLogEntity.setBody(String.valueOf(body));
        errorLogEntity.setCreateTime(ToolUtils.getUTCTime());
        errorLogEntity.setResponse(String.valueOf(response));
        errorLogEntity.setResponseUserId("");
        return errorLogEntity;
    }

    /**
     * Returns the installed package's versionCode, or -1 if the package manager cannot resolve
     * this app's own package name.
     */
    public static int getVerCode() {
        int verCode = -1;
        try {
            String packageName = MyApplication.getMyApplication().getPackageName();
            verCode = MyApplication.getMyApplication().getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }
    public static String getBrand(){
         return Build.BRAND;
    }
    public static String getVersion(){
         return Build.VERSION.RELEASE;
    }
}
