/*
 * One delivery mode with fee, name, remark and type strings, Serializable with a fixed version id.
 */
package com.quavifen.bean;

import java.io.Serializable;

public class SendModeBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String fee;
	public String SendName;
	public String Remark;
	public String SendType;

}
