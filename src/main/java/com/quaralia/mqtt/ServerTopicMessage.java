package com.quaralia.mqtt;

/**
 * A text to publish on an MQTT topic.
 */
public class ServerTopicMessage {
	/**
	 * Immutable. MqttConnection.publish needs text to be non-null.
	 */
	private final String topic;
	private final String text;

	public ServerTopicMessage(String topic, String text) {
		this.topic = topic;
		this.text = text;
	}

	public String getTopic() {
		return topic;
	}

	public String getText() {
		return text;
	}
}
