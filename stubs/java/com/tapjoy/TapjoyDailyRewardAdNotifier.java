// Stand-in for the Tapjoy offer-wall SDK: there is no Tapjoy service here (see TapjoyConnect).
package com.tapjoy;

public interface TapjoyDailyRewardAdNotifier {
	void getDailyRewardAdResponse();

	void getDailyRewardAdResponseFailed(int statusCode);
}
