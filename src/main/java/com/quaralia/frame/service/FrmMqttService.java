package com.quaralia.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaralia.mobileim.action.IMMessageHandler;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.MqttConnection;

/**
 * Keeps the IM's MQTT connection: connects to the broker of the settings as the signed-in user,
 * subscribes the client topic and hands what happens to {@link IMMessageHandler}.
 */
public class FrmMqttService extends Service {

	/** The topic the server publishes to the clients on. */
	public static final String CLIENT_TOPIC = "EpointMsgClientTopic";

	/**
	 * volatile for the unlocked reads in getConnection and isConnected. All writes go through
	 * LOCK.
	 */
	private static volatile MqttConnection connection;
	private static final Object LOCK = new Object();

	public static void startService(Context context) {
		context.startService(new Intent(context, FrmMqttService.class));
	}

	/** Stops the service and closes the connection. */
	public static void stop(Context context) {
		if (context != null) {
			context.stopService(new Intent(context, FrmMqttService.class));
		}
		// The connection is closed even when context is null.
		closeConnection();
	}

	/** The current connection, or null when there is none. */
	public static MqttConnection getConnection() {
		return connection;
	}

	public static boolean isConnected() {
		MqttConnection conn = connection;
		return conn != null && conn.isConnected();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Connecting blocks on the network, so it must stay off the main thread that calls
		// onStartCommand.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, "FrmMqttService-connect").start();
		// The system restarts the service after killing it, and the connect runs again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeConnection();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Connects as the signed-in user unless a connection is already up. */
	private static void connect() {
		String userId = IMUserHelper.getCurrentSequenceId();
		String broker = MOABaseInfo.getMqttServerUrl();
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(broker)) {
			return;
		}
		MqttConnection conn;
		synchronized (LOCK) {
			// A live connection is kept. A dead one is closed and replaced.
			if (connection != null) {
				if (connection.isConnected()) {
					return;
				}
				closeQuietly(connection);
				connection = null;
			}
			try {
				// A fresh hex time suffix gives every connection its own client id. Under MQTT, a
				// broker drops the older client when two share an id.
				conn = new MqttConnection(broker, "moa_" + userId + "_" + Long.toHexString(System.nanoTime()), userId,
						new Handler(), CLIENT_TOPIC);
			} catch (Exception e) {
				IMMessageHandler.onSyncError(e);
				return;
			}
			// Stored before connecting, so stop can close a connection that is still being made.
			connection = conn;
		}
		try {
			// Outside the lock, so a slow broker does not block closeConnection.
			conn.connect();
		} catch (Exception e) {
			IMMessageHandler.onSyncError(e);
		}
	}

	/** Closes the connection off the caller's thread (a Paho callback may be calling). */
	private static void closeConnection() {
		final MqttConnection conn;
		synchronized (LOCK) {
			conn = connection;
			connection = null;
		}
		if (conn != null) {
			// The caller may be a Paho callback thread, and disconnecting from it could block, so
			// the disconnect runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					closeQuietly(conn);
				}
			}, "FrmMqttService-close").start();
		}
	}

	private static void closeQuietly(MqttConnection conn) {
		try {
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hands the connection's events to the IM message handler. */
	private static class Handler implements MqttConnection.Listener {
		@Override
		public void onConnected() {
			IMMessageHandler.startSession();
		}

		@Override
		public void onConnectionLost(Throwable cause) {
			IMMessageHandler.onSyncError(cause);
		}

		@Override
		public void onMessage(String topic, String text) {
			IMMessageHandler.getInstance().handleClientTopic(topic, text);
		}

		@Override
		public void onPublished(String topic, String text) {
			IMMessageHandler.dispatchTopicMessage(topic, text);
		}

		@Override
		public void onPublishFailed(String topic, String text, Throwable cause) {
			IMMessageHandler.handleServerAck(topic, text);
		}
	}
}
