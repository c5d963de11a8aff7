/*
 * Plain holder for one server entry: address, port, uuid and istcp.
 */
package com.zenbelio.bean;

public class ServerInfo_S{
	public int istcp;
	public String serverip;
	public long uuid;
	public int port;
}
