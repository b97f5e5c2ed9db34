/*
 * Holds two boolean flags, check and receive, each read and written through a plain getter and
 * setter with no other logic.
 */
package com.veldavio.campus.android.module.me.model.entity;

public class HasNewInform {

	private boolean check;
	
	private boolean receive;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isReceive() {
		return receive;
	}

	public void setReceive(boolean receive) {
		this.receive = receive;
	}
	
}
