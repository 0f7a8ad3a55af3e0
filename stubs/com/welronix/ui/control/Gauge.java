// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import com.welronix.ui.View;

/** A value between a minimum and a maximum that the user sets by dragging; the listener hears of it. */
public class Gauge extends View {
	public interface Listener {
		void gaugeChanged(Gauge gauge);
	}

	protected final double min, max;
	protected double value;
	private Listener listener;

	protected Gauge(double value, double min, double max) {
		this.min = min;
		this.max = max;
		setValue(value);
	}

	public void setListener(Listener l) { listener = l; }

	/** Sets the value, kept between min and max, without telling the listener. */
	public void setValue(double v) { value = Math.max(min, Math.min(max, v)); }

	public double getValue() { return value; }

	/** A drag that began on the gauge keeps setting it when the finger leaves it. */
	@Override
	protected boolean capturesTouch() { return true; }

	/** The user moved the gauge to this value. */
	protected void userChanged(double v) {
		setValue(v);
		if (listener != null)
			listener.gaugeChanged(this);
	}
}
