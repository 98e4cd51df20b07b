/*
 * Mutable record of one queued outgoing socket message: its payload and code, plus its send, retry
 * and response bookkeeping.
 */
package app.chat.socket;

import org.json.JSONObject;

public final class PendingMessage {
	public int retries;
	public long id;
	public int code;
	public JSONObject payload;
	public long createdAt;
	public long sentAt;
	public boolean responded;
	public boolean discarded;
}
