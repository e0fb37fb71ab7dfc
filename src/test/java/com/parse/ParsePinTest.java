/*
 * Checks the continuation ParsePin$3, built with a list of objects to take out of a pin and then
 * applied to a task that already holds the pin. Removing some of the objects leaves the rest and
 * keeps the pin in the offline store. Removing the last one drops the pin from store.pins. A pin
 * with no object list gives back an already completed task with a null result.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class ParsePinTest {

    @Test
    public void removingSomeObjectsSavesThePinAndRemovingTheLastUnpinsIt() throws Exception {
        // KirinApp has initialised Parse, which gives it its store.
        OfflineStore store = OfflineStore.getCurrent();
        ParseObject kept = new ParseObject();
        ParseObject removed = new ParseObject();
        ParsePin pin = new ParsePin();
        pin.setObjects(new ArrayList<>(Arrays.asList(kept, removed)));
        store.saveLocallyAsync(pin, true);

        // then() is called directly on a finished task, and waitForCompletion blocks until
        // whatever work it starts has ended, so the assertions that follow see the store's final
        // state.
        new ParsePin$3(Collections.singletonList(removed)).then(Task.forResult(pin)).waitForCompletion();
        assertEquals(Collections.singletonList(kept), pin.getObjects());
        assertTrue(store.pins.contains(pin));

        new ParsePin$3(Collections.singletonList(kept)).then(Task.forResult(pin)).waitForCompletion();
        assertFalse(store.pins.contains(pin));

        // A pin without an object list has nothing to remove.
        Task<Void> nothing = new ParsePin$3(Collections.singletonList(kept)).then(Task.forResult(new ParsePin()));
        // No waiting is needed here, because the task comes back already complete.
        assertTrue(nothing.isCompleted());
        assertNull(nothing.getResult());
    }
}
