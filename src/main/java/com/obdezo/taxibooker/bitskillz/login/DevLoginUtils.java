package com.obdezo.taxibooker.bitskillz.login;

/**
 * Developer log-in helpers, injected into the log-in screen; it holds none yet.
 */
public class DevLoginUtils {
}
