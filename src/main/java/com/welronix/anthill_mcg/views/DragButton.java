/*
 * Declares an AnimateButton subtype that adds no behaviour of its own.
 */
package com.welronix.anthill_mcg.views;

public class DragButton extends AnimateButton
{	
}
