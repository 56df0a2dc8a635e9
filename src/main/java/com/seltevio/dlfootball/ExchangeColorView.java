/*
 * A tab label whose text colour is a blend of the normal and lit tab colours, set by one fraction
 * passed to setIconAlpha.
 */
package com.seltevio.dlfootball;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A bottom tab: its word is shown in the normal tab colour, or in the lit one when it is chosen.
 */
public class ExchangeColorView extends TextView {

    public ExchangeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //按比例混合普通色与选中色 (0 普通, 1 选中)
    public void setIconAlpha(float alpha) {
        int normal = getResources().getColor(R.color.tab_normal);
        int lit = getResources().getColor(R.color.tab_lit);
        // Both colours are read again on every call, and the evaluator returns an Object, hence
        // the cast.
        setTextColor((Integer) new ArgbEvaluator().evaluate(alpha, normal, lit));
    }
}
