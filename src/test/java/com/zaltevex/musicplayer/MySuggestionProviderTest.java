package com.zaltevex.musicplayer;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySuggestionProviderTest {
    private static final String AUTHORITY = "com.zaltevex.musicplayer.MySuggestionProvider";

    @Test
    public void savedQueryIsOfferedBackAndClearedWithHistory() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(MySuggestionProvider.class).create(info);
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                RuntimeEnvironment.getApplication(), AUTHORITY, MySuggestionProvider.DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery("abba", null);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/search_suggest_query");
        try (Cursor cursor = resolver.query(uri, null, " ?", new String[]{"ab"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("abba", cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")));
        }
        suggestions.clearHistory();
        try (Cursor cursor = resolver.query(uri, null, " ?", new String[]{""}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
