/*
 * Response bean for the rule query: the status fields plus a RuleBean whose only field is the AR
 * description text.
 */
package com.ar.quaroro.Bean;

public class QueryRuleRsp extends BaseBean {
    private RuleBean result;
    public final static String TAG = "QueryRuleRsp";

    /**
     * Prints only BaseBean's fields; the rule text is not included.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public RuleBean getResult() {
        return result;
    }

    public void setResult(RuleBean result) {
        this.result = result;
    }

    public static class RuleBean {

        private String arDescription;

        public String getArDescription() {
            return arDescription;
        }

        public void setArDescription(String arDescription) {
            this.arDescription = arDescription;
        }
    }
}
