/*
 * A suspend lambda that applies an update block to a MutablePreferences object. create binds the
 * preferences to a fresh instance, and invoke runs that instance at once by calling invokeSuspend
 * with the unit value. invokeSuspend checks the incoming result, runs the block on the stored
 * preferences and returns unit without suspending.
 */
package app.prefs.store;

import androidx.datastore.preferences.core.MutablePreferences;

import app.coroutine.Completion;

import app.coroutine.lambda.SuspendBlock;

import app.coroutine.state.SuspendState;

import app.function.ItemData;
import app.function.Operation;

import app.lang.UnitValue;

import app.proxy.ResultChecks;

public final class PreferencesUpdate extends SuspendBlock implements Operation {
    public final ItemData updateBlock;
    public Object prefs;

    public PreferencesUpdate(ItemData updateBlock, Completion continuation) {
        super(2, continuation);
        this.updateBlock = updateBlock;
    }

    @Override
    public final Completion create(Object obj, Completion continuation) {
        PreferencesUpdate updateBlockRemover = new PreferencesUpdate(this.updateBlock, continuation);
        // prefs is set only on the instance made here, so invokeSuspend must run on an instance
        // returned by create.
        updateBlockRemover.prefs = obj;
        return updateBlockRemover;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PreferencesUpdate updateBlockRemover = (PreferencesUpdate) create((MutablePreferences) obj, (Completion) obj2);
        UnitValue unit = UnitValue.INSTANCE;
        updateBlockRemover.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        ResultChecks.checkResult(obj);
        MutablePreferences preferences = (MutablePreferences) this.prefs;
        this.updateBlock.invoke(preferences);
        return UnitValue.INSTANCE;
    }
}
