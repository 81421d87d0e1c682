/*
 * Holds the parsed reply of the AR activity check and folds it into a single yes or no answer for
 * callers.
 */
package com.ar.quaroro.Bean;

/** Reply of isActivityOpen.do: whether the AR activity is open for this device. */
public class CheckArActivityRsp extends BaseBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * True only when isSuccess holds, a result was parsed and its enable flag is set; a missing
     * result reads as disabled, so callers need no null check.
     */
    public boolean isEnable() {
        return isSuccess() && result != null && result.isEnable();
    }

    public static class Result {
        private boolean enable;
        private String msg;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
