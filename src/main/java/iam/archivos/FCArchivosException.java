/*
 * Checked exception that LocalFileManager's instance methods throw, with or without a message.
 */
package iam.archivos;

public class FCArchivosException extends Exception{

    public FCArchivosException(){
        
    }
    
    public FCArchivosException(String msg){
        super(msg);
    }
    
}
