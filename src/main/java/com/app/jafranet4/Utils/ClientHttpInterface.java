package com.app.jafranet4.Utils;

import org.json.JSONException;

public interface ClientHttpInterface {
    /**
     * response holds {code or "0", body or message, request name}.
     */
    void responseMethod(String[] response) throws JSONException;
}
