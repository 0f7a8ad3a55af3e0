// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.util;

import java.util.Vector;

/** A Vector whose enumerator walks a snapshot, so elements may be removed while it runs. */
public class IterableVector extends Vector {
	public Enumerator objectEnumerator() { return new Enumerator(toArray()); }

	public static class Enumerator {
		private Object[] items;
		private int index;

		Enumerator(Object[] items) { this.items = items; }

		public boolean hasMoreElements() { return index < items.length; }
		public Object nextElement() { return items[index++]; }
		public void finishEnumeration() { items = new Object[0]; index = 0; }
	}
}
