/*
 * A mutable holder of the three order strings taken from the payment answer; each stays null until
 * its setter runs, and this class defines no getters.
 */
package com.book.bo.weird.talk.additional.extra;

/** A heepay order: the token, agent and bill number from the /pay answer. */
public class PaymentInfo {
    private String tokenID;
    private String agentId;
    private String billNo;

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
