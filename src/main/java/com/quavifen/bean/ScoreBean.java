/*
 * One points log row; every field, the flag included, is a string.
 */
package com.quavifen.bean;

public class ScoreBean {
	public String score;
	public String integral;
	public String source;
	public String time;
	public String note;		//备注信息
	public String flag;
}
