package com.welronix.anthill_mcg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welronix.anthill_mcg.items.nontool.Ant;
import com.welronix.anthill_mcg.utility.AntArray;
import com.welronix.util.Point;

/**
 * Rules the tools rest on: the y-sorted ant arrays. The full sort (run when the magnet lets go),
 * the per-frame insertion sort and the binary search that places new ants must agree on one order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AntRulesTest {
	static final int[] YS = { 50, 10, 90, 30, 70, 10, 120 };

	static AntArray filled(Ant[] ants) {
		AntArray arr = new AntArray(2); // grows past its first capacity
		for (Ant ant : ants)
			arr.addElement(ant);
		return arr;
	}

	@Test
	public void fullSortInsertionSortAndBinaryPlacementAgree() {
		Host host = new Host();
		host.run(15);
		Anthill a = host.anthill();
		assertNotNull(a);
		Ant[] ants = new Ant[YS.length];
		for (int i = 0; i < YS.length; i++)
			ants[i] = new Ant(Point.makePoint(20 * i, YS[i]), a, a.ant_layer);

		AntArray byInsertion = filled(ants), bySort = filled(ants);
		byInsertion.insertionSort();
		bySort.sort();
		for (int i = 0; i < YS.length; i++)
			assertSame("index " + i, byInsertion.elementAt(i), bySort.elementAt(i));

		// A new ant placed by binary search after the full sort leaves the order as the next
		// insertion sort keeps it.
		Ant added = new Ant(Point.makePoint(0, 60), a, a.ant_layer);
		bySort.insertElementAt(bySort.binaryIndexOfEntry(added), added);
		Ant[] before = new Ant[bySort.size()];
		for (int i = 0; i < before.length; i++)
			before[i] = bySort.elementAt(i);
		bySort.insertionSort();
		for (int i = 0; i < before.length; i++)
			assertSame("index " + i, before[i], bySort.elementAt(i));

		bySort.removeElement(added);
		for (int i = 1; i < bySort.size(); i++)
			assertTrue(bySort.elementAt(i - 1).getY() >= bySort.elementAt(i).getY());
	}
}
