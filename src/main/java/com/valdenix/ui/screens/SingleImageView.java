package com.valdenix.ui.screens;

import android.app.Activity;

public class SingleImageView extends Activity {
}
