/*
 * Response holding a group of obtained tickets. The error factory builds a ticket-less reply that
 * echoes the request's salt.
 */
package com.jetbrains.ls.responses;

import com.jetbrains.ls.requests.ObtainPermanentTicketGroupRequest;

@SuppressWarnings({"unused"})
public class ObtainPermanentTicketGroupResponse extends AbstractResponse {

  // Shared empty array returned in place of null, so callers can loop without a null check.
  private static final ObtainedTicket[] EMPTY_TICKETS_ARRAY = {};

  private ObtainedTicket[] tickets;

  public ObtainPermanentTicketGroupResponse() {
    super();
  }

  public ObtainPermanentTicketGroupResponse(ResponseCode responseCode, String message, long salt, ObtainedTicket[] tickets) {
    super(responseCode, message, salt);
    this.tickets = tickets;
  }

  // A null field gives the empty array. Otherwise the stored array itself is returned, not a copy.
  public ObtainedTicket[] getTickets() {
    return this.tickets == null ? EMPTY_TICKETS_ARRAY : this.tickets;
  }

  public void setTickets(ObtainedTicket[] tickets) {
    this.tickets = tickets;
  }

  // Sets the code to ERROR, copies the request salt and sets the message. tickets stays null, so
  // getTickets returns the empty array.
  public static ObtainPermanentTicketGroupResponse error(String message, ObtainPermanentTicketGroupRequest request) {
    ObtainPermanentTicketGroupResponse response = new ObtainPermanentTicketGroupResponse();
    response.setResponseCode(ResponseCode.ERROR);
    response.setSalt(request.getSalt());
    response.setMessage(message);
    return response;
  }
}
