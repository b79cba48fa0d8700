/*
 * Records the SOAP XML of a JAX-WS client call. Each outbound message is serialized and stored as
 * a "PETICION XML" log row, and each inbound one as a "RESPUESTA XML" row. Both go through the
 * attached WebServiceProcess, whose insertarLog stamps the row with the current request id. One
 * log entity is reused for every row, and the last request and response text stay in fields that
 * callers can read after the call. setWsp and setWsplde must both be called before the handler
 * runs, because handleMessage uses them without checks. Faults only replace the response text and
 * may be printed; no row is stored for them.
 */
package iam.webservice.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Manejador SOAP que captura las peticiones y respuestas XML de la llamada a
 * un WebService y las registra en el log del proceso.
 */
public class WebServiceLogHandler implements SOAPHandler<SOAPMessageContext> {

    /**
     * Receives every log row; insertarLog sets the entity id to null and idTablaFolios to the
     * current idSolicitud before inserting.
     */
    private WebServiceProcess wsp;
    /**
     * The same entity is changed for the request and then for the response. insertarLog clears its
     * id each time, so each call inserts a new row instead of updating the previous one.
     */
    private WebServiceProcessLogDriverEntity wsplde;
    /**
     * When true, messages are also echoed to standard output, or to standard error for faults;
     * database logging happens either way.
     */
    private boolean isDebug = false;
    /**
     * These two fields hold the last serialized outbound and inbound XML and are replaced on each
     * message, so after a complete call they hold that call's request and response.
     */
    private String messageRequest = null;
    private String messageResponse = null;

    @Override
    public Set<QName> getHeaders() {
        return null;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {

        ByteArrayOutputStream salida = new ByteArrayOutputStream();

        SOAPMessage message = context.getMessage();

        try {
            message.writeTo(salida);
        } catch (SOAPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If writeTo failed, only the stack trace is printed, and whatever bytes reached the
        // buffer, possibly none, still become the response text; toString decodes them with the
        // platform default charset.
        messageResponse = salida.toString();

        if (isDebug) {
            System.err.println("handleFault:   " + messageResponse);
        }

        // Returning true lets fault processing continue through the rest of the handler chain.
        return true;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();

        SOAPMessage message = context.getMessage();

        // JAX-WS sets this property to true for the message leaving the client (the request) and
        // false for the one arriving (the response).
        boolean isOutboundMessage = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

        if (isOutboundMessage) {
            if (isDebug) {
                System.out.println("OUTBOUND MESSAGE\n");
                try {
                    message.writeTo(System.out);
                } catch (SOAPException ex) {
                    Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            try {
                // The message is serialized a second time because the debug copy above went to
                // System.out and left nothing in the buffer.
                message.writeTo(salida);
            } catch (SOAPException ex) {
                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

            messageRequest = salida.toString();

            if (isDebug) {
                System.out.println("XML: " + messageRequest);
            }
            // The operation label is what tells request rows apart from response rows once both
            // are stored.
            wsplde.setOperacion("PETICION XML");
            wsplde.setDescripcion(messageRequest);

            try {
                // A WebServiceProcessException from the insert is only logged, so a failed log
                // write does not interrupt the SOAP exchange.
                wsp.insertarLog(wsplde);
            } catch (WebServiceProcessException ex) {
                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            if (isDebug) {
                System.out.println("INBOUND MESSAGE\n");
                try {
                    message.writeTo(System.out);
                } catch (SOAPException ex) {
                    Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            try {
                message.writeTo(salida);

            } catch (SOAPException ex) {

                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

            messageResponse = salida.toString();
            if (isDebug) {
                System.out.println("XML: " + messageResponse);
            }
            wsplde.setOperacion("RESPUESTA XML");
            wsplde.setDescripcion(messageResponse);

            try {
                wsp.insertarLog(wsplde);
            } catch (WebServiceProcessException ex) {
                Logger.getLogger(WebServiceLogHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Returning true passes the message on to the remaining handlers.
        return true;
    }

    public String getMessageRequest() {
        return messageRequest;
    }

    public void setMessageRequest(String messageRequest) {
        this.messageRequest = messageRequest;
    }

    public String getMessageResponse() {
        return messageResponse;
    }

    public void setMessageResponse(String messageResponse) {
        this.messageResponse = messageResponse;
    }

    public boolean isIsDebug() {
        return isDebug;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public WebServiceProcess getWsp() {
        return wsp;
    }

    public void setWsp(WebServiceProcess wsp) {
        this.wsp = wsp;
    }

    public WebServiceProcessLogDriverEntity getWsplde() {
        return wsplde;
    }

    public void setWsplde(WebServiceProcessLogDriverEntity wsplde) {
        this.wsplde = wsplde;
    }
}
