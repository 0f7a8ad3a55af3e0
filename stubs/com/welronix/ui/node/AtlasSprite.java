// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.node;

import com.welronix.ui.Texture2D;
import com.welronix.util.Rect;

/** A sprite showing one frame of its group's atlas; it joins the group when made. */
public class AtlasSprite extends Sprite {
	private final AtlasSpriteGroup group;

	public AtlasSprite(String frameName, AtlasSpriteGroup group) {
		this.group = group;
		setImage(frameName);
		group.addChild(this);
	}

	public void setImage(String frameName) {
		Rect f = group.frame(frameName);
		setTexture(new Texture2D(f.getWidth(), f.getHeight()));
	}
}
