// Stand-in for the Tapjoy offer-wall SDK: there is no Tapjoy service here (see TapjoyConnect).
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
