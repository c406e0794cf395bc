/*
 * Delivers one core command to every loaded plugin on a thread of its own. If the intent is a
 * plugin onCommand message whose data intent holds a messenger list and a Message, each loader
 * gets invokeOnMessage with them and PluginManager's class loader. For any other intent, or when a
 * piece is missing, each loader gets invokeOnCommand with the raw intent.
 */
package com.renrivik.hsy.core.pm;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.renrivik.mpkrunner.loader.PluginLoader;

import java.util.ArrayList;
import java.util.Iterator;

final class CommandDispatchThread extends Thread {
	private final Context context;
	private final Intent intent;
	private PluginManager pluginManager;

	CommandDispatchThread(PluginManager pluginManager, Context context,
			Intent intent) {
		this.pluginManager = pluginManager;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run() {
		boolean dispatched = false;
		// The do-while(false) is a breakable block: any break leaves dispatched false and falls
		// through to the plain onCommand delivery below.
		do {

			String typeStr = intent.getStringExtra(PluginService.KEY_MSG_TYPE);
			if (typeStr == null
					|| !typeStr.equals(PluginService.MSG_TYPE_PLG_ONCOMMAND)) {
				break;
			}

			Intent dataIntent = intent
					.getParcelableExtra(PluginService.KEY_MSG_DATA_CNT);
			if (dataIntent == null) {
				break;
			}

			// PluginService stores its registered PluginMessenger list here as a Serializable
			// extra.
			ArrayList messengers = (ArrayList) dataIntent
					.getSerializableExtra(PluginService.KEY_MESSENGERS);
			if (messengers == null) {
				break;
			}

			Message message = dataIntent
					.getParcelableExtra(PluginService.KEY_MESSAGE);
			if (message == null) {
				break;
			}

			// a copy made under the map's lock, as the main thread adds and removes plugins
			Iterator it = new ArrayList(pluginManager.plugins.values()).iterator();
			while (it.hasNext()) {
				PluginLoader loader = (PluginLoader) it.next();
				// plugins still loading are stored with a null value
				if (loader != null) {
					loader.invokeOnMessage(context, messengers, message,
							pluginManager.getClass().getClassLoader());
				}
			}
			dispatched = true;
		} while (false);
		if (!dispatched) {
			Iterator iterator = new ArrayList(pluginManager.plugins.values()).iterator();
			while (iterator.hasNext()) {
				PluginLoader loader = (PluginLoader) iterator.next();
				if (loader != null) {
					loader.invokeOnCommand(context, intent);
				}
			}
		}
	}
}
