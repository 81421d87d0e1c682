package com.cmcc.sso.sdk.flow;

import java.io.Serializable;

/**
 * The free-data stages that were passed (remain "50", "10", "0") and when the user was told of each.
 * AuthnHelper writes them as remain/promptTime and FlowAlertActivity reads them as remind/prompt: the
 * same fields.
 */
public class RemainFlowInfo implements Serializable {

    private String remain50, remain10, remain0;
    private String promptTime50, promptTime10, promptTime0;

    public void setRemain50(String remain50) {
        this.remain50 = remain50;
    }

    public void setRemain10(String remain10) {
        this.remain10 = remain10;
    }

    public void setRemain0(String remain0) {
        this.remain0 = remain0;
    }

    public void setPromptTime50(String promptTime50) {
        this.promptTime50 = promptTime50;
    }

    public void setPromptTime10(String promptTime10) {
        this.promptTime10 = promptTime10;
    }

    public void setPromptTime0(String promptTime0) {
        this.promptTime0 = promptTime0;
    }

    public String getRemain50() {
        return remain50;
    }

    public String getRemain10() {
        return remain10;
    }

    public String getRemain0() {
        return remain0;
    }

    public String getRemind50() {
        return remain50;
    }

    public String getRemind10() {
        return remain10;
    }

    public String getRemind0() {
        return remain0;
    }

    public String getPrompt50() {
        return promptTime50;
    }

    public String getPrompt10() {
        return promptTime10;
    }
}
