/*
 * Checked exception that connect throws when no network is available.
 */
package smc.ng.data.downloader.http;

public class NetWorkInvalidException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public NetWorkInvalidException(){
		super();
	}

}
