/*
 * Checked exception, built with no message or with a message string.
 */
package iam.basedatos;

public class FCBaseDatosException extends Exception{
	/**
	 * Leaves the detail message null.
	 */
	public FCBaseDatosException() {
		
	}
	public FCBaseDatosException(String msg) {
		super(msg);
	}
}
