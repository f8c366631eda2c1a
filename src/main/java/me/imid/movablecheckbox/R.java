package me.imid.movablecheckbox;

public final class R {
	public static final class attr {
		/**
		 * <p>
		 * Must be a string value, which is an identifier for the key this
		 * preference stores its value under.
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int key = 0x7f010081;
		/**
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int dependency = 0x7f010085;
		/**
		 * <p>
		 * This may be a reference to a resource (in the form
		 * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
		 * string type (in the form
		 * "<code>@[<i>package</i>:]string:<i>name</i></code>") if a string
		 * resource was used (which can be localized).
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int titleCondensed = 0x7f01007b;
		/**
		 * <p>
		 * Must be a string value, which is the text shown to the user to
		 * disable this Preference.
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int summaryOff = 0x7f010089;
		/**
		 * <p>
		 * Must be a string value, which is the text shown to the users to
		 * enable this Preference.
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int summaryOn = 0x7f010088;
		public static int order = 0x7f010083;
		/**
		 * Attribute for the title of a preference screen.
		 */
		public static int preftitle = 0x7f010078;
		public static int selectable = 0x7f01007f;
		public static int widgetLayout = 0x7f010084;
		/**
		 * <p>
		 * Must be a boolean value, either "<code>true</code>" or
		 * "<code>false</code>".
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int checkable = 0x7f01007e;
		/**
		 * <p>
		 * Must be a string value, which is the text shown to the user to
		 * describe the preference.
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int summary = 0x7f010082;
		/**
		 * <p>
		 * Must be a boolean value, either "<code>true</code>" or
		 * "<code>false</code>".
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int orderingFromXml = 0x7f010080;
		public static int enabled = 0x7f010079;
		public static int shouldDisableView = 0x7f010087;
		/**
		 * <p>
		 * Must be a boolean value, either "<code>true</code>" or
		 * "<code>false</code>".
		 * <p>
		 * May be a reference to another resource, in the form
		 * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
		 */
		public static int persistent = 0x7f01007a;
		public static int defaultValue = 0x7f010086;
		/**
		 * Key codes.
		 */
		public static int numericShortcut = 0x7f01007d;
		public static int alphabeticShortcut = 0x7f01007c;
	}

	public static final class dimen {
		/** Size of list items. */
		public static int list_item_height = 0x7f0a0013;
		/** The width a preference's icon should be, if it hasn't set one */
		public static int preference_icon_width = 0x7f0a0010;
		/** Size of margin for general preference views */
		public static int preference_margin = 0x7f0a0011;
		/** Size of the width for general preference icon views */
		public static int preference_widget_icon_width = 0x7f0a0012;
	}

	public static final class drawable {
		public static int bottom = 0x7f02005f;
		public static int btn_pressed = 0x7f02007a;
		public static int btn_unpressed = 0x7f02009b;
		public static int frame = 0x7f0200eb;
		/** Provide application icon */
		public static int ic_launcher = 0x7f0200f6;
		public static int mask = 0x7f02010d;
	}

	public static final class id {
		public static int checkbox = 0x7f070044;
		public static int primary = 0x7f0701bf;
		public static int summary = 0x7f0701c0;
		public static int title = 0x7f070042;
		public static int widget_frame = 0x7f0701c1;
	}

	public static final class layout {
		public static int main = 0x7f03006d;
		public static int preference = 0x7f030071;
		public static int preference_widget_checkbox = 0x7f030072;
	}

	public static final class string {
		public static int app_name = 0x7f0c0027;
		public static int hello = 0x7f0c0026;
	}

	public static final class styleable {
		/**
		 * Attributes for inflating a {@link android.preference.Preference}. For
		 * documentation, refer to the {@link android.preference.Preference}
		 * class.
		 */
		public static final int[] Preference = { 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d,
				0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087,
				0x7f010088, 0x7f010089 };
		public static int Preference_alphabeticShortcut = 4;
		/** Checkable information */
		public static int Preference_checkable = 6;
		/** Default value for initializing the preference. */
		public static int Preference_defaultValue = 14;
		/** Name of a preference that this depends on. */
		public static int Preference_dependency = 13;
		/**
		 * Whether the checkable value should disable the whole preference.
		 */
		public static int Preference_shouldDisableView = 15;
		/**
		 * Default on/off states (used when {@link #Preference_checkable} is
		 * true)
		 */
		public static int Preference_summaryOn = 16;
		public static int Preference_summaryOff = 17;
		/** Whether the Preference is enabled. */
		public static int Preference_enabled = 1;
		/**
		 * Preference identifiers.
		 */
		public static int Preference_key = 9;
		/** Key codes. */
		public static int Preference_numericShortcut = 5;
		/** Ordering information */
		public static int Preference_order = 11;
		/**
		 * Convenience attribute for setOrderingAsAdded() if no dynamic priority
		 * is specified.
		 */
		public static int Preference_orderingFromXml = 8;
		/**
		 * Whether to store the preference value in a
		 * {@link android.content.SharedPreferences}.
		 */
		public static int Preference_persistent = 2;
		/** Layout to inflate for the widget. */
		public static int Preference_widgetLayout = 12;
		public static int Preference_preftitle = 0;
		/** Whether the Preference is selectable. */
		public static int Preference_selectable = 7;
		/**
		 * Condensed title which is used in situations where the {@link #Preference_preftitle}
		 * is too long to fit on a single line.
		 */
		public static int Preference_titleCondensed = 3;
	}

	public static final class xml {
		public static int test4preference = 0x7f050000;
	}
}
