/*
 * Cauly's ad view, shown and hidden only through the inherited NetworkAdView methods.
 */
package com.cyvilor.ad;

import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;

public class CaulyAdView extends NetworkAdView {
	public CaulyAdView(RelativeLayout layout) {
		super(layout, "Cauly", ApplicationProperty.CaulyID, 0xFF1565C0);
	}
}
