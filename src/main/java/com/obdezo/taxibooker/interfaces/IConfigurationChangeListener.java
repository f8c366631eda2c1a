/*
 * Receives a configuration key, its new value and a type string.
 */
package com.obdezo.taxibooker.interfaces;

public interface IConfigurationChangeListener {
    void onConfigurationChange(String key, String newValue,String type);
}
