// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import java.util.Vector;

import com.welronix.ui.node.Sprite;

/** Shows the named frames one after another, each for the delay, then completes. */
public class SpriteAnimation extends IntervalAction {
	private final Sprite target;
	private final Object[] frames;
	private int shown;

	public SpriteAnimation(float delay, Sprite target, Vector frameNames) {
		super(delay * frameNames.size());
		this.target = target;
		this.frames = frameNames.toArray();
	}

	/** Back to the first frame for the next run. */
	public void rewind() { restart(); }

	@Override
	protected void start() { shown = -1; }

	@Override
	protected void apply(float t) {
		int i = Math.min(frames.length - 1, (int) (t * frames.length));
		if (i != shown) {
			shown = i;
			target.setImageName((String) frames[i]);
		}
	}
}
