/* Stand-in for the hybrid-app engine's browser window: the window a page view is shown in. */
package org.sytavik.wbpalmstar.engine;

public class EBrowserWindow {
}
