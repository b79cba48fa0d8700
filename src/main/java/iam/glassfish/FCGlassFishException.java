/*
 * Checked exception for JNDI lookup failures, with an optional message.
 */
package iam.glassfish;

public class FCGlassFishException extends Exception
{
    public FCGlassFishException()
    {
    }
    public FCGlassFishException(String msg)
    {
        super(msg);
    }
}
