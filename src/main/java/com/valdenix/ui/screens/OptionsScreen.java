package com.valdenix.ui.screens;

import android.app.Activity;

public class OptionsScreen extends Activity {
}
