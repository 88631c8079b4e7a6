/*
 * Holds a card number and its expiry as a calendar month and a full year, converted once from a
 * java.util.Date when the object is built.
 */
package com.seldatra.nfccardreader.api.model;

import java.util.Date;

/**
 * Represents an valid credit card info.
 *
 */
public class CreditCardInfo {
    private final String cardNumber;
    private final int validityMonth;
    private final int validityYear;

    public CreditCardInfo(String cardNumber, Date validity) {
        this.cardNumber = cardNumber;
        // Turns the zero-based month into 1 to 12 and the year offset into a full year; a null
        // validity throws NullPointerException here.
        this.validityMonth = validity.getMonth() + 1;//Jan is 0;
        this.validityYear = validity.getYear() + 1900;//returns years since 1900
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getValidityMonth() {
        return validityMonth;
    }

    public int getValidityYear() {
        return validityYear;
    }

    @Override
    public String toString() {
        return "CreditCardInfo{" +
                "cardNumber='" + cardNumber + '\'' +
                ", validityMonth=" + validityMonth +
                ", validityYear=" + validityYear +
                '}';
    }
}
