/*
 * Backs the list of conditions on the smart playlist screen. Each row lets the user pick one of
 * sixteen columns, an operator, and one or two values. Binding a row attaches spinner listeners.
 * When an operator is chosen, configureValueInput saves the column and operator through the DAO
 * session, attaches them to the rule, fills the value field's suggestions and sets its hint and
 * input type. Suggestions come from a MediaStore query, from the track statistics table or from a
 * fixed list. Text watchers copy typed values into the rule at the holder's current position, and
 * removal deletes the condition from the DAO session and from the lists.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SmartPlaylistActivity;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.SmartCondition;
import com.zaltevex.musicplayer.models.SmartPlaylist;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.utils.Converter;
import com.elvodex.adapter.SwipeDragAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class RuleAdapter extends SwipeDragAdapter<SmartCondition, RecyclerView.ViewHolder> implements ItemRemover {
    /**
     * Entries for the column spinner. A spinner position is an index into this list:
     * configureValueInput reads it with get(position), and onBindViewHolder maps back with
     * indexOf.
     */
    final ArrayList<Column> columns;
    /**
     * Supplies strings, resources, the content resolver and the DAO session used throughout the
     * adapter.
     */
    final SmartPlaylistActivity activity;
    private final SmartPlaylist ruleSet;
    final Resources resources;

    /**
     * The condition list of the rule set is handed to the superclass, which supplies the inherited
     * items list used by binding, counting and removal.
     */
    public RuleAdapter(SmartPlaylistActivity activity, SmartPlaylist ruleSet, RecyclerView recyclerView) {
        super(ruleSet.getSmartConditions(), recyclerView);
        /* Column types: 0 = text, 1 = ordered value, 2 = fixed set of values */
        columns = new ArrayList<Column>();
        // The four names that are not MediaStore constants ("AUDIO_TYPE", "LAST_PLAYED",
        // "PLAY_COUNT", "SKIP_COUNT") get their own cases in configureValueInput. They are never
        // used as a query projection.
        columns.add(new Column(activity.getString(R.string.album), MediaStore.Audio.AudioColumns.ALBUM, 0));
        columns.add(new Column(activity.getString(R.string.artist), MediaStore.Audio.AudioColumns.ARTIST, 0));
        columns.add(new Column(activity.getString(R.string.audioType), "AUDIO_TYPE", 2));
        columns.add(new Column(activity.getString(R.string.composer), MediaStore.Audio.AudioColumns.COMPOSER, 0));
        columns.add(new Column(activity.getString(R.string.dateAdded), MediaStore.Audio.AudioColumns.DATE_ADDED, 1));
        columns.add(new Column(activity.getString(R.string.dateModified), MediaStore.Audio.AudioColumns.DATE_MODIFIED, 1));
        columns.add(new Column(activity.getString(R.string.displayName), MediaStore.Audio.AudioColumns.DISPLAY_NAME, 0));
        columns.add(new Column(activity.getString(R.string.duration), MediaStore.Audio.AudioColumns.DURATION, 1));
        columns.add(new Column(activity.getString(R.string.path), MediaStore.Audio.AudioColumns.DATA, 0));
        columns.add(new Column(activity.getString(R.string.lastPlayed), "LAST_PLAYED", 1));
        columns.add(new Column(activity.getString(R.string.mimeType), MediaStore.Audio.AudioColumns.MIME_TYPE, 0));
        columns.add(new Column(activity.getString(R.string.playCount), "PLAY_COUNT", 1));
        columns.add(new Column(activity.getString(R.string.size), MediaStore.Audio.AudioColumns.SIZE, 1));
        columns.add(new Column(activity.getString(R.string.skips), "SKIP_COUNT", 1));
        columns.add(new Column(activity.getString(R.string.title), MediaStore.Audio.AudioColumns.TITLE, 0));
        columns.add(new Column(activity.getString(R.string.trackNumber), MediaStore.Audio.AudioColumns.TRACK, 1));

        this.activity = activity;
        this.ruleSet = ruleSet;
        resources = this.activity.getResources();
    }

    /**
     * The cursor must already be on its first row, because the do-while reads the current row
     * before moving. The value is multiplied by 1000, so a stored 1,000 reaches
     * Converter.formatDate as 1,000,000 milliseconds. Equal formatted strings appear once, in
     * first-seen order, which follows the query's sort. The loop stops when the cursor runs out of
     * rows or is closed.
     */
    private static ArrayList<String> loadDateValues(Cursor cursor, int index) {
        final ArrayList<String> valuesList = new ArrayList<>();

        String value;
        do {
            value = Converter.formatDate(cursor.getLong(index) * 1000);
            /* Keep the values unique */
            if (!valuesList.contains(value) && value != null) {
                valuesList.add(value);
            }
        } while (cursor.moveToNext() && !cursor.isClosed());
        return valuesList;
    }

    /**
     * Needs a cursor positioned on its first row, like the other loaders. For the path column each
     * value is cut at its last separator, so "/music/a/song.mp3" becomes "/music/a". Many tracks
     * in one folder therefore give a single folder suggestion, and a value with no separator is
     * kept whole.
     */
    static ArrayList<String> loadStringValues(Column column, Cursor cursor, int index) {
        final ArrayList<String> valuesList = new ArrayList<>();

        String value;
        do {
            value = cursor.getString(index);
            if (column.columnName.equals(MediaStore.Audio.AudioColumns.DATA)) {
                /* Strip the file name so only the folder remains. */
                final int lastSeparatorIndex = value.lastIndexOf(File.separatorChar);
                if (lastSeparatorIndex != -1) {
                    value = value.substring(0, lastSeparatorIndex);
                }
            }
            /* Keep the values unique */
            if (!valuesList.contains(value) && value != null) {
                valuesList.add(value);
            }
        } while (cursor.moveToNext() && !cursor.isClosed());
        return valuesList;
    }

    /**
     * Reads every stored track statistic and turns each skip count into a plural-aware string.
     * Tracks with equal counts produce equal strings and are listed once. The list becomes the
     * field's suggestion adapter.
     */
    private void loadSkipCountValues(AutoCompleteTextView valueField) {
        List<SmartTrackEntity> stats = org.greenrobot.greendao.query.QueryBuilder.internalCreate(activity.getDaoSession().smartTrackDao).distinct().build().list();
        List<String> skipCounts = new ArrayList<>();
        for (SmartTrackEntity trackStat : stats) {
            final String skipCountText = resources.getQuantityString(R.plurals.countValue,
                    trackStat.skipCount, trackStat.skipCount);
            if (!skipCounts.contains(skipCountText)) skipCounts.add(skipCountText);
        }
        valueField.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_list_item, skipCounts));
    }

    /**
     * The column spinner must have a selection whose position indexes columns. The method updates
     * the rule, then replaces the field's suggestion adapter, hint and input type, so calling it
     * again after a column or operator change resets all three.
     */
    static void configureValueInput(RuleAdapter adapter, AutoCompleteTextView valueField, AppCompatSpinner columnSpinner,
                                    Operator operator, SmartCondition rule) {
        Column column = adapter.columns.get(columnSpinner.getSelectedItemPosition());
        // Called on every operator selection, so the same column and operator entities may be
        // saved many times before the rule refers to them.
        adapter.activity.getDaoSession().columnDao.save(column);
        adapter.activity.getDaoSession().operatorDao.save(operator);
        rule.setColumn(column);
        rule.setOperator(operator);

        String columnName = column.columnName;
        /* Configure the list of suggested values for the chosen column. */
        switch (columnName) {
            case "SKIP_COUNT":
                adapter.loadSkipCountValues(valueField);
                break;
            case "PLAY_COUNT":
                // Same steps as loadSkipCountValues, applied to play counts: format with the
                // plural resource, drop repeats, set the adapter.
                List<SmartTrackEntity> stats = org.greenrobot.greendao.query.QueryBuilder.internalCreate(adapter.activity.getDaoSession().smartTrackDao).distinct().build().list();
                List<String> playCounts = new ArrayList<>();
                for (SmartTrackEntity trackStat : stats) {
                    final String playCountText = adapter.resources.getQuantityString(R.plurals.countValue,
                            trackStat.playCount, trackStat.playCount);
                    if (!playCounts.contains(playCountText)) playCounts.add(playCountText);
                }
                valueField.setAdapter(new ArrayAdapter<>(adapter.activity, R.layout.simple_list_item, playCounts));
                break;
            case "LAST_PLAYED":
                adapter.loadLastPlayedValues(valueField);
                break;
            case "AUDIO_TYPE":
                // Audio type has a fixed set of five localized choices rather than values read
                // from storage.
                final String[] typeValues = {
                        adapter.activity.getString(R.string.alarm),
                        adapter.activity.getString(R.string.music),
                        adapter.activity.getString(R.string.notification),
                        adapter.activity.getString(R.string.podcast),
                        adapter.activity.getString(R.string.ringtone)};

                valueField.setAdapter(new ArrayAdapter<>(adapter.activity, R.layout.simple_list_item, typeValues));
                break;
            default:
                final int columnIndex;
                // Only the row id and the chosen column are fetched, sorted ascending without
                // regard to letter case. That order becomes the suggestion order after repeats are
                // dropped.
                final String[] projection = new String[]{BaseColumns._ID, columnName};
                final Cursor cursor = adapter.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, columnName + " COLLATE NOCASE ASC");
                final ArrayList<String> valuesList;
                // A null cursor from the resolver leaves the field with an empty suggestion list
                // instead of failing.
                if (cursor == null) {
                    valuesList = new ArrayList<>();
                } else {
                    columnIndex = cursor.getColumnIndex(columnName);
                    // moveToFirst is required because every loader reads the current row before
                    // advancing. An empty result closes the cursor and gives no suggestions.
                    if (cursor.moveToFirst()) {
                        switch (columnName) {
                            // Both columns hold milliseconds and are shown as minutes and seconds.
                            case MediaStore.Audio.AudioColumns.BOOKMARK:
                            case MediaStore.Audio.AudioColumns.DURATION:
                                /* Make sure no duplicates are in the array */
                                valuesList = loadDurationValues(cursor, columnIndex);
                                break;
                            case MediaStore.Audio.AudioColumns.DATE_ADDED:
                            case MediaStore.Audio.AudioColumns.DATE_MODIFIED:
                                valuesList = loadDateValues(cursor, columnIndex);
                                break;
                            case MediaStore.Audio.AudioColumns.SIZE:
                                // Size needs a Context to format, which is why this loader is an
                                // instance method called through the adapter.
                                valuesList = adapter.loadSizeValues(cursor, columnIndex);
                                break;
                            default:
                                valuesList = loadStringValues(column, cursor, columnIndex);
                                break;
                        }
                        // The cursor is closed only after the loader has finished with it; the
                        // loaders also stop if it is closed mid-loop.
                        cursor.close();
                    } else {
                        cursor.close();
                        valuesList = new ArrayList<>();
                    }
                }
                valueField.setAdapter(new ArrayAdapter<>(adapter.activity, R.layout.simple_list_item, valuesList));
                break;
        }

        /* Add an example value for the custom value */
        if (!operator.name.equals(adapter.activity.getString(R.string.isInTheRange))) {
            // Skipped for the range operator so the begin and end hints set by
            // OperatorSpinnerListener stay in place.
            final Context context = adapter.activity;
            // Each known column gets its own example hint. Any other name falls back to showing
            // the raw column name as the hint.
            switch (columnName) {
                case MediaStore.Audio.AudioColumns.ALBUM:
                    valueField.setHint(context.getString(R.string.albumValues));
                    break;
                case MediaStore.Audio.AudioColumns.ARTIST:
                    valueField.setHint(context.getString(R.string.artistValues));
                    break;
                case MediaStore.Audio.AudioColumns.COMPOSER:
                    valueField.setHint(context.getString(R.string.composerValues));
                    break;
                case MediaStore.Audio.AudioColumns.DATE_ADDED:
                    valueField.setHint(context.getString(R.string.dateAddedValues));
                    break;
                case MediaStore.Audio.AudioColumns.DATE_MODIFIED:
                    valueField.setHint(context.getString(R.string.dateModifiedValues));
                    break;
                case "AUDIO_TYPE":
                    valueField.setHint(context.getString(R.string.audioTypeValues));
                    break;
                case MediaStore.Audio.AudioColumns.DISPLAY_NAME:
                    valueField.setHint(context.getString(R.string.displayNameValues));
                    break;
                case MediaStore.Audio.AudioColumns.DURATION:
                    valueField.setHint(context.getString(R.string.durationValues));
                    break;
                case MediaStore.Audio.AudioColumns.TITLE:
                    valueField.setHint(context.getString(R.string.titleValues));
                    break;
                case MediaStore.Audio.AudioColumns.DATA:
                    valueField.setHint(context.getString(R.string.folderValues));
                    break;
                case "LAST_PLAYED":
                    valueField.setHint(context.getString(R.string.lastPlayedValues));
                    break;
                case MediaStore.Audio.AudioColumns.BOOKMARK:
                    valueField.setHint(context.getString(R.string.bookmarkValues));
                    break;
                case MediaStore.Audio.AudioColumns.MIME_TYPE:
                    valueField.setHint(context.getString(R.string.mimeTypeValues));
                    break;
                case MediaStore.Audio.Media.SIZE:
                    valueField.setHint(context.getString(R.string.sizeValues));
                    break;
                case MediaStore.Audio.AudioColumns.TRACK:
                    valueField.setHint(context.getString(R.string.trackNumberValues));
                    break;
                case "SKIP_COUNT":
                    valueField.setHint(context.getString(R.string.skipCount));
                    break;
                case "PLAY_COUNT":
                    valueField.setHint(context.getString(R.string.playCountValues));
                    break;
                default:
                    valueField.setHint(columnName);
                    break;
            }
        }

        // Track, skip and play counts get a numeric keyboard. Names containing "date" (the two
        // MediaStore date columns) and last played get a date-time keyboard. Everything else,
        // including duration and size, whose suggestions are text such as "03:25", gets a text
        // keyboard that capitalizes sentences.
        if (columnName.equals(MediaStore.Audio.AudioColumns.TRACK) || columnName.equals("SKIP_COUNT")
                || columnName.equals("PLAY_COUNT"))
            valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (columnName.toLowerCase().contains("date") || columnName.equals("LAST_PLAYED"))
            valueField.setInputType(InputType.TYPE_CLASS_DATETIME);
        else {
            valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
    }

    /**
     * Each byte count is turned into a short human-readable string for the activity's locale.
     * Sizes that format to the same text, for example two files whose sizes round alike, collapse
     * into one suggestion.
     */
    final ArrayList<String> loadSizeValues(Cursor cursor, int index) {
        final ArrayList<String> valuesList;
        valuesList = new ArrayList<>();

        String value;
        do {
            final long size = cursor.getLong(index);
            value = Formatter.formatShortFileSize(activity, size);
            if (!valuesList.contains(value) && value != null) {
                valuesList.add(value);
            }
        } while (cursor.moveToNext() && !cursor.isClosed());
        return valuesList;
    }

    /**
     * The stored lastPlayed value is passed to Converter.formatDate as is, without the multiply by
     * 1000 applied to MediaStore date columns. Equal formatted dates are listed once.
     */
    private void loadLastPlayedValues(AutoCompleteTextView valueField) {
        List<SmartTrackEntity> stats = org.greenrobot.greendao.query.QueryBuilder.internalCreate(activity.getDaoSession().smartTrackDao).distinct().build().list();
        List<String> playDates = new ArrayList<>();
        for (SmartTrackEntity trackStat : stats) {
            final String date = Converter.formatDate(trackStat.lastPlayed);
            if (!playDates.contains(date)) playDates.add(date);
        }
        valueField.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_list_item, playDates));
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches item
        // views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_track_condition, parent, false);
        return new RuleViewHolder(itemView);
    }

    /**
     * Minutes are the whole milliseconds converted down, and seconds are what remains after those
     * minutes. For 205,000 ms that gives 3 minutes and 205 - 180 = 25 seconds, shown as "03:25".
     * Minutes are not capped at 60, so 3,725,000 ms gives "62:05".
     */
    static ArrayList<String> loadDurationValues(Cursor cursor, int index) {
        final ArrayList<String> valuesList = new ArrayList<>();
        String value;
        do {
            final long duration = cursor.getLong(index);
            value = String.format(Locale.US, "%02d:%02d"
                    , TimeUnit.MILLISECONDS.toMinutes(duration)
                    , TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
            new StringBuilder().append(duration);

            if (!valuesList.contains(value) && value != null) {
                valuesList.add(value);
            }
        } while (cursor.moveToNext() && !cursor.isClosed());
        return valuesList;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * A fresh column adapter is set on every bind, and the range label starts hidden until the
     * operator listener decides otherwise.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RuleViewHolder holder = (RuleViewHolder) viewHolder;
        final SmartCondition rule = items.get(position);
        holder.columnSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_list_item, columns));
        holder.operator2Label.setVisibility(View.GONE);

        // AutoCompleteTextView treats a threshold at or below zero as 1, so suggestions appear
        // after the first typed character.
        holder.valueField.setThreshold(0);
        // Setting the text also fires the holder's watchers, which write the same text back into
        // the rule at the holder's position.
        holder.valueField.setText(rule.value);
        holder.secondValueField.setText(rule.extra);
        // Only the range operator uses the second value, so a rule without extra starts with it
        // hidden. OperatorSpinnerListener shows it again for that operator.
        if (rule.extra == null) {
            holder.secondValueField.setVisibility(View.GONE);
        }
        // Listeners are attached before the stored column is selected, so that selection reaches
        // ColumnSpinnerListener.
        holder.operatorSpinner.setOnItemSelectedListener(new OperatorSpinnerListener(this, holder, rule));
        holder.columnSpinner.setOnItemSelectedListener(new ColumnSpinnerListener(this, holder, rule));

        // A rule without a column keeps the spinner's default selection. Otherwise the spinner is
        // moved to the matching entry, found through Column equality.
        if (rule.getColumn() != null) {
            Column column = rule.getColumn();
            int columnIndex = columns.indexOf(column);
            holder.columnSpinner.setSelection(columnIndex, true);
        }
    }

    /**
     * Drag moves are not applied, so rules keep their order.
     */
    @Override
    public final void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

    }

    /**
     * The rule is appended at the end, and only that last position is announced to the
     * RecyclerView.
     */
    public final void addRule(SmartCondition smartCondition) {
        new StringBuilder("updateRules: ").append(items.toString());
        items.add(smartCondition);
        notifyItemInserted(items.size() - 1);
        new StringBuilder("updateRules: ").append(items.toString());
    }

    /**
     * Returns the adapter's own list, not a copy, so callers see edits made by the text watchers.
     */
    public final List<SmartCondition> getRules() {
        return items;
    }

    @Override
    public final void onItemDismiss(RecyclerView.ViewHolder holder) {
        // The holder's position can be -1 once it is no longer bound; removeItem's range check
        // turns that into a full refresh.
        removeItem(holder.getAdapterPosition());
    }

    /**
     * For a valid index, the condition at that index in the rule set is deleted from the DAO
     * session and dropped from the rule set. The rule was read from items beforehand, so
     * items.remove(rule) removes by object equality rather than by index. An index outside the
     * list, for example -1, only refreshes the whole list.
     */
    @Override
    public final void removeItem(final int i) {
        if (i >= 0 && i < items.size()) {
            final SmartCondition rule = items.get(i);
            activity.getDaoSession().smartConditionDao.delete(ruleSet.getSmartConditions().get(i));
            ruleSet.getSmartConditions().remove(i);
            items.remove(rule);
            notifyItemRemoved(i);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so its watchers can reach the adapter's items. Views are looked up once per
     * holder and reused across binds.
     */
    public final class RuleViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final AppCompatSpinner columnSpinner;
        public final AppCompatSpinner operatorSpinner;
        public final AutoCompleteTextView valueField;
        public final AutoCompleteTextView secondValueField;

        public final TextView operator2Label;
        /**
         * One watcher of each kind is attached per holder when it is created, and is never
         * re-added on bind. Each reads the holder's position on every change, so it follows
         * whichever rule the holder is currently bound to.
         */
        public FirstValueWatcher firstWatcher;
        public SecondValueWatcher secondWatcher;

        public RuleViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            columnSpinner = (AppCompatSpinner) itemView.findViewById(R.id.condition);
            operatorSpinner = (AppCompatSpinner) itemView.findViewById(R.id.operator);
            valueField = (AutoCompleteTextView) itemView.findViewById(R.id.value);
            secondValueField = (AutoCompleteTextView) itemView.findViewById(R.id.secondValue);
            operator2Label = (TextView) itemView.findViewById(R.id.operator2);

            firstWatcher = new FirstValueWatcher();
            secondWatcher = new SecondValueWatcher();

            valueField.addTextChangedListener(firstWatcher);
            secondValueField.addTextChangedListener(secondWatcher);
        }

        private final class FirstValueWatcher implements TextWatcher {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke replaces rule.value with the field's full text at the holder's
                // current position.
                int position = getAdapterPosition();

                new StringBuilder("setValue1: ").append(position).append(" = ")
                        .append((Object) s);
                SmartCondition rule = items.get(position);
                new StringBuilder("At position: ").append(position).append(", value = ")
                        .append(rule.value).append(", columnName = ").append(rule.getColumn().columnName)
                        .append(", id = ").append(rule.id);
                // The whole current text is stored, not the changed range given by start and
                // count.
                items.get(position).value = s.toString();
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        }

        private final class SecondValueWatcher implements TextWatcher {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors FirstValueWatcher but writes the second field's text into rule.extra,
                // which only the range operator shows.
                int position = getAdapterPosition();
                new StringBuilder("setValue1: ").append(position).append(" = ")
                        .append((Object) s);
                SmartCondition rule = items.get(position);
                new StringBuilder("At position: ").append(position).append(", value = ")
                        .append(rule.value).append(", columnName = ").append(rule.getColumn().columnName)
                        .append(", id = ").append(rule.id);
                // The whole current text is stored in extra, so a cleared field leaves an empty
                // string rather than null.
                items.get(position).extra = s.toString();
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        }
    }
}
