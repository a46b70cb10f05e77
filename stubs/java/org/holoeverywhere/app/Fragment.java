// Stand-in for the HoloEverywhere library (org.holoeverywhere.app.Fragment), written from the
// app's callers: a support Fragment whose view comes from the overload taking the holo
// LayoutInflater.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater holo = inflater instanceof LayoutInflater ? (LayoutInflater) inflater
				: new LayoutInflater(inflater, inflater.getContext());
		return onCreateView(holo, container, savedInstanceState);
	}

	/**
	 * No view unless a subclass makes one.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
