package com.valdenix.ui.screens;

import android.app.Activity;

public class SignatureScreen extends Activity {
}
