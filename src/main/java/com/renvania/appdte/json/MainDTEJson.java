/*
 * Wraps the DTE object, read from the JSON key "DTE", together with a token. Only the token can be
 * set afterwards.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class MainDTEJson {

    @SerializedName("DTE")
    private DTEJson dte;
    private String token;

    public DTEJson getDte() {
        return dte;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
