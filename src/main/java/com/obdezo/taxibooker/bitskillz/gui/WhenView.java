package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;

import com.obdezo.taxibooker.model.BookingWhen;

/**
 * Interface between the presentation layer of the TimePickerViews and the calling code.
 */
public interface WhenView {

   /**
    * Meant to represent the user pressing the "Now" button.
    */
   public void onNowSelected();

   /**
    * Get the title from a string resource id
    *
    * @param id
    * @return CharSequence string representation of that resource
    */
   public CharSequence getString(int id);

   /**
    * Meant to represent the user pressing "Done" button on the When pane.
    *
    * @param when The booking time selected in the picker.
    */
   public void onDateTimeSelected(BookingWhen when);

   /**
    * Fetches the context for the viewing area.
    * @return Context for the View
    */
   public Context getContext();
}
