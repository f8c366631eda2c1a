/*
 * Receives a configuration key, new value and type, the same shape as
 * IConfigurationChangeListener.
 */
package com.obdezo.taxibooker.interfaces;

public interface IConfigurationChanged {
    void OnConfigurationResult(String key, String newValue, String type);
}
