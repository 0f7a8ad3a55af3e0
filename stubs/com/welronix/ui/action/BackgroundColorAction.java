// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

/** Animates a view's background colour. */
public class BackgroundColorAction extends IntervalAction {
	private final View target;
	private final RGBAColor to;
	private RGBAColor from;

	private BackgroundColorAction(View target, RGBAColor to, float duration) {
		super(duration);
		this.target = target;
		this.to = to;
	}

	public static Action backgroundColorActionForView(View view, RGBAColor color, float duration) {
		return new BackgroundColorAction(view, color, duration);
	}

	@Override
	protected void start() {
		from = target.getBackgroundColor() != null ? target.getBackgroundColor() : new RGBAColor(to.r, to.g, to.b, 0);
	}

	@Override
	protected void apply(float t) {
		target.setBackgroundColor(new RGBAColor(from.r + (to.r - from.r) * t, from.g + (to.g - from.g) * t,
				from.b + (to.b - from.b) * t, from.a + (to.a - from.a) * t));
	}
}
