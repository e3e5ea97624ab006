/*
 * Carries a ticket id next to the product code, machine id, host name and user name given to the
 * superclass, under the action name prolongTicket.action. An instance built with the no-argument
 * constructor keeps ticketId null until setTicketId is called.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.ls.responses.ProlongTicketResponse;

public class ProlongTicketRequest extends AbstractRequest<ProlongTicketResponse> {
	public static final String ACTION_NAME = "prolongTicket.action";

	public ProlongTicketRequest() {
	}

	public ProlongTicketRequest(long salt, String ticketId, String productCode, String machineId, String hostName, String userName) {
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
