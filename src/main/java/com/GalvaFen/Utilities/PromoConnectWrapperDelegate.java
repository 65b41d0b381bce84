/*
 * Callback that receives the result string when PromoConnectWrapper redeems a code.
 */
package com.GalvaFen.Utilities;

public interface PromoConnectWrapperDelegate
{
	abstract public void promoRedeemed(String promoCode);
}
