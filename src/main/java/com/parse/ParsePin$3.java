/*
 * Removes the given objects from a loaded pin. A pin with no object list finishes at once with a
 * null result. A pin left empty is unpinned, and otherwise the shortened list is saved back to the
 * local store.
 */
package com.parse;

import java.util.List;

import bolts.Continuation;
import bolts.Task;

final class ParsePin$3
  implements Continuation<ParsePin,Task<Void>>
{
  final List objects;

  ParsePin$3(List objects)
  {
    this.objects = objects;
  }

  public final Task<Void> then(Task<ParsePin> task)
  {
    ParsePin pin = task.getResult();
    OfflineStore store = OfflineStore.getCurrent();
    List<ParseObject> pinnedObjects = pin.getObjects();
    Task result;
    if (pinnedObjects == null) {
      result = Task.forResult(null);
    } else {
      // removeAll drops every element equal to any entry in objects, so the size check below sees
      // what is left.
      pinnedObjects.removeAll(objects);
      if (pinnedObjects.size() == 0) {
        result = store.unpinAsync(pin);
      } else {
        pin.setObjects(pinnedObjects);
        result = store.saveLocallyAsync(pin, true);
      }
    }
    return result;
  }
}
