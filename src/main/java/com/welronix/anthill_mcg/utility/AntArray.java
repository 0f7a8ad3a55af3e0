package com.welronix.anthill_mcg.utility;

import com.welronix.anthill_mcg.items.nontool.Ant;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Growable array of ants that can be ordered by y, the largest y first.
 */
public class AntArray
{
	private int currentSize = 0;
	/**
	 * Always equals ants.length.
	 */
	private int fullSize; // Total size array can hold before needed resize (currentSize could be lower)
	private Ant[] ants;
	
	private static final int DECENDING_ORDER = -1;
	private static final int ASCENDING_ORDER = 1;
	private static final int SAME_ORDER = 0;
	
	/**
	 * Create a new ant array.
	 * 
	 * @param initialSize - Initial array size.  The capacity doubles whenever the array fills up.
	 */
	public AntArray(int initialSize)
	{
		// initialSize must be at least 1: with 0 the first add throws, and doubling 0 stays 0.
		fullSize = initialSize;
		ants = new Ant[initialSize];
	}
	
	/**
	 * Adds the ant to the end of the array.  Increases capacity if necessary.
	 */
	public void addElement(Ant ant)
	{	
		// Growth happens right after the last free slot fills, so the slot at currentSize is
		// always free when this runs.
		ants[currentSize++] = ant;
		
		// Have we reached our max size?
		if(currentSize == fullSize)
		{
			resize();
		}
	}
	
	/**
	 * Doubles capacity and copies the used slots, e.g. 8 full slots become 16 with the first 8
	 * copied.
	 */
	private void resize()
	{
		// Double full size of array
		fullSize <<= 1;
		
		Ant[] temp = new Ant[fullSize];
		for (int i=0;i<currentSize; i++)
		{
			temp[i] = ants[i];
		}
		ants = temp;
	}
	
	/**
	 * Remove an ant from the array if it is found.
	 */
	public void removeElement(Ant ant)
	{
		// Matches by reference, and only the first match is taken out; everything after it shifts
		// down one. If the ant is absent, nothing changes.
		boolean found = false;
		for (int i=0; i < currentSize; i++)
		{
			// Have we found the element yet?
			if (ants[i] == ant)
			{
				found = true;
			}
			
			// Once we have found the element, start shifting things over till we get to the end of the array
			if (found)
			{
				// The last used slot is cleared so no stale reference is left past the new size.
				if (i < currentSize-1) // If we are here, then we can have a pointer to the next element
				{
					ants[i] = ants[i+1];
				}
				else // If we are here, then we are the last element, so just make that array entry null
				{
					ants[i] = null;
				}
			}
		}
		
		if (found)
		{
			--currentSize;
		}
	}
	
	/**
	 * Inserts the ant at the given index, shifting later elements up by one.
	 */
	public void insertElementAt(int index, Ant ant)
	{
		currentSize++;
		
		// Have we reached our max size?
		if(currentSize == fullSize)
		{
			// Growing before the shift gives the loop room to write at the new currentSize.
			resize();
		}
		
		int i;
		for (i = currentSize; i > index; i--)
		{
			ants[i] = ants[i-1];
		}
		
		ants[index] = ant; 
	}
	
	/**
	 * Returns the number of elements in the array.
	 */
	public int size()
	{
		return currentSize;
	}
	
	/**
	 * Returns the element at the specified index.
	 */
	public Ant elementAt(int i)
	{
		return ants[i];
	}

	/**
	 * Returns 1 when first has the larger y; insertionSort and binaryIndexOfEntry put such an ant
	 * first.
	 */
	private int compareY(Ant first, Ant second)
	{
		if (first == null)
			return ASCENDING_ORDER;
		if (second == null)
			return DECENDING_ORDER;
		
		int result;
		if (first.getY() > second.getY())
			result = ASCENDING_ORDER;
		else if (first.getY() == second.getY())
			result = SAME_ORDER;
		else
			result = DECENDING_ORDER;
		
		return result;
	}
	
	/**
	 * Sorts the used slots by y, the largest y first.
	 */
	public void insertionSort()
	{
		int j;
		for (int p=1; p<currentSize; p++)
		{
			j = p-1;
			
			Ant tmp = elementAt(p);
			
			Ant t;
			for (; j>=0; j--)
			{
				t = elementAt(j);
				
				// Stopping at an equal y keeps ants with the same y in their existing order.
				if (compareY(tmp, t) != ASCENDING_ORDER)
					break;
				
				ants[j+1] = t;
			}
			
			// Skips the write when the element was already in place.
			if (j+1 != p)
				ants[j+1] = tmp;
		}
	}
	
	public int binaryIndexOfEntry(Ant anAnt)
	{
		int start = 0;
		int end = currentSize;
		int current;
		
		while (start < end)
		{
			current = start + (end - start) / 2;
			if (compareY(anAnt, elementAt(current)) == ASCENDING_ORDER)
			{
				end = current;
			}
			else
			{
				start = current + 1;
			}
		}
		
		return start;
	}
	
	/**
	 * Sorts the whole backing array, empty slots included, in the order insertionSort keeps; the
	 * comparator puts null after any ant.
	 */
	public void sort()
	{
	    Arrays.sort(ants, new Comparator(){

            @Override
            public int compare(Object object1, Object object2)
            {
                if (object1 == null)
                    return ASCENDING_ORDER;
                if (object2 == null)
                    return DECENDING_ORDER;
                
                int result;
                if (((Ant)object1).getY() < ((Ant)object2).getY())
                    result = ASCENDING_ORDER;
                else if (((Ant)object1).getY() == ((Ant)object2).getY())
                    result = SAME_ORDER;
                else
                    result = DECENDING_ORDER;
                
                return result;
            }
	        
	    });
	}
}
