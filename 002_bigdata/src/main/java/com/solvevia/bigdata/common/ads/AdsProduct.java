/*
 * Holds three int constants naming personalization product types, with no state or behavior.
 */
package com.solvevia.bigdata.common.ads;

public class AdsProduct {
	public static final int CPC_PERSONALIZATION = 3;

	public static final int ADX_PERSONALIZATION = 22;

	public static final int ADX_ECOM_PERSONALIZATION = 27;

}
