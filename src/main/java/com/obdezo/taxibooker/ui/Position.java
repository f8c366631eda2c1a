/*
 * Table cell placements; SettingTableCell picks them by ordinal, so order matters.
 */
package com.obdezo.taxibooker.ui;

public enum Position {
	Single,
	Top,
	Middle,
	Bottom,
	SingleWithBackgroundAvailable,
}
