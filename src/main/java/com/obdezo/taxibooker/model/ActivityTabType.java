/*
 * Names the four tab kinds: Home, History, Share and Settings.
 */
package com.obdezo.taxibooker.model;

public enum ActivityTabType
{
	Home,
	History,
	Share,
	Settings
}
