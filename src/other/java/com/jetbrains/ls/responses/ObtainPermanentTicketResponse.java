/*
 * Floating-license response with a ticket id and a tab-separated string of key=value properties.
 * parseTicketProperties turns that string into a map. The error factory builds a reply that echoes
 * the request's salt.
 */
package com.jetbrains.ls.responses;

import com.jetbrains.ls.requests.ObtainPermanentTicketRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ObtainPermanentTicketResponse extends AbstractFloatingResponse {

  private String ticketId;
  private String ticketProperties;


  public ObtainPermanentTicketResponse() {
    super();
  }

  public ObtainPermanentTicketResponse(String ticketId, ResponseCode responseCode, String ticketProperties, String message, long salt) {
    super(responseCode, message, salt);
    this.ticketId = ticketId;
    this.ticketProperties = ticketProperties;
  }

  public String getTicketId() {
    return ticketId;
  }

  public void setTicketId(String ticketId) {
    this.ticketId = ticketId;
  }

  public String getTicketProperties() {
    return ticketProperties;
  }

  // Splits on tabs and skips empty tokens. For example, "a=1\tb=x=y" gives a→1 and b→x=y, because
  // only the first '=' separates key from value. A repeated key keeps its last value. A null
  // ticketProperties makes the StringTokenizer throw.
  public Map<String, String> parseTicketProperties() {
    Map<String, String> props = new HashMap<String, String>();
    StringTokenizer st = new StringTokenizer(ticketProperties, "\t", false);
    while (st.hasMoreTokens()) {
      String prop = st.nextToken();
      // A token without '=' gives indexOf -1, so substring(0, -1) throws
      // StringIndexOutOfBoundsException.
      String key = prop.substring(0, prop.indexOf("="));
      String value = prop.substring(prop.indexOf("=") + 1);
      props.put(key, value);
    }
    return props;
  }


  public void setTicketProperties(String ticketProperties) {
    this.ticketProperties = ticketProperties;
  }

  // Only code, salt and message are set. ticketId and ticketProperties stay null, so parsing this
  // response would throw.
  public static ObtainPermanentTicketResponse error(String message, ObtainPermanentTicketRequest request) {
    ObtainPermanentTicketResponse response = new ObtainPermanentTicketResponse();
    response.setResponseCode(ResponseCode.ERROR);
    response.setSalt(request.getSalt());
    response.setMessage(message);
    return response;
  }
}
