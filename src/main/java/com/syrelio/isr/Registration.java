package com.syrelio.isr;

import android.app.Activity;

public class Registration extends Activity {
}
