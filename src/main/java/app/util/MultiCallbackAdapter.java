package app.util;

import tasks.TaskCallback;
import tasks.TaskOutcomeHandler;
import tasks.TaskResult;

import common.ThreadPools;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;

import androidx.preference.Preference;

import app.settings2.StoragePreferencesFragment;

import com.evbeto.android.cinema.pro.R;

import checks.NullChecks;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import logging.MessageLogger;

import reports.MessageEvent.MessageCode;

import results.ResultHolder;

import storage.MessageStore;

import events.ObservableTask;
import events.TaskEvent;
import events.TaskListener;

/**
 * One adapter serves four callback interfaces. Each method casts target to the type it expects, so
 * an instance works only for the callback matching its target; other calls throw
 * ClassCastException.
 */
public final class MultiCallbackAdapter implements Preference.OnPreferenceChangeListener, MessageStore.CursorRowHandler, TaskListener, TaskCallback {

    public final Object target;

    public MultiCallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public void onEvent(TaskEvent taskEvent) {
        ResultHolder resultHolder = (ResultHolder) this.target;
        // Holding the holder's lock keeps the queue add and the delegate call together against
        // other code synchronized on the same holder.
        synchronized (resultHolder) {
            // Events are queued only while the delegate is an ObservableTask, but they are
            // delivered in every case.
            if (resultHolder.delegate instanceof ObservableTask) {
                resultHolder.queued.add(taskEvent);
            }
            resultHolder.delegate.onEvent(taskEvent);
        }
    }

    @Override
    public Object queryRows(Object obj) {
        MessageStore messageStore = (MessageStore) this.target;
        Cursor cursor = (Cursor) obj;
        MessageLogger messageLogger = MessageStore.logger;
        Objects.requireNonNull(messageStore);
        // Column 0 is the id and column 1 the text. Every remaining row is reported as
        // MESSAGE_TOO_OLD, and an empty cursor reports nothing.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String string = cursor.getString(1);
            messageStore.reportMessage(id, MessageCode.MESSAGE_TOO_OLD, string);
        }
        return null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        StoragePreferencesFragment storagePreferencesFragment = (StoragePreferencesFragment) this.target;
        int defaultIndex = StoragePreferencesFragment.DEFAULT_INDEX;
        NullChecks.checkParameterNotNull(storagePreferencesFragment, "this$0");
        NullChecks.checkParameterNotNull(preference, "<anonymous parameter 0>");
        String name = (String) newValue;
        String[] placeholders = {"<date>", "<time>", "<day>", "<month>", "<year>", "<year4>", "<hour>", "<minute>", "<second>", "<counter>", "<counter2>", "<counter6>"};
        // A name is valid when, without its placeholders, it is short and only uses safe characters
        int valid = 0;
        // The 3-character minimum and the no-leading-dot rule apply to the raw name, before the
        // placeholders are removed.
        if (name.length() >= 3 && name.charAt(0) != '.') {
            for (int index = 0; index < 12; index++) {
                // Placeholders count toward neither the length nor the character check. For
                // example, "IMG_<date>_<counter>" becomes "IMG__", which is 5 characters.
                name = name.replace(placeholders[index], "");
            }
            // At most 60 characters may remain, each an ASCII letter, digit, underscore, hyphen or
            // dot. A name made only of placeholders, such as "<date>", leaves an empty string and
            // passes.
            if (name.length() <= 60) {
                int pos = 0;
                while (true) {
                    if (pos >= name.length()) {
                        valid = 1;
                        break;
                    }
                    int next = pos + 1;
                    if (!"qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890_-.".contains(name.subSequence(pos, next))) {
                        break;
                    }
                    pos = next;
                }
            }
        }
        boolean accepted = true;
        // An invalid name shows an alert and returns false, so the preference keeps its old value.
        if (valid == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(storagePreferencesFragment.j()).setMessage(R.string.the_custom_file_name_is_not_valid);
            Activity activity = storagePreferencesFragment.j();
            NullChecks.checkNotNull(activity);
            builder.setPositiveButton(activity.getString(R.string.ok), null).create().show();
            accepted = false;
        }
        return accepted;
    }

    @Override
    public Object onTaskComplete(TaskResult taskResult) {
        TaskOutcomeHandler taskOutcomeHandler = (TaskOutcomeHandler) this.target;
        ExecutorService executorService = ThreadPools.executor;
        if (taskResult.isSuccessful()) {
            taskOutcomeHandler.setResult(taskResult.getResult());
        } else {
            Exception exception = taskResult.getException();
            // A failed result must carry an exception; a null one throws before the handler is
            // told anything.
            Objects.requireNonNull(exception);
            taskOutcomeHandler.setException(exception);
        }
        return null;
    }
}
