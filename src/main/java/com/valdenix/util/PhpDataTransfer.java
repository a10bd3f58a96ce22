package com.valdenix.util;

import android.os.AsyncTask;

public class PhpDataTransfer extends AsyncTask<String, Object, String> {

    /**
     * GETs params[0] and returns the body. A call that fails is logged for MainService to make
     * again, and "" is returned.
     */
    @Override
    protected String doInBackground(String... params) {
        String returnValue = "";
        String body = Utility.phpGet(params[0]);
        if (body == null) {
            Utility.logPhp(params[0]);
        } else {
            returnValue = body;
        }
        return returnValue;
    }
}
