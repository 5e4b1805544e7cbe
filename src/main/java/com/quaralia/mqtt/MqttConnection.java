package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * One MQTT connection (Paho) that subscribes its topics on every (re)connect and reports what
 * happens to a {@link Listener}. Texts are UTF-8, sent and subscribed with QoS 1.
 */
public class MqttConnection {

	/** What the connection reports; called on Paho's threads. */
	public interface Listener {
		/** Connected and subscribed (also after an automatic reconnect). */
		void onConnected();

		/** The connection is lost, or could not be made. */
		void onConnectionLost(Throwable cause);

		/** A message arrived on a subscribed topic. */
		void onMessage(String topic, String text);

		/** The broker confirmed a publish. */
		void onPublished(String topic, String text);

		/** A publish could not be made or was not confirmed. */
		void onPublishFailed(String topic, String text, Throwable cause);
	}

	public static final int QOS = 1;
	private static final long CONNECT_TIMEOUT_MS = 15000;

	private final MqttAsyncClient client;
	private final MqttConnectOptions options;
	private final String[] topics;
	private final Listener listener;

	/**
	 * @param serverUri the broker, e.g. tcp://127.0.0.1:1883
	 * @param userName  sent as the MQTT user name (may be null)
	 * @param topics    subscribed on every connect
	 */
	public MqttConnection(String serverUri, String clientId, String userName, Listener listener, String... topics)
			throws MqttException {
		this.listener = listener;
		this.topics = topics;
		// In-flight QoS 1 messages live only in memory and are lost if the process dies.
		this.client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
		this.options = new MqttConnectOptions();
		// With a clean session the broker forgets the subscriptions on every disconnect, so
		// connectComplete has to subscribe again each time.
		options.setCleanSession(true);
		// After connectionLost, Paho keeps retrying, and each success calls connectComplete again.
		options.setAutomaticReconnect(true);
		// Paho's timeout is in seconds, so 10 s stays below the 15000 ms wait in connect.
		options.setConnectionTimeout(10);
		options.setKeepAliveInterval(30);
		// A null or empty user name is left out and not sent as an empty user.
		if (userName != null && userName.length() > 0) {
			options.setUserName(userName);
		}
		client.setCallback(new MqttCallbackExtended() {
			@Override
			public void connectComplete(boolean reconnect, String serverURI) {
				subscribe();
			}

			@Override
			public void connectionLost(Throwable cause) {
				// Paho goes on to reconnect on its own, so a later onConnected may follow.
				MqttConnection.this.listener.onConnectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				MqttConnection.this.listener.onMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				// reported per publish through its action listener
			}
		});
	}

	/** Connects and waits for the broker's answer; the subscription and onConnected follow. */
	public void connect() throws MqttException {
		// Throws if the broker does not answer within 15 s. onConnected arrives later on a Paho
		// thread, once the subscription succeeds.
		client.connect(options).waitForCompletion(CONNECT_TIMEOUT_MS);
	}

	private void subscribe() {
		// With no topics the connection counts as ready at once.
		if (topics == null || topics.length == 0) {
			listener.onConnected();
			return;
		}
		int[] qos = new int[topics.length];
		for (int i = 0; i < qos.length; i++) {
			qos[i] = QOS;
		}
		try {
			client.subscribe(topics, qos, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					listener.onConnected();
				}

				@Override
				public void onFailure(IMqttToken token, Throwable cause) {
					// A failed subscription is reported as lost, even though the socket may still
					// be open.
					listener.onConnectionLost(cause);
				}
			});
		} catch (MqttException e) {
			listener.onConnectionLost(e);
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void publish(ServerTopicMessage message) {
		publish(message.getTopic(), message.getText());
	}

	/** Publishes a text; the outcome goes to the listener (onPublished / onPublishFailed). */
	public void publish(final String topic, final String text) {
		// text must not be null, because getBytes would throw before the listener hears of it.
		MqttMessage message = new MqttMessage(text.getBytes(StandardCharsets.UTF_8));
		message.setQos(QOS);
		try {
			client.publish(topic, message, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					listener.onPublished(topic, text);
				}

				@Override
				public void onFailure(IMqttToken token, Throwable cause) {
					listener.onPublishFailed(topic, text, cause);
				}
			});
		} catch (MqttException e) {
			listener.onPublishFailed(topic, text, e);
		}
	}

	/** Disconnects and frees the client; blocks briefly, so not from a listener call. */
	public void disconnect() {
		try {
			if (client.isConnected()) {
				// Waits up to 15 s for the broker.
				client.disconnect().waitForCompletion(CONNECT_TIMEOUT_MS);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		try {
			client.close();
		} catch (MqttException e) {
			// If close fails, the client is forced to disconnect at once and close is tried again.
			try {
				client.disconnectForcibly(0, 0);
				client.close();
			} catch (MqttException ignored) {
				// already gone
			}
		}
	}
}
