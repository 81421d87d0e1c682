/*
 * Common base for server response beans: it holds the returnCode, success and msg fields that each
 * response carries, plus a free-form tag_append value. Status checks read only returnCode, and
 * subclasses add a typed result.
 */
package com.ar.quaroro.Bean;

public class BaseBean {
    private String returnCode;
    private Object tag_append; // 自定义参数

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public Object getTag_append() {
        return tag_append;
    }

    public void setTag_append(Object tag_append) {
        this.tag_append = tag_append;
    }

    public static String RES_OK = "true";
    public static String RES_FAIL = "false";

    public static String RETURNCODE_SUCESS = "200";
    private String success;
    private String msg;
    public final static String NOT_LOGIN_CODE ="405";

    public String getSuccess() {
        return success;
    }
    public void setSuccess(String success) {
        this.success = success;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Decided by returnCode alone, not by the success string, so returnCode "200" counts as
     * success even when success is "false". A null returnCode gives false.
     */
    public boolean isSuccess()
    {
        return RETURNCODE_SUCESS .equals(this.getReturnCode());
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "success='" + success + '\'' +
                ", msg='" + msg + '\'' +
                ",returnCode='" + returnCode + '\'' +
                '}';
    }
    /**
     * True only for returnCode "405". A null code gives false because the constant is the receiver
     * of equals.
     */
    public boolean isNotLogin(){
        return NOT_LOGIN_CODE.equals(getReturnCode());
    }
}
