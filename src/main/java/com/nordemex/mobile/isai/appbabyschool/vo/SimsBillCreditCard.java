/*
 * Holds the payment page URL for paying a bill by credit card.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SimsBillCreditCard {
	public String payment_url;
}
