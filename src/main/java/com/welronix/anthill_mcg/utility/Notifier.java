package com.welronix.anthill_mcg.utility;

import com.welronix.util.IterableVector;

/**
 * Dispatches events, each identified by a single-bit ID, to registered listeners.
 */
public class Notifier {
    // 32 event-types is all that gets represented in an int. So, this is
    // an array of 32 Listener lists.
    IterableVector[] listeners = new IterableVector[32];

    /**
     * One callback for every event ID the listener was added under.
     */
    public interface Listener {
        public void eventOccurred(Object sender, int eventID, Object argument);
    }

    /*
     * Post an event to the listeners.
     */
    public void post(Object sender, int eventID, Object argument) {
        // eventID must have exactly one bit set; 0 or several bits throw IllegalArgumentException.
        assertSingleID(eventID);
        // The list index is the bit position, e.g. 0x8 gives 3.
        int index = idToIndex(eventID);
        IterableVector l = listeners[index];
        if (l != null) {
            IterableVector.Enumerator enumerator = l.objectEnumerator();
            while (enumerator.hasMoreElements()) {
                Listener listener = (Listener) enumerator.nextElement();
                listener.eventOccurred(sender, eventID, argument);
            }
            enumerator.finishEnumeration();
        }
    }

    /*
     * Add a listener to a set of event types (multiple event types can be
     * represented by setting more than one bit in eventsMask).
     */
    public void addListener(int eventsMask, Listener listener) {
        // Each set bit of the mask adds the listener to that list, e.g. 0b101 adds to lists 0 and
        // 2. Lists are created on first use, and a listener already in a list is not added again.
        for (int i = 0; i < 32; i++) {
            if (((eventsMask >>> i) & 1) == 1) {
                IterableVector list = listeners[i];
                if (list == null) {
                    list = new IterableVector();
                    listeners[i] = list;
                }
                if (!list.contains(listener)) {
                    list.addElement(listener);
                }
            }
        }
    }

    /*
     * Remove a listener from the list.
     */
    public void removeListener(Listener listener) {
        // Removes the listener from every event list.
        for (int i = 0; i < 32; i++) {
            if (listeners[i] != null) {
                listeners[i].removeElement(listener);
            }
        }
    }

    /*
     * Remove a listener from a set of lists
     */
    public void removeListener(Listener listener, int eventsMask) {
        for (int i = 0; i < 32; i++) {
            if (((eventsMask >>> i) & 1) == 1) {
                if (listeners[i] != null) {
                    listeners[i].removeElement(listener);
                }
            }
        }
    }

    // Helper:
    private final int idToIndex(int eventID) {
        for (int i = 0; i < 32; i++) {
            // The unsigned shift makes bit 31 work as well; for a single-bit ID, the only i giving
            // 1 is its bit position.
            if (eventID >>> i == 1) {
                return i;
            }
        }
        // Reached only when eventID is 0.
        throw new IllegalArgumentException("eventID must not be 0");
    }

    /*
     * Helper to check that an event ID only contains one bit.
     */
    private void assertSingleID(int eventID) {
        int shiftedID = eventID;
        if (shiftedID == 0) {
            throw new IllegalArgumentException("Invalid event ID. Must be a power of 2, but was 0.");
        }
        // Shifts off trailing zeros, then throws if any bit remains above the lowest set one. For
        // example, 0x6 becomes 0x3, and 0x3 & ~1 is 2, so it throws.
        while (shiftedID != 0) {
            if ((shiftedID & 1) != 1) {
                shiftedID >>>= 1;
            } else if ((shiftedID & (~1)) != 0) {
                throw new IllegalArgumentException("Invalid event ID. Must contain only one set bit, but contained more than 1: " + eventID);
            } else {
                break;
            }
        }
    }

}
