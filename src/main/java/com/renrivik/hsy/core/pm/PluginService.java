/*
 * Messenger endpoint through which client processes register reply channels and send messages to
 * plugins. A message with what 0 registers msg.replyTo under the action of the Intent in msg.obj
 * and may switch the SDK environment. Every other message is packed into the command-intent shape
 * CommandDispatchThread checks for, carrying all registered channels, and handed to
 * HsyCore.onCommand.
 */
package com.renrivik.hsy.core.pm;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.renrivik.hsy.core.HsyCore;
import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.mpkrunner.ApkRunner;
import com.renrivik.mpkrunner.MessengerProvider;

import java.io.Serializable;
import java.util.ArrayList;

public class PluginService implements Handler.Callback, MessengerProvider {

	public static final String KEY_MSG_TYPE = "hsy.plugin.msg";
	public static final String KEY_MSG_DATA_CNT = "hsy.plugin.msg.intent";
	public static final String KEY_MSG_DATA_PKG = "hsy.plugin.msg.pkg";
	public static final String KEY_MESSENGERS = "messengers";
	public static final String KEY_MESSAGE = "message";
	public static final String MSG_TYPE_PLG_ONCOMMAND = "hsy.plugin.msg.onCommand";

	/**
	 * One Messenger serves every caller and is returned whatever the intent; its handler is this
	 * object.
	 */
	private Messenger messenger = new Messenger(new Handler(this));

	/**
	 * Pairs a client's channel code, the registration intent's action, with its reply Messenger.
	 */
	public static class PluginMessenger implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 通道标志 */
		public String code;
		/** 消息通道 */
		public Messenger messenger;
	}

	/**
	 * Registration only appends, so the same code can appear more than once; nothing here removes
	 * entries.
	 */
	private ArrayList clientMessengers = new ArrayList();

	@Override
	public Messenger getMessenger(Intent intent) {
		return messenger;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				// Without replyTo there is nothing to register and the message is dropped; a bad
				// cast or extra is only logged.
				if (msg.replyTo != null) {
					PluginMessenger pluginMessenger = new PluginMessenger();
					Intent intent = (Intent) msg.obj;
					pluginMessenger.code = intent.getAction();
					pluginMessenger.messenger = msg.replyTo;

					AppContext appContext = (AppContext) intent
							.getSerializableExtra("appContext");
					// A serialized AppContext in the registration intent replaces the SDK
					// environment.
					if (appContext != null) {
						SdkManager.getInstance().setEnvironment(
								ApkRunner.getApplicationContext(), appContext);
					}

					clientMessengers.add(pluginMessenger);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			Intent commandIntent = new Intent();
			commandIntent.putExtra(KEY_MSG_TYPE, MSG_TYPE_PLG_ONCOMMAND);
			commandIntent.putExtra(KEY_MSG_DATA_PKG, ApkRunner
					.getApplicationContext().getPackageName());
			Intent dataIntent = new Intent();
			dataIntent.putExtra(KEY_MESSENGERS, clientMessengers);
			// Message.obtain(msg) copies the message, because the looper recycles the original
			// once handleMessage returns while the copy travels on to another thread.
			dataIntent.putExtra(KEY_MESSAGE, Message.obtain(msg));
			commandIntent.putExtra(KEY_MSG_DATA_CNT, dataIntent);
			HsyCore.getInstance().onCommand(ApkRunner.getApplicationContext(),
					commandIntent);
			break;
		}
		return false;
	}
}
