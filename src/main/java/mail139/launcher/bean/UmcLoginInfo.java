/*
 * Outer holder for the nested Response bean; the outer class has no members of its own.
 */
package mail139.launcher.bean;

import java.io.Serializable;

/**
 * The sign-in platform's answer to the session authentication, an XML {@code <Response>} element.
 */
public class UmcLoginInfo {

    /**
     * Serializable bean with a public no-argument constructor and a getter and setter for each
     * field, so a parser can create it empty and fill it field by field.
     */
    public static class Response implements Serializable {
        private String passid;
        private String uid;
        private String token;
        private String simId;
        private String phoneNumber;

        /**
         * Every field stays null until its setter runs, and nothing here checks or trims the
         * values.
         */
        public Response() {
        }

        public String getPassid() {
            return passid;
        }

        public void setPassid(String passid) {
            this.passid = passid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSimId() {
            return simId;
        }

        public void setSimId(String simId) {
            this.simId = simId;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
