// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;

/** Animates a sprite's scale, uniformly or per axis. */
public class ScaleAction extends IntervalAction {
	private final Sprite target;
	private final float[] fromScale, toScale;
	private float fx, fy;

	public ScaleAction(Sprite target, float duration, float to) { this(target, duration, null, new float[] { to, to }); }

	public ScaleAction(Sprite target, float duration, float from, float to) { this(target, duration, new float[] { from, from }, new float[] { to, to }); }

	/** fromTo is {{fromX, fromY}, {toX, toY}}. */
	public ScaleAction(Sprite target, float duration, float[][] fromTo) { this(target, duration, fromTo[0], fromTo[1]); }

	private ScaleAction(Sprite target, float duration, float[] from, float[] to) {
		super(duration);
		this.target = target;
		this.fromScale = from;
		this.toScale = to;
	}

	@Override
	protected void start() {
		fx = fromScale != null ? fromScale[0] : target.getScaleX();
		fy = fromScale != null ? fromScale[1] : target.getScaleY();
	}

	@Override
	protected void apply(float t) { target.setScale(fx + (toScale[0] - fx) * t, fy + (toScale[1] - fy) * t); }
}
