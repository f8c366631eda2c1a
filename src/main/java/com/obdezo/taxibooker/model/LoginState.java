/*
 * LoggingIn and LogginOut mark the transitions between the two settled states, LoggedOut and
 * LoggedIn.
 */
package com.obdezo.taxibooker.model;

/**
 * Where the model is in logging the customer in or out.
 */
public enum LoginState
{
	LoggedOut,
	LoggingIn,
	LoggedIn,
	LogginOut
}
