/*
 * Keeps AntAction objects in a doubly linked chain with a cached count, so reading or removing
 * either end is a constant-time pointer change. insertElement handles an empty list and insertion
 * at either end directly, and otherwise walks from whichever end is nearer the index. Every method
 * relies on count matching the number of linked nodes, and on first and last both being null
 * exactly when count is 0.
 */
package com.welronix.anthill_mcg.utility;

import com.welronix.util.StringUtil;

/**
 * This is specifically O(1) for index 0.
 * 
 * Allows fast traversal from first or last to the middle of the list.
 */
public class AntActionLinkedList
{
    /**
     * Public and writable, but only the methods here keep it in step with the chain; an outside
     * change would throw off insertElement's index checks and its walk.
     */
    public int count;
    
    AntActionLinkedListNodeRef first;
    AntActionLinkedListNodeRef last;
    
    private static class AntActionLinkedListNodeRef
    {
    	private AntAction data;
        private AntActionLinkedListNodeRef next;
        private AntActionLinkedListNodeRef previous;
    }
    
    /**
     * The list must not be empty: first is null then, so reading its data throws
     * NullPointerException.
     */
    public AntAction firstElement()
    {
    	return first.data;
    }
    
    public AntAction lastElement()
    {
    	return last.data;
    }
    
    /**
     * Does nothing on an empty list.
     */
    public void removeFirstElement()
    {
    	if (count > 1)
    	{
    		first = first.next;
    		first.previous = null;
    		count--;
    	}
    	else if (count == 1)
    	{
    		// Both ends are cleared so that neither keeps a reference to the removed node.
    		first = last = null;
    		count = 0;
    	}
    }
    
    public void removeLastElement()
    {
    	if (count > 1)
    	{
    		last = last.previous;
    		last.next = null;
    		count--;
    	}
    	else if (count == 1)
    	{
    		first = last = null;
    		count = 0;
    	}
    }
    
    /**
     * Only the two end references are dropped; the nodes are no longer reachable from the list.
     */
    public void removeAllElements()
    {
    	first = last = null;
    	count = 0;
    }
    
    /**
     * An index outside 0..count is ignored, and nothing is inserted.
     */
    public void insertElement(AntAction element, int index)
    {
    	// You can add it only between 0 and end.	
    	if (index < 0 || index > count)
    		return;
    	
    	AntActionLinkedListNodeRef newNode = new AntActionLinkedListNodeRef();
    	newNode.data = element;
    	
    	// special case - list was like first = end = nil
    	if (count == 0)
    	{
    		first = newNode;
    		last = newNode;
    		
    		newNode.next = newNode.previous = null;
    		
    		count = 1;
    		
    		return;
    	}
    	
    	if (index == 0)
    	{
    		newNode.next = first;
    		newNode.previous = null;
    		
    		first.previous = newNode;
    		
    		first = newNode;
    	}
    	else if (index == count) // right after the end
    	{
    		newNode.previous = last;
    		newNode.next = null;
    		
    		last.next = newNode;
    		last = newNode;
    	}
    	else
    	{
    		// Position somewhere on the chain that is not on the beginning or end.
    		AntActionLinkedListNodeRef currentNode;
    		// Walks to the node at index-1, starting from the nearer end. For example, with count
    		// 5 and index 2 it steps once from first; with index 3 it takes count-index = 2 steps
    		// back from last (index 4) and reaches index 2.
    		if (index <= count/2)
    		{
    			currentNode = first;
    			int stepsLeft = index-1;
    			while (stepsLeft > 0)
    			{
    				currentNode = currentNode.next;
    				stepsLeft--;
    			}
    		}
    		else
    		{
    			currentNode = last;
				int stepsLeft = count - index;
				while (stepsLeft > 0)
				{
					currentNode = currentNode.previous;
					stepsLeft--;
				}
    		}
    		
    		// Insert newNode after currentNode
    		newNode.next = currentNode.next;
    		newNode.previous = currentNode;
    		// index is below count here, so the node at index-1 always has a successor; that
    		// successor must be relinked before currentNode.next is overwritten.
    		currentNode.next.previous = newNode;
    		currentNode.next = newNode;
    	}
    	
    	count++;
    }

    public String description()
    {
    	String returnVal = "LL - ";
    	
		AntActionLinkedListNodeRef currentNode = first;
    	while (currentNode != null)
    	{
    		// Appends one entry per node, from first to last, built from that node's state number.
    		returnVal += StringUtil.replace("ActionWithState: %@, ", "%@", String.valueOf(currentNode.data.state));
    		currentNode = currentNode.next;
    	}
    	
    	return returnVal;
    }
}
