/*
 * A TextView that shrinks its text size so that the longest line fits the width available.
 * onTextChanged, onSizeChanged and onMeasure each call refitText with a width. refitText measures
 * with a private copy of the view's paint and binary-searches a size between 0 and the maximum
 * through textSize(). The result is clamped to the minimum and applied in pixels. The maximum is
 * captured from the view's text size at construction, so text can grow back up to it when room
 * returns.
 */
package com.obdezo.taxibooker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 *
 *  自定义的TextView
 *
 */
public class TextViewEx extends TextView
{
    /**
     *  最小文字尺寸
     */
    private final static int DEFAULT_MIN_TEXT_SIZE = 8;

    /**
     * 文字精度
     */
    private final static float PRECISION = 0.5f;

    /**
     * 文字最小尺寸
     */
    private float _MinTextSize;

    /**
     * 文字最大尺寸
     */
    private float _MaxTextSize;

    /**
     * 文字尺寸
     */
    private float _TextSize;

    /**
     * 文字精度
     */
    private float _Precision;

    /**
     * 测量用的画笔
     */
    private Paint _Paint;

    /**
     * 构造
     * @param context 环境上下文
     */
    public TextViewEx(Context context)
    {
        super(context);
        init();
    }
    
    public TextViewEx(Context context,  AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        _MinTextSize = DEFAULT_MIN_TEXT_SIZE;
        // The maximum is read once, here. The setTextSize calls made later by refitText do not
        // change it.
        _MaxTextSize = getTextSize();
        _Precision = PRECISION;
        _Paint = new Paint();
    }

    /**
     * 取得最小文字尺寸
     * @return  最小文字尺寸
     */
    public float minTextSize()
    {
        return _MinTextSize;
    }

    /**
     * 设置最小文字尺寸
     * @param minTextSize 新的最小文字尺寸
     */
    public void setMinTextSize(float minTextSize)
    {
        _MinTextSize = minTextSize;
    }

    /**
     * 取得最大文字尺寸
     * @return 最大文字尺寸
     */
    public float maxTextSize()
    {
        return _MaxTextSize;
    }

    /**
     * 设置最大文字尺寸
     * @param maxTextSize 新的最大文字尺寸
     */
    public void setMaxTextSize(float maxTextSize)
    {
        _MaxTextSize = maxTextSize;
    }

    /**
     * 取得文字精度
     * @return 文字精度
     */
    public float precision()
    {
        return _Precision;
    }

    /**
     * 设置文字精度
     * @param precision 新的文字精度
     */
    public void setPrecision(float precision)
    {
        _Precision = precision;
    }
    
    /**
     * 取得文字的尺寸
     * @return 文字尺寸
     */
    public int textSize()
    {
        return (int)_TextSize;
    }

    /**
     * 按可用宽度重新调整文字尺寸
     * @param text 文字
     * @param textWidth 视图宽度
     */
    private void refitText(String text, int textWidth)
    {
        if(textWidth >  0)
        {
            Context context = getContext();
            Resources r = Resources.getSystem();
            int targetWidth = textWidth -  getPaddingLeft() - getPaddingRight();
            // The search starts at the maximum. If the longest line already fits at that size, the
            // size stays at the maximum.
            _TextSize =  _MaxTextSize;
            float high = _MaxTextSize;
            float low = 0;
            if (context != null)
            {
                r = context.getResources();
            }

            // Measuring uses a copy of the view's paint, so the typeface matches but the view's
            // own paint is not resized during the search.
            _Paint.set(getPaint());  
            _Paint.setTextSize(_TextSize);
            // The "largest" line is picked by character count, not by measured width. The first
            // longest line wins ties.
            String[] TextTokens = text.split("\n");
            String LargestString = TextTokens[0];
            if ( TextTokens.length > 1 )
            {
                for (int I = 1; I<TextTokens.length; I++)
                {
                    if (TextTokens[I].length() > LargestString.length())
                    {
                        LargestString = TextTokens[I];
                    }
                }
            }

            if ( _Paint.measureText(LargestString) > targetWidth)
            {
                _TextSize = textSize(r, LargestString, (float)targetWidth, low, high);
                if (_TextSize < _MinTextSize)
                {
                    // Below the minimum the size is clamped, so the text may still be wider than
                    // targetWidth.
                    _TextSize = _MinTextSize;
                }
            }
            // The size is applied in pixels, matching the pixel widths measured above.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,  _TextSize);
        }
    }

    // 二分查找适合目标宽度的文字尺寸
    private float textSize(Resources resources, String text, float targetWidth, float low, float high)
    {
        float mid = (low +  high) / 2.0f;
        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged, so the paint is set to mid
        // pixels.
        _Paint.setTextSize(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX,  mid, resources.getDisplayMetrics()));
        float textWidth = _Paint.measureText(text);

        // Recursion stops once the interval is narrower than _Precision. For example, with high 40
        // and precision 0.5, the interval halves 40, 20, 10, 5, 2.5, 1.25, 0.625, 0.3125, so the
        // eighth call returns low.
        if ( (high - low)  < _Precision)
        {
            return low;
        }
        else
        {
            // If the text is too wide at mid, the search continues in the lower half.
            if (textWidth > targetWidth)
            {
                low = textSize(resources, text, targetWidth, low, mid);
            }
            else
            {
                if (textWidth < targetWidth)
                {
                    low = textSize(resources, text, targetWidth, mid, high);
                }
                else
                {
                    // An exact width match returns mid directly.
                    low = mid;
                }
            }

            return low;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);
        // Before layout getWidth() is 0, and refitText then does nothing.
        refitText(text.toString(), getWidth());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not refit.
        if (w != oldw)
        {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The spec's size is used as the width. When that size is 0, refitText skips the refit.
        refitText(getText().toString(), parentWidth);
    }
}
