package com.zaltevex.musicplayer.views;

import android.content.Context;

/**
 * The support library's row divider for vertical lists, drawn with the theme's listDivider.
 */
public final class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
