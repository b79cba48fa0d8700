/*
 * Supports digital signatures by loading a PKCS#8 private key, hashing UTF-8 text with SHA-1 or
 * SHA-256, converting bytes to and from Base64 and lowercase hex, checking an RSA signature
 * against an X.509 certificate, and reading a certificate's expiry. The only state is the constant
 * hex digit table, so one instance can serve any number of calls. FirmaDigitalLite in the same
 * package builds its key with ObtenerLlavePrivada, hashes with the Digerir methods and moves
 * signatures through the Base64 helpers.
 */
package iam.firmaelectronica;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.ssl.PKCS8Key;

public class UtileriasFirmaDigital{
	/**
	 * Indexed by a 4-bit value from 0 to 15, so it only has to hold 16 lowercase digits.
	 */
	private static final char[] hex = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	
	/**Obtiene la llave privada de un archivo KEY (PKCS#8)*/
	public PrivateKey ObtenerLlavePrivada(byte[] archivoKey, char[] password) throws GeneralSecurityException {
		// A wrong password or a malformed key surfaces here as a GeneralSecurityException, which
		// FirmaDigitalLite turns into its own message.
		PKCS8Key pkcs8 = new PKCS8Key(archivoKey, password);
		return pkcs8.getPrivateKey();
	}
	
	/**Obtiene el hash SHA-256 de un mensaje codificado en UTF-8*/
	public byte[] DigerirMensajeSHA256(String mensaje) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest mdAlgorithm = MessageDigest.getInstance("SHA-256");
		mdAlgorithm.update(mensaje.getBytes("UTF-8"));
		return mdAlgorithm.digest();
	}
	
	/**Obtiene el hash SHA1 de un mensaje codificado en UTF-8*/
	public byte[] DigerirMensajeSHA1(String mensaje) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest mdAlgorithm = MessageDigest.getInstance("SHA-1");
		mdAlgorithm.update(mensaje.getBytes("UTF-8"));
		return mdAlgorithm.digest();
	}
	
	/**Convierte un InputStream a un byte[]*/
	public byte[] StreamToBytes(InputStream stream) throws IOException {
		return IOUtils.toByteArray(stream);
	}
	
	public String CifrarBase64(byte[] bytes) {
		return Base64.encodeBase64String(bytes);
	}
	
	public byte[] DescifrarBase64(String cadenaBase64) throws IOException {
		return Base64.decodeBase64(cadenaBase64);
	}
	
	public String byteArray2Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask comes before the shift because the byte is promoted to a sign-extended int;
			// for byte -1 the int is 0xFFFFFFFF, the mask gives 0xF0, the shift gives 15 and the
			// digit is 'f', so the index can never be negative.
			sb.append(hex[(b & 0xF0) >> 4]);
			sb.append(hex[b & 0x0F]);
		}
		return sb.toString();
	}
	
	/**
	 * Expects an even-length string, since each pair of characters becomes one byte; an odd length
	 * makes charAt(i + 1) throw.
	 */
	public byte[] hex2ByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// For "1f", digit('1') = 1 shifted left by 4 gives 16, plus digit('f') = 15 gives 31.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
	
	/**
	 * Returns true when the signature, decrypted with the certificate's public key, matches the
	 * SHA-1 or SHA-256 hash of the original string, and false when neither matches.
	 */
	public boolean ValidarFirma(byte[] FirmaDigital, String cadenaOriginal, byte[] archivoCertificado) throws CertificateException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		
		CertificateFactory cf = null;
		Certificate cert = null;
		X509Certificate cerX509 = null;
		
		//Sección donde obtenemos el certificado
			try {
					ByteArrayInputStream is = new ByteArrayInputStream(archivoCertificado);
					cf = CertificateFactory.getInstance("X.509");
					cert = cf.generateCertificate(is);
					is.close();
					cerX509 = (X509Certificate) cert;
			} catch (IOException ex) {
					throw new CertificateException("Certificado X509 inválido.");
			}
		    
		    // Verificar que el algoritmo de firmado contenga RSA
		        if (cerX509.getSigAlgName().contains("RSA")){ //Contempla RSA
		        	// Para verificar la firma (decodificar)
		            
		        	Cipher decodificador = Cipher.getInstance("RSA");
		            // Passing the certificate makes the cipher use the public key it contains.
		            decodificador.init(Cipher.DECRYPT_MODE, cert);
		            byte[] hashDecodoficado = decodificador.doFinal(FirmaDigital);
		            
		            String auxDecodificado = byteArray2Hex(hashDecodoficado);
		            System.out.println("Hash Decodificado="+auxDecodificado);
		            
		            //Sección donde se crea el hash para comparar la cadena generada vs la cadena decodificada recibida
		            byte[] hashOriginalSha1 = DigerirMensajeSHA1(cadenaOriginal);
		            // Both hashes are computed up front because nothing in the signature says
		            // which algorithm produced it, so SHA-1 is tried first and SHA-256 second.
		            byte[] hashOriginalSha256 = DigerirMensajeSHA256(cadenaOriginal);
		            
		            //Sección donde se compara el Hash generado vs hash decodificado (proviene de la firma):
		            //el hash solo o precedido de su DigestInfo (firma SHA1withRSA / SHA256withRSA)
		            String auxOriginal = byteArray2Hex(hashOriginalSha1);
		            System.out.println("Hash original SHA1="+auxOriginal);
		            if(auxDecodificado.equals(auxOriginal) || auxDecodificado.equals("3021300906052b0e03021a05000414"+auxOriginal)){
		            	return true;
		            }
		            
		            auxOriginal = byteArray2Hex(hashOriginalSha256);
		            System.out.println("Hash original SHA256="+auxOriginal);
		            if(auxDecodificado.equals(auxOriginal) || auxDecodificado.equals("3031300d060960864801650304020105000420"+auxOriginal)){
		            	return true;
		            }
		            
		            return false;
		    }else{
		    	throw new CertificateException("Algoritmo de firmado diferente a RSA: "+cerX509.getSigAlgName());
		    }

		
	}
	
	/**
	 * Gives the certificate's notAfter date as year/month/day separated by slashes, formatted in
	 * the JVM's default time zone.
	 */
	public String getFechaVencimiento(String certificadoX64) throws Exception {
		String fechaVencimiento="";
		
		//Decodificación en base 64 del certificado
		byte[] archivoCer = DescifrarBase64(certificadoX64);

		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		InputStream in = new ByteArrayInputStream(archivoCer);
		X509Certificate cert = (X509Certificate)certificateFactory.generateCertificate(in);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); 
		fechaVencimiento = sdf.format(cert.getNotAfter());
		return fechaVencimiento;
	}
	
	/**Valida si el certificado es vigente o si ha expirado*/
	public boolean verificarVigenciaCertificado(String certificadoX64) throws Exception {
		//Decodificación en base 64 del certificado
		byte[] archivoCer = DescifrarBase64(certificadoX64);

		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		InputStream in = new ByteArrayInputStream(archivoCer);
		X509Certificate cert = (X509Certificate)certificateFactory.generateCertificate(in);
		
		in.close();
		
		try {
			// checkValidity compares against the current time; a certificate that is not yet valid
			// throws a different CertificateException that is not caught here, so it reaches the
			// caller unchanged.
			cert.checkValidity();
			return true;
		} catch (CertificateExpiredException ex) {
			throw new Exception("El certificado ha expirado. Necesita renovar su certificado.");
		}
		
	}
    
}
