package com.obdezo.taxibooker.model;

/**
 * The sounds screen's working copy of the two sound flags; it holds them as SoundNotifications
 * does.
 */
public class CustomerSoundSettings extends SoundNotifications
{
}
