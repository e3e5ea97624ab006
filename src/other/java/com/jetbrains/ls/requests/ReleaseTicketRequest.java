/*
 * Carries a ticket id next to the superclass fields, under the action name releaseTicket.action.
 * Its constructor takes productCode before ticketId, the reverse of the prolong request, so
 * callers must pass arguments in this order.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.ls.responses.ReleaseTicketResponse;

public class ReleaseTicketRequest extends AbstractRequest<ReleaseTicketResponse> {
	public static final String ACTION_NAME = "releaseTicket.action";

	public ReleaseTicketRequest() {
	}

	public ReleaseTicketRequest(long salt, String productCode, String ticketId, String machineId, String hostName, String userName) {
		super(salt, productCode, machineId, hostName, userName);
		this.ticketId = ticketId;
	}

	private String ticketId;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}
}
