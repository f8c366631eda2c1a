/*
 * Builds a table row with a title, two detail lines and an optional accessory icon, all inflated
 * into itself. The detail lines either show values or, for an unfilled field, the prompt held in
 * _RequiredText in a warning colour. Because setLine1 restores the normal colour, whichever setter
 * runs last decides which of those two modes is visible. update is the one call that refreshes the
 * row from data: visibility, tag, lines or prompt, and accessory. Constructors cache the children
 * before any setter runs, and in layout preview they return before that, so the fields stay unset.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.widget.TextViewEx;

public class TwoColsTableCell extends RelativeLayout {
    private ImageView _Accessary;
    private TextViewEx _TitleLine;
    private TextView 		_Line1;
    private TextView 		_Line2;

    /**
     * Prompt shown by setRequired(); a non-empty value is also what makes isRequired return true.
     */
    private String			_RequiredText;

    public TwoColsTableCell(Context context, String title, String required_text) {
        super(context);

        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);

        Inflater.inflate(R.layout.two_cols_table_cell, this);

        if (isInEditMode()) return;

        _RequiredText = required_text;

        loadViews();

        setTitle(title);
    }

    public TwoColsTableCell(Context context, int title_id, String required_text) {
        super(context);

        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);

        Inflater.inflate(R.layout.two_cols_table_cell, this);

        if (isInEditMode()) return;

        // Stored before loadViews so that a later setRequired() has text to show; this constructor
        // does not display it yet.
        _RequiredText = required_text;

        loadViews();

        setTitle(getResources().getText(title_id));
    }

    public TwoColsTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);

        Inflater.inflate(R.layout.two_cols_table_cell, this);

        if (isInEditMode()) return;

        loadViews();

        TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.TwoColsTableCell);
        int IdxCount = TArray.getIndexCount();

        for (int I = 0; I < IdxCount; ++I) {
            int Attr = TArray.getIndex(I);
            switch (Attr) {
            case R.styleable.TwoColsTableCell_dl_title:
                setTitle(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsTableCell_dl_line_1:
                setLine1(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsTableCell_dl_line_2:
                setLine2(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsTableCell_dl_line_required:
                setRequired(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsTableCell_dl_line_set_password_field:
                setAsPassword();
                break;

            case R.styleable.TwoColsTableCell_accessary_type:
                // The stored integer is used as an index into AccessaryType.values(), so 0 picks
                // the first declared constant; a value outside the enum's range throws.
                setAccessaryType(AccessaryType.values()[TArray.getInt(Attr, 0)]);
                break;
            }
        }
    }

    private void loadViews() {
        _Accessary = (ImageView)findViewById(R.id.accessory);
        // Every cell starts with the disclosure indicator; this call must follow the lookup of
        // _Accessary, which it writes to.
        setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
        _TitleLine 	= (TextViewEx)findViewById(R.id.titleline);
        _Line1 		= (TextView)findViewById(R.id.line1);
        _Line2 		= (TextView)findViewById(R.id.line2);
    }

    public void setAccessaryType(AccessaryType accessoryType) {
        switch (accessoryType) {
        case NONE:
            _Accessary.setVisibility(View.GONE);
            break;

        case MAP:
            _Accessary.setImageResource(R.drawable.map);
            _Accessary.setVisibility(View.VISIBLE);
            break;

        case DISCLOSURE_INDICATOR:
            _Accessary.setImageResource(R.drawable.disclosure_indicator);
            _Accessary.setVisibility(View.VISIBLE);
            break;

        case DISCLOSURE_BUTTON:
            _Accessary.setImageResource(R.drawable.disclosure_button);
            _Accessary.setVisibility(View.VISIBLE);
            break;
        }
    }

    public void setTitle(CharSequence title) {
        _TitleLine.setText(title);
    }

    public void setLine1(String desc) {
        _Line1.setText(desc);
        // Resets the colour from the required-field colour that setRequired may have applied.
        _Line1.setTextColor(getResources().getColorStateList(R.color.cell_bottom_text));
    }

    public void setAsPassword() {
        _Line1.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setLine2(String desc) {
        _Line2.setText(desc);
        _Line2.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    public void setRequired() {
        _Line1.setText(_RequiredText);
        _Line1.setTextColor(getResources().getColor(R.color.required_field));

        _Line2.setVisibility(View.GONE);
    }

    public void setRequired(String required_text) {
        _RequiredText = required_text;

        _Line1.setText(_RequiredText);
        _Line1.setTextColor(getResources().getColor(R.color.required_field));

        _Line2.setVisibility(View.GONE);
    }

    public void setSetPasswordField() {
        _Line1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        _Line2.setVisibility(View.GONE);
    }

    public void update(int visibility, String line1, String line2, AccessaryType accessoryType, Object tag) {
        setVisibility(visibility);

        if (visibility != GONE) {
            setTag(tag);

            if (TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
                setRequired();
            }
            else {
                setLine1(line1);
                setLine2(line2);
            }

            setAccessaryType(accessoryType);
        }
    }

    public void setLine1Line2(String line1, String line2) {
        setLine1(line1);
        setLine2(line2);
    }

    /**
     * Reflects only whether a prompt text is configured, not whether the prompt is currently on
     * screen.
     */
    public boolean isRequired() {
        return !TextUtils.isEmpty(_RequiredText);
    }
}
