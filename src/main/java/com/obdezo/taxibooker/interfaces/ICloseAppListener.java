/*
 * No-argument callback for an app close request.
 */
package com.obdezo.taxibooker.interfaces;

public interface ICloseAppListener {
    void onClose();
}
