/*
 * Stand-in for the Parse SDK's ParsePin: a named group of objects kept on the device.
 */
package com.parse;

import java.util.List;

public class ParsePin {
    private List<ParseObject> objects;

    public List<ParseObject> getObjects() {
        return objects;
    }

    public void setObjects(List<ParseObject> objects) {
        this.objects = objects;
    }
}
