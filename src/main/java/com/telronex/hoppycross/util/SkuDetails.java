/*
 * Fixed price of one product: an amount in micros, millionths of the currency unit, so 990000 is
 * 0.99, and a currency code.
 */
package com.telronex.hoppycross.util;

public class SkuDetails {
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(long priceAmountMicros, String priceCurrencyCode) {
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() { return mPriceAmountMicros; }

    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
}
