package com.syrelio.isr;

import android.app.Activity;

public class AuthenticationActivity extends Activity {
}
