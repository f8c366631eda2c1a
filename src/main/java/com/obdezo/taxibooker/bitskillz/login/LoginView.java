/*
 * Callbacks a login screen host provides for progress, navigation and title.
 */
package com.obdezo.taxibooker.bitskillz.login;

public interface LoginView {

	void showProgressDialog(String message);

	void cancelProgressDialog();

	void moveMainTabbedScreen();

	void moveToRegisterScreen();

	void setTitleBarTitle(String title);
}
