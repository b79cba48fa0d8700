/*
 * Reads and flags messages in the INBOX of an IMAP account whose address, password, server and
 * port are fixed at construction. Every public method opens its own connection with
 * openInboxConnection, works on the folder held in the inbox and store fields, and closes it in a
 * finally block with closeInboxConnection, so one instance should serve one call at a time. The
 * listing methods open the folder read-only and turn each message into an EmailMessage whose text
 * comes from getContentMessage. flagViewedEmail opens the folder read-write to change the seen
 * flag of one message, chosen by its number. Messaging failures reach callers as EmailException.
 */
package iam.notificaciones.email;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Clase para manejar correos electrónicos del tipo {@code IMAP}, mediante la cuál es posible obtener el listado de correos leídos y no leídos de un servidor, leer el contenido de un email y marcar un correo como leído ó no leído.
 * 
 */
public class MailGetterImap 
{
        
        /**
         * The address, password, host and port are used as given by openInboxConnection, with no
         * checks.
         */
        String adress=null;
        String password=null;
    	String server=null;
	int port;
	/**
	 * Protocol name given to Session.getStore.
	 */
	String provider="imap";
        /**
         * Set by openInboxConnection and used until closeInboxConnection; each call replaces both
         * references.
         */
        Folder inbox = null;
        Store store = null;
	/**
	 * Only stores the values; no connection is made until a method is called.
	 */
	public MailGetterImap( String adress, String password, String server, int portImap )
	{
		this.server=server;
		this.adress=adress;
		this.port=portImap;
                this.password=password;
                
        }
	
        /**
         * Connects the store and opens INBOX, read-write only when flags will be changed.
         * Session.getDefaultInstance returns the JVM-wide default session, so the empty properties
         * here take effect only if no other code created that session first.
         */
        private void openInboxConnection(boolean markAsViewed) throws EmailException
        {
                    try
                    {
                        Properties props = new Properties();
                        Session session = Session.getDefaultInstance(props, null);
                        store = session.getStore(provider);            
                        store.connect(server, port, adress, password);
                        inbox = store.getFolder("INBOX");
                        // A read-only open is the IMAP EXAMINE command, so fetching message bodies
                        // while listing does not set the seen flag; only flagViewedEmail changes
                        // it.
                        inbox.open(markAsViewed ? Folder.READ_WRITE : Folder.READ_ONLY);
                    }
                    catch (NoSuchProviderException ex)
                    {
                            // Both failures are printed with their detail, while the thrown
                            // EmailException carries only the server name.
                            System.out.println("Error al inicializar el protocolo IMAP con el servidor "+server+". "+ex);
                            throw new  EmailException ("Error al inicializar el protocolo IMAP con el servidor "+server);
                    }
                    catch (MessagingException ex)
                    {
                            System.out.println("Error al inicializar el protocolo IMAP con el servidor "+server+". "+ex);
                            throw new  EmailException ("Error al inicializar el protocolo IMAP con el servidor "+server);
                    }

        }
        
        private void closeInboxConnection() throws EmailException
        {
            try
            {
                // Must follow a successful openInboxConnection, since it uses the inbox and store
                // set there; close(false) closes the folder without expunging messages marked as
                // deleted.
                inbox.close(false);
                store.close();
            }
            catch (MessagingException ex)
            {
                System.out.println("Error al finalizar la conexion IMAP con el servidor "+server+". "+ex);
                throw new  EmailException ("Error al finalizar la conexion IMAP con el servidor "+server);
            }
        }
        
	
	/**
        Método que obtiene la lista de correos electrónicos disponibles. Es posible obtener todos los correos ó especificar una cantidad máxima.
	@param lastEmails Número máximo de correos a obtener
        @param onlyUnreaded Verdadero si se desea obtener únicamente correos NO leídos, falso si se desean obtener todos los correos.
	@return ArrayList<EmailMessage> Lista de objetos EmailMessage con el listado de correos obtenidos.
	@throws EmailException 
	*/
        public ArrayList<EmailMessage> getEmailList(int lastEmails, boolean onlyUnreaded) throws EmailException
        {
            ArrayList<EmailMessage> array = new ArrayList<EmailMessage>();
            try
            {
                openInboxConnection(false);
                if ( inbox == null ) throw new EmailException("Error al obtener el listado de emails. Inicialice la conexion con el servidor antes de obtener el listado.");
                try {
                        Message msg = null;
                        // Counts every message in the folder, read or not, before any filtering.
                        int totalCorreos=inbox.getMessageCount();
                        // A negative lastEmails, as passed by getEmailList(boolean), means no
                        // limit; 0 returns an empty list.
                        if ( lastEmails < 0 ) lastEmails=totalCorreos;
                        int agregados=0;
                        // Example: with 10 messages, lastEmails 3 and onlyUnreaded true, if
                        // messages 10 and 9 are read and 8, 7 and 6 are not, the loop checks 10
                        // down to 6 and returns 8, 7 and 6; it also stops when the count reaches
                        // 0, so fewer may be returned.
                        while ( agregados <  lastEmails && totalCorreos >= 1 )
                        {
                                //obtenemos los correos en orden inverso mediante el contador
                                msg = inbox.getMessage(totalCorreos);
                                boolean leido=msg.getFlags().contains(Flags.Flag.SEEN);
                                if ( !onlyUnreaded || !leido)
                                {
                                    String asunto=msg.getSubject();
                                    // Only the first From address is kept, in its toString form.
                                    String remitente=msg.getFrom()[0].toString();
                                    Date fecha=msg.getReceivedDate();
                                    int id=msg.getMessageNumber();
                                    // A getContentMessage failure arrives as an EmailException,
                                    // which the catch (Exception) below replaces with a generic
                                    // listing error.
                                    String contenido=getContentMessage(msg);
                                    EmailMessage emsg = new EmailMessage(remitente,asunto,id,true,fecha,contenido);
                                    array.add(emsg);
                                    agregados++;
                                }
                                totalCorreos--;
                        }
                } catch (MessagingException ex) {
                    System.out.println("Error al obtener el listado de emails. "+ex);
                    throw new EmailException("Error al obtener el listado de emails.");
                }  catch (Exception ex) {
                    System.out.println("Error al obtener el listado de emails. "+ex);
                    throw new EmailException("Error al obtener el listado de emails.");
                } finally {
                    // If closing fails, its EmailException is thrown instead of the list or of the
                    // earlier error.
                    closeInboxConnection();
                }
                return array;
            }
            catch (EmailException ex)
            {
                // Rethrows unchanged, so every failure reaches the caller as the EmailException
                // already built.
                throw ex;
            }
            
            
        }


    /**
     * Returns up to lastEmails unread messages whose subject contains subjectContains, newest sent
     * date first.
     */
    public ArrayList<EmailMessage> getEmailListBySubject(String subjectContains, int lastEmails, boolean onlyUnreaded) throws EmailException
    {
        //onlyUnreaded no se toma en cuenta; siempre se buscan correos no leídos
        openInboxConnection(false);
        ArrayList<EmailMessage> listaCorreos = new ArrayList<>();
        if ( inbox == null ) throw new EmailException("Error al obtener el listado de emails. Inicialice la conexion con el servidor antes de obtener el listado.");
        try
        {

            // SubjectTerm matches the text anywhere in the subject, ignoring case.
            SearchTerm subject = new SubjectTerm(subjectContains);
            Flags seen = new Flags(Flags.Flag.SEEN);
            // A FlagTerm with false matches messages that lack SEEN, that is, unread ones.
            FlagTerm unseenFlagTerm = new FlagTerm(seen, false);
            SearchTerm filtros = new AndTerm(subject,unseenFlagTerm);
            Message[] foundMessages = inbox.search(filtros);
            ArrayList<Message> mails=new ArrayList<>( Arrays.asList( foundMessages ) );
            // Sorting ascending by sent date puts the newest last, and the loop below reads it
            // first; when a date cannot be read, the two messages count as equal.
            Collections.sort(mails, new Comparator<Message>() {
                @Override
                public int compare(Message message1, Message message2){
                    int a;
                    try {
                        // A message with no sent date goes before the dated ones.
                        a = Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(message1.getSentDate(), message2.getSentDate());
                    } catch (MessagingException ex) { a = 0; System.out.println("Error al comparar las fechas de los correos. "+ex);}
                    return a;
                }
            });
            if ( mails.size() > 0 )
            {
                // Example: with 5 matches and lastEmails 2, i takes 4 and 3; a larger lastEmails
                // is stopped by i >= 0, and a lastEmails of 0 or less puts the start index below
                // the bound, so the list is empty.
                for ( int i = mails.size()-1 ; i >= 0 && i >= ( mails.size()-lastEmails ) ; i-- )
                {
                    Message foundMessage = mails.get(i);
                    String asunto=foundMessage.getSubject();
                    String remitente=foundMessage.getFrom()[0].toString();
                    Date fecha=foundMessage.getReceivedDate();
                    int id=foundMessage.getMessageNumber();
                    String contenido=this.getContentMessage(foundMessage);
                    EmailMessage emsg = new EmailMessage(remitente,asunto,id,true,fecha,contenido);
                    listaCorreos.add(emsg);
                }
            }
            return listaCorreos;

        } catch (MessagingException ex)
        {
            // Besides search failures, this wraps errors from reading subject, sender or dates;
            // getContentMessage errors pass through as they are.
            throw new EmailException("Error al obtener el listado de emails: "+ ex.toString() );
        }
        finally
        {
            // If closing fails, its exception replaces the returned list.
            closeInboxConnection();
        }

    }

    public ArrayList<EmailMessage> getEmailListBySender(String sender, int lastEmails, boolean onlyUnreaded) throws EmailException
    {
        //onlyUnreaded no se toma en cuenta; siempre se buscan correos no leídos
        openInboxConnection(false);
        ArrayList<EmailMessage> listaCorreos = new ArrayList<>();
        if ( inbox == null ) throw new EmailException("Error al obtener el listado de emails. Inicialice la conexion con el servidor antes de obtener el listado.");
        try
        {
            // InternetAddress throws AddressException, a MessagingException, for a malformed
            // sender, so the catch below reports it.
            Address a = new InternetAddress(sender);
            // FromTerm selects messages sent from this address; combined with the unseen term,
            // only unread ones are found.
            SearchTerm from = new FromTerm(a);
            Flags seen = new Flags(Flags.Flag.SEEN);
            FlagTerm unseenFlagTerm = new FlagTerm(seen, false);
            SearchTerm filtros = new AndTerm(from,unseenFlagTerm);
            Message[] foundMessages = inbox.search(filtros);
            ArrayList<Message> mails=new ArrayList<>( Arrays.asList( foundMessages ) );
            // Same ascending sent-date order as in getEmailListBySubject, read from the end so
            // that the newest comes first.
            Collections.sort(mails, new Comparator<Message>() {
                @Override
                public int compare(Message message1, Message message2){
                    int a;
                    try {
                        a = Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(message1.getSentDate(), message2.getSentDate());
                    } catch (MessagingException ex) { a = 0; System.out.println("Error al comparar las fechas de los correos. "+ex);}
                    return a;
                }
            });
            if ( mails.size() > 0 ) {
                // This bound does not stop at index 0; the i >= 0 test below skips negative
                // indexes. Example: 2 matches and lastEmails 5 make i run from 1 down to -3,
                // adding only indexes 1 and 0.
                for ( int i = mails.size()-1 ; i >= ( mails.size()-lastEmails ) ; i-- )
                {
                    if ( i >= 0 )
                    {
                        Message foundMessage = mails.get(i);
                        String asunto=foundMessage.getSubject();
                        String remitente=foundMessage.getFrom()[0].toString();
                        Date fecha=foundMessage.getReceivedDate();
                        int id=foundMessage.getMessageNumber();
                        String contenido=this.getContentMessage(foundMessage);
                        EmailMessage emsg = new EmailMessage(remitente,asunto,id,true,fecha,contenido);
                        listaCorreos.add(emsg);
                    }
                }
            }
            return listaCorreos;


        } catch (MessagingException ex)
        {
            throw new EmailException("Error al obtener el listado de emails: "+ ex.toString() );
        } finally
        {
            closeInboxConnection();
        }
    }
        
	/**
        Método que obtiene la lista de todos los correos electrónicos disponibles.
	@param onlyUnreaded Verdadero si se desea obtener únicamente correos NO leídos, falso si se desean obtener todos los correos.
	@return ArrayList<EmailMessage> Lista de los objetos EmailMessage con el listado de correos obtenidos.
	@throws EmailException 
	*/
        public ArrayList<EmailMessage> getEmailList(boolean onlyUnreaded) throws EmailException
        {
            // -1 removes the count limit in getEmailList, so every message, or every unread one,
            // is returned.
            return getEmailList(-1,onlyUnreaded);
        }
        
        
        /**
            Método para obtener solo el contenido de un mensaje de correo electrónico, ignorando los archivos adjuntos.
        @param message Objeto {@code Message} que contiene los datos del correo.
        @return {@code String} Cadena que contiene el texto del correo
        */
        private String getContentMessage(Message message) throws EmailException
        {
            StringBuilder sb = new StringBuilder();
            String contenido="";
            try 
            {
                // contenido is the empty string here, so this compares the content's class with
                // String; a text message whose content is a String is returned as it is.
                if ( message.getContent().getClass().equals(contenido.getClass()) )
                {
                    return  message.getContent().toString();
                }

                // Any other content is treated as a Multipart, and only its direct parts are
                // visited.
                Multipart multipart = (Multipart) message.getContent();

                for (int x = 0; x < multipart.getCount(); x++) 
                {
                    BodyPart bodyPart = multipart.getBodyPart(x);
                    String disposition = bodyPart.getDisposition();

                    // Only parts whose disposition is exactly attachment are skipped; inline parts
                    // and parts without a disposition are kept.
                    if (disposition != null && (disposition.equals("attachment"))) 
                    {
                        System.out.println("El correo tiene archivos adjuntos. Se han ignorado."); 
                    } 
                    else if (bodyPart.getContentType().contains("multipart/related;")) 
                    {

                        // A multipart/related part, matched only when its content type has
                        // parameters after the semicolon, is appended raw as writeTo produces it,
                        // headers and transfer encoding included, decoded with the platform
                        // charset.
                        OutputStream os = new ByteArrayOutputStream();
                        bodyPart.writeTo(os);
                        sb.append(os.toString());
                        os.close();
                    }
                    else 
                    {
                         //leyendo cuerpo del mensaje
                        contenido=bodyPart.getContent().toString();


                        // Other parts add their content's toString; for text parts, this is the
                        // decoded text.
                        sb.append(contenido);
                    }
                }
            } 
            catch (IOException ex) 
            {
                // IO and messaging errors are printed with their details, while the caller gets a
                // generic message.
                System.out.println("Error al obtener el contenido del correo. "+ex);
                throw new EmailException("Error al obtener el contenido del correo." );
            }
            catch (MessagingException ex) 
            {
                System.out.println("Error al obtener el contenido del correo. "+ex);
                throw new EmailException("Error al obtener el contenido del correo." );
            }
            
            // The texts of all kept parts are joined in part order with no separator.
            return sb.toString();
        }
        
        
        
        /**
            Método para marcar como "leído" o "no leído" un correo electrónico.
        @param message Objeto {@code EmailMessage} que contiene los datos del correo electrónico.
        @param asViewed Verdadero si se desea marcar como "leído". Falso si se desea marcar como "no leído".
        @throws EmailException
        */
        public void flagViewedEmail(EmailMessage message, boolean asViewed) throws EmailException
        {
           try
           {
                
                // Read-write access is needed for setFlag to change the flag on the server.
                openInboxConnection(true);
                if ( inbox == null ) throw new EmailException("Error al marcar el correo como leido/no leido. Inicialice la conexion con el servidor.");
                try {
                        // getIdEmail is the message number stored at listing time; it points at
                        // the same message only while no earlier message has been expunged from
                        // the inbox, and an out-of-range number is reported through the catch
                        // below.
                        Message msg=inbox.getMessage(message.getIdEmail()); 
                        msg.setFlag(Flags.Flag.SEEN, asViewed);
                } catch (Exception ex) {
                        System.out.println("Error al marcar el correo como leido/no leido. "+ex);
                        throw new EmailException("Error al marcar el correo como leido/no leido.");
                } finally {
                        // Closing without expunge does not undo the change, because IMAP stores
                        // the flag when setFlag runs.
                        closeInboxConnection();
                }
           }
           catch (EmailException ex)
           {
               // Rethrows unchanged, so the caller sees the EmailException built above or the one
               // from opening or closing.
               throw ex;
           }

        }

}
