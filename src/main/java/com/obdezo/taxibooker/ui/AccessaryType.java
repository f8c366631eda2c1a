package com.obdezo.taxibooker.ui;

/**
 * A enum type for the different accessary types of a table view cell.
 */

public enum AccessaryType {
	/**
	 *  The cell is displayed with no accessary view.
	 */
	NONE, 
	/**
	 * MAP is not documented; it is used like the other values to pick the cell's accessary view.
	 */
	MAP,
	/**
	 * A chevron (">") is displayed at the right edge of the cell to indicate that selecting the row takes the user to a list of subitems.
	 */
	DISCLOSURE_INDICATOR,
	/**
	 * DISCLOSURE_BUTTON is the last value; adding values after it keeps the existing ordinals
	 * unchanged.
	 */
	DISCLOSURE_BUTTON}
