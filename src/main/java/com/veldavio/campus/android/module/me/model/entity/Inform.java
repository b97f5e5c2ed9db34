/*
 * Serializable data holder for one notice record. It keeps flags for read state and for whether a
 * reply is asked, string fields for the notice text, receivers, reply, pictures and two times, the
 * sending User, and two lists of User. Its getters and setters only read and write fields, with
 * nothing validated or derived.
 */
package com.veldavio.campus.android.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.campus.android.base.entity.User;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson skips JSON properties that have no matching field here instead of failing, so extra
 * fields in a response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Inform implements Serializable{

	private boolean readStatus;
	
	private boolean askReply;

	private String checkStatus;
	
	private String notice;

	/**
	 * A primitive int, so an absent value reads as 0 rather than null.
	 */
	private int noticeId;

	private String receivers;

	private String reply;
	
	private String pictures;

	/**
	 * Both times are kept as raw strings; nothing in this class parses or checks their format.
	 */
	private String releaseTime;

	private String sendTime;

	private User sendBy;

	/**
	 * The setters keep the given list reference and the getters return that same reference, so
	 * callers share one list; each stays null until set.
	 */
	private List<User> checkBy;
	
	private List<User> sendTo;

	public boolean isAskReply() {
		return askReply;
	}

	public void setAskReply(boolean askReply) {
		this.askReply = askReply;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public User getSendBy() {
		return sendBy;
	}

	public void setSendBy(User sendBy) {
		this.sendBy = sendBy;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public List<User> getCheckBy() {
		return checkBy;
	}

	public void setCheckBy(List<User> checkBy) {
		this.checkBy = checkBy;
	}

	public List<User> getSendTo() {
		return sendTo;
	}

	public void setSendTo(List<User> sendTo) {
		this.sendTo = sendTo;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

}
