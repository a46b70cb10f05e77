/*
 * Callbacks for an ad view: shown, cannot be shown (with a code), closed, and dismissed at a step.
 */
package com.telvivan;

import android.app.Activity;

public interface ExchangerListener
{

    public void onShow(Activity parent);

    public boolean onShowNotPossible(Activity parent, int code);

    public void onAdClosed(Activity parent);

    public void onDismiss(Activity parent, int step);
}
