package com.facebook.ads.internal.i;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.j;
import com.facebook.ads.k;
import com.facebook.ads.l;

/**
 * Stand-in for the Facebook Audience Network native ad template view (an ad service, not rebuilt
 * here): shows the loaded ad's title and text and an action label, in the colours and typeface
 * of the given attributes, at the template's height.
 */
public class a_2 extends LinearLayout {

    public a_2(Context context, j ad, k.a_2 type, l attributes) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setMinimumHeight((int) (type.heightDp * density));
        setBackgroundColor(attributes.b);

        TextView title = new TextView(context);
        title.setText(ad.g_3 != null ? ad.g_3.title : "");
        title.setTextColor(attributes.c);
        title.setTypeface(attributes.a);
        title.setTextSize(16);
        addView(title);

        TextView body = new TextView(context);
        body.setText(ad.g_3 != null ? ad.g_3.body : "");
        body.setTextColor(attributes.d_3);
        body.setTypeface(attributes.a);
        addView(body);

        TextView action = new TextView(context);
        action.setText("Learn more");
        action.setTextColor(attributes.f);
        action.setTypeface(attributes.a);
        action.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable button = new GradientDrawable();
        button.setColor(attributes.e);
        button.setStroke((int) Math.max(1, density), attributes.g);
        action.setBackground(button);
        addView(action);
    }
}
