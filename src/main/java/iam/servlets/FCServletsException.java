/*
 * Checked exception with an optional message and no further state.
 */
package iam.servlets;

public class FCServletsException extends Exception {
    public FCServletsException() {
    }
    public FCServletsException(String msg){
        super(msg);
    }
}
