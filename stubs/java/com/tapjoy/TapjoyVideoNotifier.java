// Stand-in for the Tapjoy offer-wall SDK: there is no Tapjoy service here (see TapjoyConnect).
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoComplete();

	void videoError(int statusCode);

	void videoStart();
}
