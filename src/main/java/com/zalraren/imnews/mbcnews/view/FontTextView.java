/*
 * A TextView that reads a fontType attribute from XML and applies the matching Noto Sans weight. A
 * missing attribute means regular. It also removes the extra font padding and, on Lollipop and
 * later, tightens letter spacing.
 */
package com.zalraren.imnews.mbcnews.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zalraren.imnews.mbcnews.R;

public class FontTextView extends AppCompatTextView {

    public Context context;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // The default of 2 maps to regular in setTypeFace.
        int font = typedArray.getInt(R.styleable.FontTextView_fontType, 2);
        typedArray.recycle();

        setTypeFace(font);
        setIncludeFontPadding(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems, so -0.07 pulls each glyph in by 7% of the text size.
            setLetterSpacing(-0.07f);
        }
    }

    public void setTypeFace(int fontType) {
        Typeface typeface = null;
        // 1 selects light, 2 regular, 3 bold and 4 medium. Any other value, for example 5, also
        // falls back to regular.
        switch (fontType) {
            case 1:
                typeface = ResourcesCompat.getFont(context, R.font.notosans_light);
                break;
            case 2:
                typeface = ResourcesCompat.getFont(context, R.font.notosans_regular);
                break;
            case 3:
                typeface = ResourcesCompat.getFont(context, R.font.notosans_bold);
                break;
            case 4:
                typeface = ResourcesCompat.getFont(context, R.font.notosans_medium);
                break;

            default:
                typeface = ResourcesCompat.getFont(context, R.font.notosans_regular);
                break;
        }

        // If the font could not be loaded, the view keeps its current typeface rather than passing
        // null on.
        if (typeface == null) {
            typeface = getTypeface();
        }
        // With NORMAL, the weight comes only from the font file; no synthetic bold or italic is
        // added.
        setTypeface(typeface, Typeface.NORMAL);
    }
}
