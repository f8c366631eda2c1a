/*
 * A line with an int id, description strings and suburb details; its name is settable.
 */
package com.obdezo.taxibooker.interfaces;

public interface IDescriptionLine {
    int id();
    String description();
    String descriptionEx();
    String suburbDetails();
    void setName(String name);
}
