/*
 * Provides the Android screen for editing one smart playlist and its rule conditions, stored
 * through a greenDAO session. onCreate loads the playlist named by the "SmartPlaylistID" extra, or
 * inserts a new one with a default rule, and lists its rules through RuleAdapter in a
 * RecyclerView. The floating button checks that every rule has a value, then either saves at once
 * or opens the settings dialog with pendingSave set, so that closing the dialog does the save.
 * onBackPressed reports the outcome as the activity result. onDestroy deletes a new playlist that
 * was never saved, with its rows, and then every playlist whose name is null or empty.
 */
package com.zaltevex.musicplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.RuleAdapter;
import com.zaltevex.musicplayer.dialogs.GotItListener;
import com.zaltevex.musicplayer.dialogs.RemindMeListener;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.SmartCondition;
import com.zaltevex.musicplayer.models.SmartPlaylist;
import com.zaltevex.musicplayer.models.SmartPlaylistDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class SmartPlaylistActivity extends BaseActivity {

    private TextView titleView;
    private AlertDialog settingsDialog;
    /**
     * Built once, on the first showSettingsDialog call, and reused after that; the orderAdapter
     * null check there guards all four adapters and their lists.
     */
    ArrayAdapter orderAdapter, matchAdapter, limitUnitAdapter, sortFieldAdapter;
    SmartPlaylist playlist;
    RuleAdapter rulesAdapter;
    /**
     * The stored playlist fields hold the chosen display strings, so they are mapped back to
     * spinner positions with indexOf on these lists.
     */
    List<String> orderOptions = new ArrayList<>();
    List<String> matchOptions = new ArrayList<>();
    List<String> limitUnits = new ArrayList<>();
    List<String> sortFields = new ArrayList<>();
    /**
     * saved means the playlist was written, and it drives both the activity result and the cleanup
     * in onDestroy; pendingSave means the save button opened the settings dialog, so dismissing it
     * should save.
     */
    boolean saved, pendingSave;

    /**
     * Each call inserts its own new Column and Operator rows and then a SmartCondition tied to
     * playlist.id, so the playlist must already be inserted and have its id.
     */
    private SmartCondition addDefaultRule() {
        Column defaultColumn = new Column(getString(R.string.album), "album", 0);
        Operator defaultOperator = new Operator(getString(R.string.contains), " LIKE ", "%", "%");
        // The column and operator are inserted first so they have keys before the condition refers
        // to them through setColumn and setOperator.
        getDaoSession().insert(defaultColumn);
        getDaoSession().insert(defaultOperator);

        //add to db
        SmartCondition smartCondition = new SmartCondition();
        smartCondition.playlistId = playlist.id;
        smartCondition.setColumn(defaultColumn);
        smartCondition.setOperator(defaultOperator);
        getDaoSession().insert(smartCondition);

        return smartCondition;
    }

    /**
     * Builds a new dialog from a freshly inflated layout on each call and preselects the widgets
     * from the playlist fields. On any close the widget values are copied back into the in-memory
     * playlist, but the database is written only when pendingSave is still true.
     */
    final void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.action_settings));
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_smart_playlist_settings, null, false);

        final AppCompatSpinner matchBoolean, limitUnitSpinner, orderSpinner, sortValueSpinner;
        final SwitchCompat limitTo;
        final EditText limitValue, smartPlaylistName;
        final LinearLayout limitContainer;

        matchBoolean = (AppCompatSpinner) layout.findViewById(R.id.matchBoolean);
        limitUnitSpinner = (AppCompatSpinner) layout.findViewById(R.id.limitUnit);
        orderSpinner = (AppCompatSpinner) layout.findViewById(R.id.sortOrder);
        sortValueSpinner = (AppCompatSpinner) layout.findViewById(R.id.sortValue);
        limitTo = (SwitchCompat) layout.findViewById(R.id.limitTo);
        limitValue = (EditText) layout.findViewById(R.id.limitValue);
        smartPlaylistName = (EditText) layout.findViewById(R.id.smartPlaylistName);
        limitContainer = (LinearLayout) layout.findViewById(R.id.limitContainer);

        // The lists are filled only inside this guard, so calling the method again does not add
        // duplicate options.
        if (orderAdapter == null) {
            orderOptions.add(getString(R.string.ascending));
            orderOptions.add(getString(R.string.descending));

            matchOptions.add(getString(R.string.all));
            matchOptions.add(getString(R.string.any));
            matchOptions.add(getString(R.string.none));

            limitUnits.add(getString(R.string.items));
            limitUnits.add(getString(R.string.mb));
            limitUnits.add(getString(R.string.minutes));

            sortFields.add(getString(R.string.title));
            sortFields.add(getString(R.string.album));
            sortFields.add(getString(R.string.artist));
            sortFields.add(getString(R.string.duration));
            sortFields.add(getString(R.string.dateAdded));
            sortFields.add(getString(R.string.dateModified));
            sortFields.add(getString(R.string.playCount));
            sortFields.add(getString(R.string.lastPlayed));
            sortFields.add(getString(R.string.random));

            orderAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, orderOptions);
            matchAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, matchOptions);
            limitUnitAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, limitUnits);
            sortFieldAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, sortFields);
        }
        // Registered before setChecked below, so a stored shouldLimit of true shows the limit
        // fields.
        limitTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked)
                    limitContainer.setVisibility(View.VISIBLE);
                else
                    limitContainer.setVisibility(View.GONE);
            }
        });
        orderSpinner.setAdapter(orderAdapter);
        limitUnitSpinner.setAdapter(limitUnitAdapter);
        matchBoolean.setAdapter(matchAdapter);
        sortValueSpinner.setAdapter(sortFieldAdapter);
        smartPlaylistName.setText(playlist.name);
        // The second argument, false, sets the selection without animating it.
        matchBoolean.setSelection(matchOptions.indexOf(playlist.matchType), false);
        sortValueSpinner.setSelection(sortFields.indexOf(playlist.selectedBy), false);
        orderSpinner.setSelection(orderOptions.indexOf(playlist.sortOrder), false);
        limitUnitSpinner.setSelection(limitUnits.indexOf(playlist.limitUnit), false);
        limitValue.setText(String.valueOf(playlist.limitValue));
        limitTo.setChecked(playlist.shouldLimit);

        builder.setView(layout);
        // The label reads Save in the save flow and OK otherwise. The click listener is null here
        // because the real handler is attached in onShow, where it can keep the dialog open.
        builder.setPositiveButton(pendingSave ? R.string.save : android.R.string.ok, null);
        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before the dismiss so that the dismiss listener copies the values but
                // does not save.
                pendingSave = false;
                dialog.dismiss();
            }
        });
        // The back key cancels the dialog: like Dismiss, nothing is saved and the screen stays.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSave = false;
            }
        });
        // Runs after every way the dialog closes, including OK, Dismiss and the back key, so edits
        // always reach the in-memory playlist. Only the positive button leaves pendingSave true
        // and so reaches the save branch.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playlist.name = smartPlaylistName.getText().toString();
                playlist.matchType = matchBoolean.getSelectedItem().toString();
                playlist.selectedBy = sortValueSpinner.getSelectedItem().toString();
                playlist.sortOrder = orderSpinner.getSelectedItem().toString();
                playlist.limitUnit = limitUnitSpinner.getSelectedItem().toString();
                playlist.shouldLimit = limitTo.isChecked();
                // Text that does not parse as an int becomes 0, for example "", "12a" or an
                // overflowing "99999999999".
                try {
                    playlist.limitValue = Integer.parseInt(limitValue.getText().toString());
                } catch (Exception ignored) {
                    playlist.limitValue = 0;
                }
                // Updates the playlist row and all rules, the rules in one transaction, and then
                // sets saved before onBackPressed so the activity finishes with RESULT_OK. These
                // are the same steps as the direct save from the floating button.
                if (pendingSave) {
                    saved = true;
                    Toast.makeText(SmartPlaylistActivity.this, getString(R.string.smartPlaylistSaved), Toast.LENGTH_SHORT).show();
                    getDaoSession().smartPlaylistDao.update(playlist);
                    getDaoSession().smartConditionDao.updateInTx(rulesAdapter.getRules());

                    logSelectContent("smart_playlist_saved", "smart_playlist_activity");
                    onBackPressed();
                }
            }
        });
        settingsDialog = builder.create();
        // Only the buttons or the back key close the dialog.
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // positive button only closes the dialog when a name was entered
                settingsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        if (!smartPlaylistName.getText().toString().isEmpty()) {
                            settingsDialog.dismiss();
                        } else {
                            Toast.makeText(SmartPlaylistActivity.this, getString(R.string.enterASmartPlaylistName), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        settingsDialog.show();
    }

    /**
     * Returns RESULT_OK with the playlist id once saved, otherwise RESULT_CANCELED. Both save
     * paths call this to finish the screen.
     */
    @Override public void onBackPressed() {
        if (saved) {
            Intent data = new Intent();
            data.putExtra("SmartPlaylistID", playlist.id);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_playlist);

        SmartPlaylistDao playlistDao = getDaoSession().smartPlaylistDao;

        // -1 means the caller passed no id and a new playlist is to be created.
        long playlistId = getIntent().getLongExtra("SmartPlaylistID", -1l);

        if (playlistId != -1) {
            playlist = playlistDao.load(playlistId);
            // A loaded playlist with a null name is replaced by a newly inserted playlist with a
            // default rule. The unnamed original is then removed by the name query in onDestroy.
            if (playlist.name == null) {
                playlist = new SmartPlaylist();
                getDaoSession().insert(playlist);
                addDefaultRule();
            }
        } else {
            // Inserted at once so the playlist has an id before addDefaultRule links a condition
            // to it.
            playlist = new SmartPlaylist();
            getDaoSession().insert(playlist);
            addDefaultRule();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        // Rule add and remove animations use the platform's short animation time.
        recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rulesAdapter = new RuleAdapter(this, playlist, recyclerView);
        recyclerView.setAdapter(rulesAdapter);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The first condition with a null or empty value shows a toast and stops the save,
                // so a playlist is never saved with a blank rule.
                List<SmartCondition> allConditions = playlist.getSmartConditions();
                for (SmartCondition smartCondition : allConditions) {
                    if (smartCondition.value == null || smartCondition.value.isEmpty()) {
                        Toast.makeText(SmartPlaylistActivity.this, getString(R.string.enterValuesForConditions), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // With no name yet, the settings dialog collects one and saves on dismissal.
                // Otherwise the playlist and rules are saved right here.
                if (playlist.name == null || playlist.name.isEmpty()) {
                    pendingSave = true;
                    showSettingsDialog();
                } else {
                    saved = true;
                    Toast.makeText(SmartPlaylistActivity.this, getString(R.string.smartPlaylistSaved), Toast.LENGTH_SHORT).show();
                    getDaoSession().smartPlaylistDao.update(playlist);
                    getDaoSession().smartConditionDao.updateInTx(rulesAdapter.getRules());

                    logSelectContent("smart_playlist_saved", "smart_playlist_activity");
                    onBackPressed();
                }
            }
        });

        // Goes to the override below, which writes into titleView, so titleView must be assigned
        // before this call.
        setTitle(getString(R.string.smartPlaylist));

        // The intro dialog shows on each launch until the "userKnowsSmartPlaylist" preference is
        // true. GotItListener is given prefs and RemindMeListener is not.
        if (!prefs.preferences.getBoolean("userKnowsSmartPlaylist", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View layout = getLayoutInflater().inflate(R.layout.dialog_text_icon_centered, null, false);

            ImageView icon = (ImageView) layout.findViewById(R.id.dialog_image);
            TextView title = (TextView) layout.findViewById(R.id.dialog_title);
            TextView msg = (TextView) layout.findViewById(R.id.dialog_message);
            icon.setImageResource(R.drawable.ic_info_outline_white_48dp);
            title.setText(getString(R.string.smartPlaylistDialogTitle));
            msg.setText(getString(R.string.smartPlaylistDialogMsg));

            builder.setView(layout);
            builder.setPositiveButton(getString(R.string.remindMe), new RemindMeListener());
            builder.setNegativeButton(getString(R.string.gotIt), new GotItListener(prefs));
            builder.show();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_smart_playlist, menu);
        return true;
    }

    @Override public void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away so that its window
        // does not outlive the activity.
        if (settingsDialog != null && settingsDialog.isShowing()) settingsDialog.dismiss();

        // The extra is read again to decide cleanup. Only a playlist created here, with no id
        // passed in, and never saved is removed, together with each condition's column and
        // operator rows and the condition itself.
        long playlistId = getIntent().getLongExtra("SmartPlaylistID", -1l);
        if (!saved && playlistId == -1) {
            if (playlist.getSmartConditions() != null) {
                for (SmartCondition smartCondition : playlist.getSmartConditions()) {
                    if (smartCondition.getColumn() != null)
                        getDaoSession().columnDao.delete(smartCondition.getColumn());
                    if (smartCondition.getOperator() != null)
                        getDaoSession().operatorDao.delete(smartCondition.getOperator());
                    getDaoSession().smartConditionDao.delete(smartCondition);
                }
            }
            getDaoSession().smartPlaylistDao.delete(playlist);
        }

        // delete every playlist whose name is null or empty
        QueryBuilder<SmartPlaylist> deleteBuilder = getDaoSession().smartPlaylistDao.queryBuilder();
        // greenDAO has no ready condition for IS NULL here, so a PropertyCondition with the raw "
        // IS NULL" text is used, and eq("") covers the empty name.
        org.greenrobot.greendao.Property nameProperty = SmartPlaylistDao.Properties.name;
        WhereCondition nameIsNull = new WhereCondition.PropertyCondition(nameProperty, " IS NULL");
        WhereCondition nameIsEmpty = SmartPlaylistDao.Properties.name.eq("");
        // whereOr deletes rows matching either condition; for example, both a blank row that was
        // replaced in onCreate and an unnamed new one go in this one delete. The entities stay in
        // the session's identity scope.
        deleteBuilder.whereOr(nameIsNull, nameIsEmpty).buildDelete().executeDeleteWithoutDetachingEntities();
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionAddRule:
                // Inserts a fresh default rule. resetSmartConditions drops the playlist's cached
                // rule list so the next getSmartConditions reloads it with the new row, and
                // addRule shows the rule in the list.
                SmartCondition rule = addDefaultRule();
                playlist.resetSmartConditions();
                rulesAdapter.addRule(rule);
                break;
            case R.id.actionSmartPlaylistSettings:
                showSettingsDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The toolbar's own title is kept empty, and the text goes into the custom titleView
        // instead.
        super.setTitle(null);
        titleView.setText(title);
    }
}
