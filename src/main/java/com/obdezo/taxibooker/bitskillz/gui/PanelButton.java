/*
 * Table-style cell showing a heading, either a top and bottom minor line or one centred minor
 * line, and an edit caret. It inflates address_panel into itself and, when built from XML, reads
 * the PanelButton styleable attributes for background position, texts, view-only caret hiding and
 * required colouring. Setting the middle line hides the top and bottom lines, and setting either
 * of those hides the middle one, so the two arrangements never show together.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.ui.Position;

public class PanelButton extends RelativeLayout {
	private View panelButton;
	private RelativeLayout addressPanel;
	private TextView primeTextView;
	private TextView minorTopTextView;
	private TextView minorBottomTextView;
	private TextView minorMiddleTextView;
	private ImageView panelEditCarret;

    public PanelButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            doOnCreate(context, null);
        }
    }

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            doOnCreate(context, attrs);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    private void doOnCreate(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the returned view this layout itself, so the lookups below
        // search the inflated children.
        panelButton = inflater.inflate(R.layout.address_panel, this);
        // Child views are looked up for both constructors; only XML attributes are applied.
        initTextViews();
        addressPanel = (RelativeLayout) panelButton.findViewById(R.id.addressPanel);
        if (null != attrs) {
            applyCustomAttrs(context, attrs);
        }
    }

    private void initTextViews() {
        primeTextView = (TextView)panelButton.findViewById(R.id.primeHeading);
        minorTopTextView = (TextView)panelButton.findViewById(R.id.minorHeadingTop);
        minorBottomTextView = (TextView)panelButton.findViewById(R.id.minorHeadingBottom);
        minorMiddleTextView = (TextView)panelButton.findViewById(R.id.minorHeadingCentered);
        panelEditCarret = (ImageView)panelButton.findViewById(R.id.panelEditCaret);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        // Attribute indexes as read below: 0 position, 1 heading, 2 top minor text, 3 bottom minor
        // text, 4 view-only, 6 required.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelButton);
        try {
            int positionIdx = a.getInt(0, 0);
            // The stored int is used as an ordinal into Position, so it must lie between 0 and the
            // number of constants minus one; when absent it defaults to 0, the first constant.
            setPanelBackgroundByPosition(Position.values()[positionIdx]);
            setPanelText(a);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            a.recycle();
        }
    }

    public void setPanelBackgroundByPosition(Position position) {
        switch(position) {
            case Single:
                addressPanel.setBackgroundResource(R.drawable.table_cell);
                break;
            case Top:
                addressPanel.setBackgroundResource(R.drawable.table_top_cell);
                break;
            case Middle:
                addressPanel.setBackgroundResource(R.drawable.table_middle_cell);
                break;
            case Bottom:
                addressPanel.setBackgroundResource(R.drawable.table_bottom_cell);
                break;
            default:
                addressPanel.setBackgroundResource(R.drawable.table_cell);
                break;
        }
    }

    private void setPanelText(TypedArray a) {
        a.getBoolean(5, false);
        boolean viewOnly = a.getBoolean(4, false);
        // View-only panels hide the caret but keep its space, as INVISIBLE.
        if (viewOnly) {
            hidePanelCaret();
        }
        String primeText = a.getString(1);
        // Empty or missing texts leave the inflated defaults untouched.
        if (!TextUtils.isEmpty(primeText)) {
            primeTextView.setText(primeText);
        }

        String minorTopText = a.getString(2);
        if (!TextUtils.isEmpty(minorTopText)) {
            setMinorTopText(minorTopText);
        }
        String minorBottomText = a.getString(3);
        if (!TextUtils.isEmpty(minorBottomText)) {
            setMinorBottomText(minorBottomText);
        }

        boolean isRequired = a.getBoolean(6, false);
        // Applied whether or not the attribute is set, so every XML-built panel gets either the
        // required or the normal bottom colour.
        setRequired(isRequired);
    }

    private void setRequired(boolean required) {
        if(required) {
            minorBottomTextView.setTextColor(getResources().getColor(R.color.required_field));
        } else {
            minorBottomTextView.setTextColor(getResources().getColor(R.color.cell_bottom_text));
        }
    }

    public void hidePanelCaret() {
        findViewById(R.id.panelEditCaret).setVisibility(INVISIBLE);
    }

    /**
     * The title goes through Html.fromHtml, so simple tags are rendered as styling rather than
     * shown as text.
     */
    public void setMinorMiddleText(String title) {
        minorTopTextView.setVisibility(GONE);
        minorBottomTextView.setVisibility(GONE);
        minorMiddleTextView.setText(Html.fromHtml(title));
        minorMiddleTextView.setVisibility(VISIBLE);
    }

    public void setMinorTopText(String minorTitle) {
        minorMiddleTextView.setVisibility(GONE);
        minorTopTextView.setText(minorTitle);
        minorTopTextView.setVisibility(VISIBLE);
    }

    public void setMinorBottomText(String minorTitle) {
        minorMiddleTextView.setVisibility(GONE);
        minorBottomTextView.setText(minorTitle);
        minorBottomTextView.setVisibility(VISIBLE);
    }

	public void setCarretImageResource(int imageResource) {
		panelEditCarret.setImageResource(imageResource);
	}

    /**
     * INVISIBLE rather than GONE, so showing or hiding the caret does not shift the text.
     */
    public void showAccessory() {
        panelEditCarret.setVisibility(View.VISIBLE);
    }

    public void hideAccessory() {
        panelEditCarret.setVisibility(View.INVISIBLE);
    }

    /**
     * The size is in scaled pixels, the unit TextView.setTextSize(float) takes.
     */
    public void setMinorTopTextSize(float textSize) {
        minorTopTextView.setTextSize(textSize);
    }

    public void setMinorTopTextColor(int color) {
        minorTopTextView.setTextColor(color);
    }
}
