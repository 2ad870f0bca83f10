/*
 * Holds a referrer query string from a market and reads its campaign parameters on demand, parsing
 * the string again on each call. The source, campaign and medium getters turn the literal "(not
 * set)" into null. Every getter returns null or false instead of throwing.
 */
package com.raldavio.api;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class MarketReferrer {

	private final Market market;
	private final String url;

	public MarketReferrer(Market market, String url) {
		this.market = market;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Failures while parsing or reading the parameter end as null.
	 */
	public String getSource() {
		try {
			String source = getUri().getQueryParameter("utm_source");
			if ("(not set)".equals(source)) {
				source = null;
			}
			return source;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * True when the parameter is present at all, even with an empty value.
	 */
	public boolean isPcampaignid() {
		try {
			return getUri().getQueryParameter("pcampaignid") != null;
		} catch (Throwable e) {
			return false;
		}
	}

	public String getCampaign() {
		try {
			String campaign = getUri().getQueryParameter("utm_campaign");
			if ("(not set)".equals(campaign)) {
				campaign = null;
			}
			return campaign;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The dummy scheme and host let Uri read the bare string as a query, so
	 * "utm_source=google&utm_medium=cpc" gives utm_source "google".
	 */
	private Uri getUri(){
		return Uri.parse("http://link?" + url);
	}

	public String getMedium() {
		try {
			String medium = getUri().getQueryParameter("utm_medium");
			if ("(not set)".equals(medium)) {
				medium = null;
			}
			return medium;
		} catch (Throwable e) {
			return null;
		}
	}

	public String getTerm() {
		try {
			return getUri().getQueryParameter("utm_term");
		} catch (Throwable e) {
			return null;
		}
	}

	public Market getMarket() {
		return market;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
