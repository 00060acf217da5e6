package im.crisp.client.internal.content;

/**
 * The content of a message; its class tells the message type (see Message.MessageType).
 */
public abstract class MessageContent {
}
