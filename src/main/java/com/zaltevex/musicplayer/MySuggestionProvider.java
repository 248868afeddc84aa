/*
 * Stores recent search queries for suggestions under this authority, which must match the
 * provider's declared authority.
 */
package com.zaltevex.musicplayer;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public MySuggestionProvider() {
        super();
        setupSuggestions("com.zaltevex.musicplayer.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }
}
