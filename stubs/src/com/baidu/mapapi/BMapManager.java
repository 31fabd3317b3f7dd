/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the map engine manager. It keeps the key and the listener and its started state; there is
 * no map service behind it, so a key is accepted as given.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	public Application app;
	public String key;
	public MKGeneralListener listener;
	public boolean started;

	public BMapManager(Application app) {
		this.app = app;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}
}
