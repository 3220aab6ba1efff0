package com.zalvelio.sportwatch.ble.action.entity;

/**
 * The thermometer's id, as read by ReadIdAction ("GORID" followed by four characters).
 */
public class RidHolder {
	private boolean success;
	private String rid;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	@Override
	public String toString() {
		return "RidHolder{success=" + success + ", rid=" + rid + "}";
	}
}
