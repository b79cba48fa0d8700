/*
 * Checked exception carrying an optional message and no other state.
 */
package iam.servlets;

public class CrossSessionException extends Exception {
    public CrossSessionException() {
    }
    public CrossSessionException(String msg){
        super(msg);
    }
}
