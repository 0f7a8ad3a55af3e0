// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;

/** Turns a sprite by an angle (radians); the callers' fourth argument is always null and unused. */
public class SpriteRotationAction extends RotationAction {
	public SpriteRotationAction(float duration, Sprite target, float angle, Object unused) {
		super(target, angle, duration);
	}
}
