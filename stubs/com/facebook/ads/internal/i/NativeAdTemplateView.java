package com.facebook.ads.internal.i;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

/**
 * Stand-in for the Facebook Audience Network native ad template view (an ad service, not rebuilt
 * here): shows the loaded ad's title and text and an action label, in the colours and typeface
 * of the given attributes, at the template's height.
 */
public class NativeAdTemplateView extends LinearLayout {

    public NativeAdTemplateView(Context context, NativeAd ad, NativeAdView.Type type, NativeAdViewAttributes attributes) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setMinimumHeight((int) (type.heightDp * density));
        setBackgroundColor(attributes.backgroundColor);

        TextView title = new TextView(context);
        title.setText(ad.loadedAd != null ? ad.loadedAd.title : "");
        title.setTextColor(attributes.titleTextColor);
        title.setTypeface(attributes.typeface);
        title.setTextSize(16);
        addView(title);

        TextView body = new TextView(context);
        body.setText(ad.loadedAd != null ? ad.loadedAd.body : "");
        body.setTextColor(attributes.descriptionTextColor);
        body.setTypeface(attributes.typeface);
        addView(body);

        TextView action = new TextView(context);
        action.setText("Learn more");
        action.setTextColor(attributes.buttonTextColor);
        action.setTypeface(attributes.typeface);
        action.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable button = new GradientDrawable();
        button.setColor(attributes.buttonColor);
        button.setStroke((int) Math.max(1, density), attributes.buttonBorderColor);
        action.setBackground(button);
        addView(action);
    }
}
