/*
 * Stand-in for the Justa (brinetra) SDK's ChargeRequest (br.com.brinetra.data.v2.model.transactions),
 * missing from the in-tree models. Not the vendor's code: the query for one charge by NSU that
 * raj.justa.JustaTerminalHelper sends to reprint a receipt.
 */
package br.com.brinetra.data.v2.model.transactions;

public class ChargeRequest {

    private String nsu;

    public ChargeRequest() {
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getNsu() {
        return nsu;
    }
}
