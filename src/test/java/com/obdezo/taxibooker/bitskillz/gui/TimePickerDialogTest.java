/*
 * Tests TimePickerDialog directly, outside the booking flow. open() builds a plain activity, shows
 * the dialog for a draft BookingWhen and records in chosen whatever onDateTimeSelected delivers.
 * Wheel labels are read from the adapters' item views, so assertions check what is displayed, not
 * only indices.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.obdezo.taxibooker.App;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {
	/**
	 * Set by the dialog's done callback and read after a Done click.
	 */
	private BookingWhen chosen;

	private TimePickerDialog open(BookingWhen draft) {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TimePickerDialog dialog = new TimePickerDialog(new WhenView() {
			@Override public void onNowSelected() { }
			@Override public CharSequence getString(int id) { return screen.getString(id); }
			@Override public void onDateTimeSelected(BookingWhen when) { chosen = when; }
			@Override public Context getContext() { return screen; }
		}, draft, R.style.DialogSlideAnim);
		dialog.show();
		App.idle();
		return dialog;
	}

	private static WheelView wheel(TimePickerDialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	private static String text(WheelView wheel, int index) {
		// Builds the item view from the adapter and reads its text child, giving the label as the
		// wheel would draw it.
		return ((TextView) wheel.viewAdapter().getItem(index, null, new android.widget.FrameLayout(wheel.getContext())).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void theWheelsStartOnTheDraftRoundedUpToFiveMinutesAndTwelveWraps() {
		Calendar draft = Calendar.getInstance();
		draft.add(Calendar.DATE, 1);
		draft.set(Calendar.HOUR_OF_DAY, 12);
		draft.set(Calendar.MINUTE, 7);
		BookingWhen when = new BookingWhen();
		when.setTime(draft.getTime());
		TimePickerDialog dialog = open(when);

		WheelView hours = wheel(dialog, R.id.hour), mins = wheel(dialog, R.id.mins);
		// 12:07 tomorrow rounds up to 12:10: hour label 12, minute label 10, PM as ampm item 1 and
		// day item 1 for tomorrow. The minute wheel holds twelve five-minute items.
		assertEquals("12", text(hours, hours.currentItem()));
		assertEquals("10", text(mins, mins.currentItem()));
		assertEquals(1, wheel(dialog, R.id.ampm).currentItem());
		assertEquals(1, wheel(dialog, R.id.day).currentItem());
		assertEquals(12, mins.viewAdapter().itemsCount());
		// cyclic wheels wrap items out of range
		hours.setCurrentItem(12);
		assertEquals("01", text(hours, hours.currentItem()));
		mins.setCurrentItem(-1);
		assertEquals("55", text(mins, mins.currentItem()));

		dialog.findViewById(R.id.done_button).performClick();
		// Done hands back the very BookingWhen object that was passed in.
		assertSame(when, chosen);

		// 11:57 PM rounds up past midnight, to 12:00 AM on the next day.
		draft.set(Calendar.HOUR_OF_DAY, 23);
		draft.set(Calendar.MINUTE, 57);
		BookingWhen late = new BookingWhen();
		late.setTime(draft.getTime());
		dialog = open(late);
		hours = wheel(dialog, R.id.hour);
		assertEquals("12", text(hours, hours.currentItem()));
		assertEquals(0, wheel(dialog, R.id.ampm).currentItem());
		// The day item is 2 because the draft is tomorrow and rounding moves it one day further.
		assertEquals(2, wheel(dialog, R.id.day).currentItem());
	}

	@Test
	public void aTimeInThePastIsSetBackToNowRounded() {
		TimePickerDialog dialog = open(new BookingWhen());
		// Today, AM, hour item 11 (twelve) and minute 0 make 12:00 AM today, which is always in
		// the past.
		wheel(dialog, R.id.day).setCurrentItem(0);
		wheel(dialog, R.id.ampm).setCurrentItem(0);
		wheel(dialog, R.id.mins).setCurrentItem(0);
		WheelView hours = wheel(dialog, R.id.hour);
		hours.setCurrentItem(11);
		// before is read from a fresh BookingWhen. The reset time must fall between one minute
		// before it and five minutes after, the span that rounding up to five minutes allows.
		long before = new BookingWhen().time().getTime();
		// Called directly, as a finished scroll would call it, so the past-time check runs without
		// dragging.
		dialog.onScrollingFinished(hours);
		dialog.findViewById(R.id.done_button).performClick();

		Calendar set = Calendar.getInstance();
		set.setTime(chosen.time());
		assertEquals(0, set.get(Calendar.MINUTE) % 5);
		assertTrue(chosen.time().getTime() >= before - 60000);
		assertTrue(chosen.time().getTime() <= before + 5 * 60000);
	}
}
