package com.dalsavia.games.client.model;

import java.util.List;

/**
 * Answer to a send: the recipients (phone numbers, or player ids for a push) it reached and those it
 * did not.
 */
public class MessagingOperationResultSummary {
  /**
   * For a push these lists hold player ids, not phone numbers, despite their names.
   */
  private List<String> successfulMsisdns = null;
  private List<String> unsuccessfulMsisdns = null;

  public List<String> getSuccessfulMsisdns() {
    return successfulMsisdns;
  }
  public void setSuccessfulMsisdns(List<String> successfulMsisdns) {
    this.successfulMsisdns = successfulMsisdns;
  }

  public List<String> getUnsuccessfulMsisdns() {
    return unsuccessfulMsisdns;
  }
  public void setUnsuccessfulMsisdns(List<String> unsuccessfulMsisdns) {
    this.unsuccessfulMsisdns = unsuccessfulMsisdns;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MessagingOperationResultSummary {\n");
    sb.append("  successfulMsisdns: ").append(successfulMsisdns).append("\n");
    sb.append("  unsuccessfulMsisdns: ").append(unsuccessfulMsisdns).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
