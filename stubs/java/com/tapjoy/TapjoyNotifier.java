// Stand-in for the Tapjoy offer-wall SDK: there is no Tapjoy service here (see TapjoyConnect).
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
