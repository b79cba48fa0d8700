/*
 * Checked exception for an invalid email address, with an optional message.
 */
package iam.notificaciones.email;

public class InvalidEmailException extends Exception {

    public InvalidEmailException(){

    }

    public InvalidEmailException(String msg){
        super(msg);
    }
}
