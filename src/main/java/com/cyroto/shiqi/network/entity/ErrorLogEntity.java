/*
 * Plain holder for one feedback entry, with a getter and a setter per field and nothing computed.
 */
package com.cyroto.shiqi.network.entity;

/**
 * 回发给服务器的错误日志（api/FeedBacks）
 */
public class ErrorLogEntity {
    /**
     * Field names start with capitals, so a serializer that reads fields directly uses Id, UserId
     * and so on, while bean accessors name the same properties id, userId and so on.
     */
    private int Id;
    private String UserId;
    /**
     * Category is an int with no values defined here.
     */
    private int Category;
    private String Subject;
    private String Body;
    /**
     * Kept as text; nothing here parses or formats the time.
     */
    private String CreateTime;
    private String Response;
    private String ResponseUserId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getCategory() {
        return Category;
    }

    public void setCategory(int category) {
        Category = category;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getResponseUserId() {
        return ResponseUserId;
    }

    public void setResponseUserId(String responseUserId) {
        ResponseUserId = responseUserId;
    }
}
