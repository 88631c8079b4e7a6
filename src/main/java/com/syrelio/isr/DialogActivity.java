package com.syrelio.isr;

import android.app.Activity;

public class DialogActivity extends Activity {
}
