package com.seldatra.nfccardreader.api.exception;

/**
 * Read error.
 *
 */
public class NotSupportedCreditCardException extends Exception {
}
