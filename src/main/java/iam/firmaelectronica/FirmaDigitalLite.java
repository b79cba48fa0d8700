package iam.firmaelectronica;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * Holds one private key. FirmarBytes clears the key after signing, so each instance signs only
 * once. FirmarBytesX64 and firmarCadenaOriginal go through FirmarBytes, so they are single-use
 * too.
 */
public class FirmaDigitalLite{
	private PrivateKey privateKey;
	
	/**Genera la llave privada a partir del archivo KEY y su contraseña*/
	public FirmaDigitalLite(byte[] archivoKey, char[] password) throws Exception {
		UtileriasFirmaDigital utilerias = new UtileriasFirmaDigital();
		
		try {
			privateKey = utilerias.ObtenerLlavePrivada(archivoKey, password);
		} catch (GeneralSecurityException ex) {
			Logger.getLogger(FirmaDigitalLite.class.getName()).log(Level.SEVERE, null, ex);
			// The cause is logged, not chained, and the message points to the KEY password.
			throw new Exception("Error al crear el objeto de firma digital. Verifique la CLAVE DEL ARCHIVO KEY ");
		}
		
		//Sobreescribimos la variable password por un número random
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		// The caller's password array is overwritten with random characters only after the key is
		// loaded, because loading still reads it. Callers cannot reuse the array afterwards.
		byte[] bytes = new byte[password.length];
		random.nextBytes(bytes);
		
		for (int i = 0; i < password.length; i++) {
			password[i] = (char) bytes[i];
		}
		
		password = null;
		
	}
	
	/**Firma el HASH codificado en base 64 y regresa la firma codificada en base 64*/
	public String FirmarBytesX64(String bytesX64) throws Exception {
		
		//Damos por entendido que bytesX64 es el HASH codificado en base64
		byte[] firma=null;
		UtileriasFirmaDigital utilerias = new UtileriasFirmaDigital();
		byte[] hash=null;
		
		try {
			hash = utilerias.DescifrarBase64(bytesX64);
			firma = this.FirmarBytes(hash);
		} catch (UnsupportedEncodingException ex) {
			throw new Exception("Error al generar la firma electronica. "+ ex); 
		} catch (IOException ex) {
			throw new Exception("Error al generar la firma electronica. "+ ex);
		}
		
		Destruir();
		//regresa la firma cifrada en base 64
		return utilerias.CifrarBase64(firma);
	}
	
	/**Genera la firma utilizando la llave privada.*/
	public byte[] FirmarBytes(byte[] bytes) throws Exception {
		UtileriasFirmaDigital utilerias = new UtileriasFirmaDigital();
		// The given bytes are RSA-encrypted as they are, with no DigestInfo added, so the
		// signature covers only the hash that was passed in. ValidarFirma accepts both this bare
		// form and the DigestInfo form.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] cipherText = cipher.doFinal(bytes);
		
		//No se agrega más a la firma, se regresa únicamente el ciphertext
		System.out.println("Hash cipher HEX=" + utilerias.byteArray2Hex(bytes));
		System.out.println("Firma Cipher HEX=" + utilerias.byteArray2Hex(cipherText)); 
		
		Destruir();
		
		return cipherText;
	}
	
	/**Firma la cadena original usando el algoritmo de hash (SHA1 o SHA256) del certificado
	 * recibido en base 64, y regresa la firma codificada en base 64. */
	public String firmarCadenaOriginal(String cadenaOriginal, String certificadoX64) throws Exception {
		UtileriasFirmaDigital uf = new UtileriasFirmaDigital();
		
		CertificateFactory cf = null;
		X509Certificate cerX509 = null;
		byte[] archivoCertificado = uf.DescifrarBase64(certificadoX64);
		Certificate cert = null;
		
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(archivoCertificado);
			cf = CertificateFactory.getInstance("X.509");
			cert = cf.generateCertificate(is);
			is.close();
			cerX509 = (X509Certificate) cert;
		} catch (IOException ex) {
			throw new Exception("Certificado X509 inválido.");
		}
		
		byte[] hash = null;
		// The hash follows the certificate's signature algorithm name: SHA256withRSA selects
		// SHA-256, SHA1withRSA selects SHA-1, and any other name throws.
		if (cerX509.getSigAlgName().toUpperCase().contains("SHA1")) {
			try {
				hash = uf.DigerirMensajeSHA1(cadenaOriginal);
			} catch (NoSuchAlgorithmException ex) {
				throw new Exception("Error al obtener HASH SHA1. "+ex);
			} catch (UnsupportedEncodingException ex) {
				throw new Exception("Error al obtener HASH SHA1. "+ex);
			}
		} else if (cerX509.getSigAlgName().toUpperCase().contains("SHA256")) {
			try {
				hash = uf.DigerirMensajeSHA256(cadenaOriginal);
			} catch (NoSuchAlgorithmException ex) {
				throw new Exception("Error al obtener HASH SHA256. "+ex);
			} catch (UnsupportedEncodingException ex) {
				throw new Exception("Error al obtener HASH SHA256. "+ex);
			}
		} else {
			throw new Exception("Algoritmo de firma no soportardo: "+cerX509.getSigAlgName());
		}
		
		byte[] firma = null;
		try {
			firma = this.FirmarBytes(hash); //Inicializamos la firma aqui, pasando como parametro el HASH correspondiente
		} catch (Exception ex) {
			throw new Exception ("Error al firmar el hash. "+ex);
		}
		
		return uf.CifrarBase64(firma);
	}
	
	public void Destruir() {
		//para destruir el object
		this.privateKey = null;
	}
}
