/*
 * Holds the parsed reply of the number check and folds the base success, the presence of a result
 * and its flag into one answer.
 */
package com.ar.quaroro.Bean;

/** Reply of isChinaMobileNumber.do: whether the number is the operator's. */
public class CheckISCmccNumRsp extends BaseBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * False whenever isSuccess fails or no result was parsed, so a failed or empty reply reads as
     * not the operator's number; msg plays no part.
     */
    public boolean isCmccPhone() {
        return isSuccess() && result != null && result.isCmccPhone();
    }

    public static class Result {
        private boolean cmccPhone;
        private String msg;

        public boolean isCmccPhone() {
            return cmccPhone;
        }

        public void setCmccPhone(boolean cmccPhone) {
            this.cmccPhone = cmccPhone;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
