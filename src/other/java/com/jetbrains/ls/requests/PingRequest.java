/*
 * Request with no fields of its own; it only supplies the action name "ping.action" to the
 * superclass contract.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.ls.responses.PingResponse;

public class PingRequest extends AbstractRequest<PingResponse> {
	public static final String ACTION_NAME = "ping.action";

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}
}
