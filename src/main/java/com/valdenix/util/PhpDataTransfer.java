package com.valdenix.util;

import android.os.AsyncTask;

public class PhpDataTransfer extends AsyncTask<String, Object, String> {

    @Override
    protected String doInBackground(String... params) {
        String returnValue = "";
        return returnValue;
    }
}
