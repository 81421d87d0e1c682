/*
 * Wraps the result of a user info update in ModUserInfoResp, a holder for a result code and a
 * message. Both start as empty strings, so unset values read as "" rather than null.
 */
package mail139.launcher.net.result;

public class UpdateUserInfoResult
{

    public static class ModUserInfoResp {
        private String ResultCode = "";
        private String ResultMsg = "";

        public String getResultCode() {
            return ResultCode;
        }

        public void setResultCode(String resultCode) {
            ResultCode = resultCode;
        }

        public String getResultMsg() {
            return ResultMsg;
        }

        public void setResultMsg(String resultMsg) {
            ResultMsg = resultMsg;
        }
    }
}
