/*
 * Describes one step of an ant's behaviour as a mutable record: an integer state taken from the
 * constants below, plus an AntData payload with another ant, a tick count and a queue position.
 * make fills in only the state and the tick count.
 */
package com.welronix.anthill_mcg.utility;

import com.welronix.anthill_mcg.items.nontool.Ant;

public class AntAction
{
    /**
     * Expected to hold one of the constants below, but nothing in this class checks the value.
     */
    public int state;

    public static class AntData
    {
        public Ant otherAnt;
        public int ticks;

        /**
         * All three fields default to 0 until a caller sets them.
         */
        public static class QueuePosition
        {
            public int distance;
            public int xPos;
            public int yPos;
        }

        /**
         * Created eagerly, along with data below, so callers can write position fields straight
         * away without a null check.
         */
        public QueuePosition position = new QueuePosition();
    }

    public AntData data = new AntData();

    /**
     * The states are numbered 0 through 24 with no gaps; these numbers are also what description()
     * in AntActionLinkedList prints.
     */
    public static final int TurningLeft = 0;
    public static final int TurningRight = 1;
    public static final int WalkingLeft = 2;
    public static final int WalkingRight = 3;
    public static final int Stopped = 4;
    public static final int Walking = 5;
    public static final int FindWalkingDistance = 6;
    public static final int AttackingAnt = 7;
    public static final int Emerging = 8;
    public static final int DestinationAction = 9;
    public static final int Eating = 10;
    public static final int PushingRock = 11;
    public static final int AttackingHill = 12;
    public static final int Building = 13;
    public static final int TreadWater = 14;
    public static final int Frozen = 15;
    public static final int Dead = 16;
    public static final int Attacked = 17;
    public static final int Burnt = 18;
    public static final int Shaken = 19;
    public static final int Squashed = 20;
    public static final int BlownUp = 21;
    public static final int Drowned = 22;
    public static final int Zapped = 23;
    public static final int Caught = 24;

    /**
     * Leaves data.otherAnt null and every position field at 0; a caller that needs them must set
     * them after the call.
     */
    public static AntAction make(int state, int ticks)
    {
        AntAction ret = new AntAction();
        ret.state = state;
        ret.data.ticks = ticks;
        return ret;
    }
}
