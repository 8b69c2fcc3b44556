package app.news.core.common;

import com.zalraren.imnews.mbcnews.R;

/**
 * The custom views' attribute sets, from attrs.xml.
 */
public class Styleable {

    /** Index 0: the font type (1 light, 2 regular, 3 bold, 4 medium). */
    public static final int[] FontTextView = R.styleable.FontTextView;

    /** Index 0: the menu that fills the navigation. */
    public static final int[] FloatingBottomNavigationView = R.styleable.FloatingBottomNavigationView;
}
