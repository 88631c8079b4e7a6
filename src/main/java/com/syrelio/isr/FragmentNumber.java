package com.syrelio.isr;

/**
 * The steps of the SMS sign-in, keyed by number in LoginSmsActivity.
 */
public enum FragmentNumber {
    LoginSmsIdPonFragment,
    LoginSmsSetCodeFragment,
    LoginSmsNotApproveFragment,
    SignupWhitFragment;

    public int toInt() {
        return ordinal();
    }
}
