/*
 * Builds a table row with a title, a subtitle and a two-state switch, inflating its layout into
 * itself and keeping the three child views. Constructors that are given text set the title after
 * the views are cached; the XML constructor instead reads the title, the subtitle and the switch's
 * on and off labels from styled attributes. All setters write to the cached views, so they rely on
 * loadViews having run. In layout preview the constructors stop right after inflating, leaving the
 * fields unset and the attributes unread.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.widget.TextViewEx;

public class TwoColsSwitchButtonTableCell extends RelativeLayout {
    private TextViewEx _TitleLine;
    private TextView    _SubTitleLine;
    private SwitchButton  _SwitchButton;

    public TwoColsSwitchButtonTableCell(Context context, String title) {
        super(context);
        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);
        Inflater.inflate(R.layout.two_col_switch_button_table_cell, this);

        // Returning here skips both the lookups and the title, so the preview shows the bare
        // inflated layout.
        if (isInEditMode()) return;

        loadViews();
        setTitle(title);
    }

    public TwoColsSwitchButtonTableCell(Context context, int title_id) {
        super(context);
        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);
        Inflater.inflate(R.layout.two_col_switch_button_table_cell, this);

        if (isInEditMode()) return;

        loadViews();
        setTitle(getResources().getText(title_id).toString());
    }


    public TwoColsSwitchButtonTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        LayoutInflater Inflater = LayoutInflater.from(context);
        Inflater.inflate(R.layout.two_col_switch_button_table_cell, this);

        if (isInEditMode()) return;

        loadViews();

        // Each recognised attribute is routed to its setter; for example, switch_on_title and
        // switch_off_title are passed on to the switch rather than stored on this row.
        TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.TwoColsSwitchButtonTableCell);
        int IdxCount = TArray.getIndexCount();

        for (int I = 0; I < IdxCount; ++I) {
            int Attr = TArray.getIndex(I);
            switch (Attr) {
            case R.styleable.TwoColsSwitchButtonTableCell_switch_title:
                setTitle(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsSwitchButtonTableCell_sub_title:
                setSubTitle(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsSwitchButtonTableCell_switch_on_title:
                setSwitchOnTitle(TArray.getText(Attr).toString());
                break;

            case R.styleable.TwoColsSwitchButtonTableCell_switch_off_title:
                setSwitchOffTitle(TArray.getText(Attr).toString());
                break;
            }
        }
    }


    private void loadViews() {
        _TitleLine  		= (TextViewEx)findViewById(R.id.titleline);
        _SubTitleLine		= (TextView)findViewById(R.id.subtitleline);
        _SwitchButton		= (SwitchButton)findViewById(R.id.switch_buttoncell);
    }

    public void setTitle(String title) {
        _TitleLine.setText(title);
    }

    public void setSubTitle(String subTitle) {
        _SubTitleLine.setText(subTitle);
    }

    public void ignoreSubTitle() {
        _SubTitleLine.setVisibility(View.GONE);
    }

    public void setSwitchOnTitle(String switch_on_title) {
        _SwitchButton.setOnTitle(switch_on_title);
    }

    public void setSwitchOffTitle(String switch_off_title) {
        _SwitchButton.setOffTitle(switch_off_title);
    }

    /**
     * Selects a state by passing the id of the matching child to the switch, R.id.switch_on for
     * true and R.id.switch_off for false, rather than a boolean.
     */
    public void setOn(boolean bOn)
    {
        if( bOn ) _SwitchButton.setChecked( R.id.switch_on );
        else _SwitchButton.setChecked( R.id.switch_off );
    }

    /**
     * An empty or null subtitle applies the visibility to the whole row and blanks the subtitle;
     * otherwise only the switch takes the visibility and the row keeps showing the subtitle. E.g.
     * update(View.GONE, "") hides the row, while update(View.GONE, "Card") keeps the row showing
     * "Card" with no switch.
     */
    public void update(int visibility, String subTitle)
    {
        if(TextUtils.isEmpty(subTitle))
        {
            setVisibility(visibility);
            setSubTitle("");
        }
        else{
            _SwitchButton.setVisibility(visibility);

            setSubTitle(subTitle);
        }
    }

    /**
     * The listener is handed to the switch itself and is not registered on this row.
     */
    public void setOnCheckedChangeListener( RadioGroup.OnCheckedChangeListener onCheckedChanged ){
        _SwitchButton.setOnCheckedChangeListener(onCheckedChanged);
    }

}
