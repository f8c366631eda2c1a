// Stand-in for the movable checkbox library (me.imid.view.SwitchButton): an on/off switch, here a plain CheckBox.
package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SwitchButton extends CheckBox {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
