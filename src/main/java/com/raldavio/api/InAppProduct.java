/*
 * Immutable description of a purchasable product, holding its market, its price in micros, its
 * currency and whether it is a subscription. Its string form is the runtime's identifier for the
 * object.
 */
package com.raldavio.api;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class InAppProduct {
	private final String productId;
	/**
	 * Whole-number price, stored as a long as given to the constructor.
	 */
	private final long priceInMicros;
	private final String currencyCode;
	private final Market market;
	private final boolean isSubscription;

	public InAppProduct(Market market, String productId, boolean isSubscription, long priceInMicros, String currencyCode) {
		this.productId = productId;
		this.priceInMicros = priceInMicros;
		this.currencyCode = currencyCode;
		this.market = market;
		this.isSubscription = isSubscription;
	}

	public String getProductId() {
		return productId;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public long getPriceInMicros() {
		return priceInMicros;
	}

	public double getPrice() {
		return priceInMicros / 1000d;
	}

	public Market getMarket() {
		return market;
	}

	public boolean isSubscription() {
		return isSubscription;
	}

	/**
	 * String concatenation or logging of this object calls RuntimeHolder.get(), so it depends on
	 * the runtime being available.
	 */
	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
