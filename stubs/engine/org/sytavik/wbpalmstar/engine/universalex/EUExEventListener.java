/* Stand-in for the hybrid-app engine's EUExEventListener: told of app events (3: the app is ready). */
package org.sytavik.wbpalmstar.engine.universalex;

public interface EUExEventListener {

    boolean onEvent(int eventType);
}
