package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

/**
 * Custom view for a button bar that can have up to three toggle buttons.
 *
 */
public class ToggleButtonBar extends LinearLayout {

	/**
	 * Root returned by inflating into this view, so lookups on it find the buttons merged into
	 * this bar.
	 */
	private View buttonBar;

	/**
	 * These positions also serve as the indexes into the ToggleButtonBar styleable array read in
	 * setButtonText.
	 */
	public static final int BUTTON_ONE_POS = 0;
	public static final int BUTTON_TWO_POS = 1;
	public static final int BUTTON_THREE_POS = 2;

	private TextView buttonOne;
	private TextView buttonTwo;
	private TextView buttonThree;

	private int textDefaultColor;
	private int textPressedColor;

	private int buttonOneBackground = R.drawable.scopebarleft;
	private int buttonTwoBackground = R.drawable.scopebarmiddle;
	private int buttonThreeBackground = R.drawable.scopebarright;
	
	private int buttonOneBackgroundPressed = R.drawable.scopebarleftpressed;
	private int buttonTwoBackgroundPressed = R.drawable.scopebarmiddlepressed;
	private int buttonThreeBackgroundPressed = R.drawable.scopebarrightpressed;
	
	/**
	 * Class to allow client of class to interact with button events.
	 */
	public interface OnToggleButtonClickedListener {

		/**
		 * Call back when a button has been pressed
		 * @param buttonPos One of the enumerated values representing the button pressed.
		 */
		public void onToggleButton(final int buttonPos);
	}
	private OnToggleButtonClickedListener onToggleButtonClickedListener;
	
	/**
	 * Short hand Constructor for Toggle Button Bar
	 * @param context The context in which you will draw the widget
	 */
	public ToggleButtonBar(Context context) {
        super(context);
        // Skips inflation and resource lookups in the layout editor, leaving an empty bar there.
        if (!isInEditMode()) {
          doOnCreate(context, null);
        }
	}
	
	/**
	 * Long hand Constructor for Toggle Button Bar
	 * @param context The context in which you will draw the widget
	 * @param attrs The set of attributes that would also be used in the definition of your XML
	 * layout file for instance.
	 */
	public ToggleButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
        	doOnCreate(context, attrs);
        }
	}

	/**
	 * Multi-line Constructor for Toggle Button Bar
	 * @param context The context in which you will draw the widget
	 * @param attrs The set of attributes that would also be used in the definition of your XML
	 * @param def Default style to load this view
	 */
	public ToggleButtonBar(Context context, AttributeSet attrs, int def) {
		 super(context, attrs, def);
		 if (!isInEditMode()) {
			 doOnCreate(context, attrs);
		 }
	 }

	/**
	 * Initialise the view object and program code
	 * @param context The context in which you will draw the widget
	 * @param attrs The set of attributes that would also be used in the definition of your XML
	 */
	private void doOnCreate(Context context, AttributeSet attrs) {

        LayoutInflater inflater=  (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the parent attaches the inflated buttons straight to this layout.
            buttonBar = inflater.inflate(R.layout.toggle_button_bar, this);
	            
    	initButtonBarButtons();
    	
    	// Attributes are read only after the buttons exist, because they set the button labels.
    	if (attrs != null) {
			applyCustomAttrs(context, attrs);
    	}
	}

	/**
	 * Set up the layout and default properties for the associated buttons.
	 * Sets up the event listeners and initialises the colours for text on the buttons.
	 */
	private void initButtonBarButtons() {
		textDefaultColor = getResources().getColor(R.color.panel_btn_text_default);
		textPressedColor = getResources().getColor(R.color.panel_btn_text_pressed);
		
		buttonOne = (TextView) buttonBar.findViewById(R.id.toggleBtnOne);
		buttonTwo = (TextView) buttonBar.findViewById(R.id.toggleBtnTwo);
		buttonThree = (TextView) buttonBar.findViewById(R.id.toggleBtnThree);
		
		buttonOne.setOnClickListener(getOnClickListener(BUTTON_ONE_POS));
		buttonTwo.setOnClickListener(getOnClickListener(BUTTON_TWO_POS));
		buttonThree.setOnClickListener(getOnClickListener(BUTTON_THREE_POS));
	}

	/**
	 * Applies the custom XML attributes to this instance.
	 * @param context The viewing area
	 * @param attrs The attributes chosen for this instance
	 */
	private void applyCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
        		attrs, R.styleable.ToggleButtonBar);
        try {
        	setButtonText(a);
        } finally {
        	// TypedArray must be recycled even if reading fails, so it is released in finally.
        	a.recycle();
        }
		
	}

	/**
	 * Assign the correct label to the buttons
	 * @param array The attributes set against the class
	 */
	private void setButtonText(TypedArray array) {    	
		// Reads by index into the styleable array, so its first three attributes must be the three
		// labels in button order.
		String buttonOneText = array.getString(BUTTON_ONE_POS);
		buttonOne.setText(buttonOneText);
		
		String buttonTwoText = array.getString(BUTTON_TWO_POS);
		buttonTwo.setText(buttonTwoText);
		
		String buttonThreeText = array.getString(BUTTON_THREE_POS);
		buttonThree.setText(buttonThreeText);
	}

	/**
	 * Sets the event handler for when the a button is clicked
	 * The call back is onToggleButton(int buttonPos)
	 * @param onToggleButtonClickedListener
	 */
	public void setOnToggleButtonClickedListener(OnToggleButtonClickedListener onToggleButtonClickedListener) {
		this.onToggleButtonClickedListener = onToggleButtonClickedListener;
		
	}
	
	/**
	 * Creates a click listener that toggles the button at the given position
	 * and notifies the client listener.
	 */
	private View.OnClickListener getOnClickListener(final int position) {
		// Each listener keeps its position, so one factory serves all three buttons.
		return new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				switch(position) {
				case BUTTON_ONE_POS:
					toggelButtonOnePressed();
					break;
				case BUTTON_TWO_POS:
					toggleButtonTwoPressed();
					break;
				case BUTTON_THREE_POS:
					toggleButtonThreePressed();
					break;
				default:
					break;
				}
				// Visual state changes first, and the client is told afterwards only if a listener
				// is set.
				if (onToggleButtonClickedListener != null)
				{
					onToggleButtonClickedListener.onToggleButton(position);
				}				
			}
		};
	}
	
	private void toggleButtonThreePressed() {
		// Clearing every button first keeps at most one button shown as pressed.
		resetAllButtonsToDefaultState();
		buttonThree.setBackgroundResource(buttonThreeBackgroundPressed);
		buttonThree.setTextColor(textPressedColor);
	}

	private void toggleButtonTwoPressed() {
		resetAllButtonsToDefaultState();
		buttonTwo.setBackgroundResource(buttonTwoBackgroundPressed);
		buttonTwo.setTextColor(textPressedColor);

	}

	private void toggelButtonOnePressed() {
		resetAllButtonsToDefaultState();
		buttonOne.setBackgroundResource(buttonOneBackgroundPressed);
		buttonOne.setTextColor(textPressedColor);

	}

	private void resetAllButtonsToDefaultState() {
		buttonOne.setBackgroundResource(buttonOneBackground);
		buttonOne.setTextColor(textDefaultColor);
		
		buttonTwo.setBackgroundResource(buttonTwoBackground);
		buttonTwo.setTextColor(textDefaultColor);
		
		buttonThree.setBackgroundResource(buttonThreeBackground);
		buttonThree.setTextColor(textDefaultColor);

	}

	/**
	 * Initialise the button bar to show which button has been selected
	 * by default.
	 * @param buttonId - position of the buttons
	 */
	public void initialSelected(int buttonId) {
		
		switch (buttonId) {
		case BUTTON_ONE_POS:
			toggelButtonOnePressed();
			break;
		case BUTTON_TWO_POS:
			toggleButtonTwoPressed();
			break;
		case BUTTON_THREE_POS:
			toggleButtonThreePressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Set the text for the second toggle button
	 * @param newTagString New label for the second button
	 */
	public void setButtonTwoText(String newTagString) {
		buttonTwo.setText(newTagString);
	}

	/**
	 * Shows or hides buttons depending on the client's needs
	 * @param displayMode - mode in which button bar is to be displayed
	 */
	public void setDisplayMode(int displayMode) {
		// Modes read as three digits, one per button: 100 shows the first only, 101 first and
		// third, 110 first and second. Other values change only the resize call, which does
		// nothing.
		switch(displayMode) {
		case 100:
			// First button only
			hideButtonTwo();
			hideButtonThree();
			// With the other two hidden, the first button uses single-cell drawables instead of
			// the left-end ones.
			buttonOneBackground = R.drawable.tablecell;
			buttonOneBackgroundPressed = R.drawable.tablecellpressed;
			break;
		case 101:
			// First and third buttons
			hideButtonTwo();
			showButtonThree();
			break;
		case 110:
			// First and second buttons
			showButtonTwo();
			hideButtonThree();
			// With the third hidden, the second button becomes the right end and takes the
			// right-end drawables.
			buttonTwoBackground = R.drawable.scopebarright;
			buttonTwoBackgroundPressed = R.drawable.scopebarrightpressed;
			break;
		default:
			break;
		}
		// The new backgrounds show only after the next reset or press, because already displayed
		// buttons are not redrawn here.
		resizeBasedOnVisibleButtons();
		
	}

	private void resizeBasedOnVisibleButtons() {
		// No resizing is performed.
	}

	/**
	 * Method to be used to update the View to display buttonTwo
	 */
	private void showButtonTwo() {
		buttonTwo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Method to be used to update the View to display buttonThree
	 */
	private void showButtonThree() {
		buttonThree.setVisibility(View.VISIBLE);
	}

	/**
	 * Method to be used to update the View to hide buttonThree
	 */
	private void hideButtonThree() {
		buttonThree.setVisibility(View.GONE);
	}
	
	/**
	 * Method to be used to update the View to hide buttonTwo
	 */
	private void hideButtonTwo() {
		buttonTwo.setVisibility(View.GONE);
	}
}
