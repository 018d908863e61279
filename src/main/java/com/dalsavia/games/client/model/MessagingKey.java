/*
 * Every field starts null and has a plain getter and setter, and the whole object is posted as the
 * body. A caller therefore sets only the fields its kind of message uses, and MessagingApi's
 * notification call sends it. toString lists all eleven fields, one per line.
 */
package com.dalsavia.games.client.model;

import java.util.List;
import java.util.Map;

/**
 * A message to send, as a JSON body: a push notification to players (bsbKey, message, projectId) or
 * a promo text to phone numbers (the other fields).
 */
public class MessagingKey {
  /**
   * Player ids the push goes to; MessagingOperationResultSummary reports them back in its msisdn
   * lists.
   */
  private List<String> bsbKey = null;
  /**
   * The setter stores the caller's map itself, so later changes to that map show in the message.
   */
  private Map<String, String> message = null;
  private String projectId = null;
  private String activityId = null;
  private String senderId = null;
  private String senderName = null;
  private String senderMsisdn = null;
  private String gameId = null;
  private String toGame = null;
  private String textmessage = null;
  /**
   * Phone numbers for a promo text; like bsbKey, the list given to the setter is kept by
   * reference.
   */
  private List<String> msisdns = null;

  public List<String> getBsbKey() {
    return bsbKey;
  }
  public void setBsbKey(List<String> bsbKey) {
    this.bsbKey = bsbKey;
  }

  public Map<String, String> getMessage() {
    return message;
  }
  public void setMessage(Map<String, String> message) {
    this.message = message;
  }

  public String getProjectId() {
    return projectId;
  }
  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getActivityId() {
    return activityId;
  }
  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public String getSenderId() {
    return senderId;
  }
  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  public String getSenderName() {
    return senderName;
  }
  public void setSenderName(String senderName) {
    this.senderName = senderName;
  }

  public String getSenderMsisdn() {
    return senderMsisdn;
  }
  public void setSenderMsisdn(String senderMsisdn) {
    this.senderMsisdn = senderMsisdn;
  }

  public String getGameId() {
    return gameId;
  }
  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public String getToGame() {
    return toGame;
  }
  public void setToGame(String toGame) {
    this.toGame = toGame;
  }

  public String getTextmessage() {
    return textmessage;
  }
  public void setTextmessage(String textmessage) {
    this.textmessage = textmessage;
  }

  public List<String> getMsisdns() {
    return msisdns;
  }
  public void setMsisdns(List<String> msisdns) {
    this.msisdns = msisdns;
  }

  @Override
  public String toString()  {
    // Each field goes on its own line, null fields print as "null", and lists and maps use their
    // own toString.
    StringBuilder sb = new StringBuilder();
    sb.append("class MessagingKey {\n");
    sb.append("  bsbKey: ").append(bsbKey).append("\n");
    sb.append("  message: ").append(message).append("\n");
    sb.append("  projectId: ").append(projectId).append("\n");
    sb.append("  activityId: ").append(activityId).append("\n");
    sb.append("  senderId: ").append(senderId).append("\n");
    sb.append("  senderName: ").append(senderName).append("\n");
    sb.append("  senderMsisdn: ").append(senderMsisdn).append("\n");
    sb.append("  gameId: ").append(gameId).append("\n");
    sb.append("  toGame: ").append(toGame).append("\n");
    sb.append("  textmessage: ").append(textmessage).append("\n");
    sb.append("  msisdns: ").append(msisdns).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
