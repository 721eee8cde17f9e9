/*
 * Adds intro-offer start and end periods to the in-app item detail. They are kept as plain strings
 * and are not parsed here.
 */
package com.veldaro.object;

public class IntroOfferItemDetail extends InAppItemDetail {

	private String introOfferPeriodStart;
	private String introOfferPeriodEnd;

	public String getIntroOfferPeriodStart() {
		return introOfferPeriodStart;
	}

	public void setIntroOfferPeriodStart(String introOfferPeriodStart) {
		this.introOfferPeriodStart = introOfferPeriodStart;
	}

	public String getIntroOfferPeriodEnd() {
		return introOfferPeriodEnd;
	}

	public void setIntroOfferPeriodEnd(String introOfferPeriodEnd) {
		this.introOfferPeriodEnd = introOfferPeriodEnd;
	}

}
