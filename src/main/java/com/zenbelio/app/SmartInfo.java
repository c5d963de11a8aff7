/*
 * Lazily created process-wide holder for one flag, reached through getInstance.
 */
package com.zenbelio.app;

public class SmartInfo {

	public boolean recvconfigflag = false;
	
	
	private static SmartInfo _instance;
	public  static SmartInfo getInstance(){
		if (null == _instance) {
			_instance = new SmartInfo();
		}
		return _instance;
	}
}
