// Stand-in for jockeyjs (not served): reacts to one event that the page sends.
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {
    /** The event's payload: JSON objects as maps, numbers as Double. */
    protected abstract void doPerform(Map<Object, Object> payload);
}
