/*
 * Exercises the RSA signing helpers. FirmaDigitalLite opens the password-protected key file, and
 * UtileriasFirmaDigital encodes, hashes and validates against a certificate. For each of two
 * certificates, a signature over the original string must validate and must fail for a changed
 * string. The same signature must come back when the precomputed digest is signed directly. A
 * standard JCA signature must also validate, while a signature over a digest with extra bytes must
 * be rejected. The second test covers a wrong password, the expiration date and the validity
 * check.
 */
package iam.firmaelectronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/**
 * Llave RSA en PKCS#8 DER cifrada (openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES, contraseña clave123) y dos
 * certificados autofirmados con ella, SHA-256 y SHA-1, vigentes hasta 2126.
 */
public class FirmaDigitalTest {

    private final UtileriasFirmaDigital uf = new UtileriasFirmaDigital();

    /**
     * Loads a classpath resource from /firma/ fully into memory and closes the stream.
     */
    private static byte[] recurso(String nombre) throws Exception {
        try (InputStream is = FirmaDigitalTest.class.getResourceAsStream("/firma/" + nombre)) {
            return IOUtils.toByteArray(is);
        }
    }

    /**
     * Builds a new key object on each call from the encrypted key file and its password.
     */
    private static FirmaDigitalLite firma() throws Exception {
        return new FirmaDigitalLite(recurso("llave.key"), "clave123".toCharArray());
    }

    @Test
    public void firmaLaCadenaOriginalYValidaLaFirma() throws Exception {
        for (String cer : new String[] {"certificado-sha256.cer", "certificado-sha1.cer"}) {
            byte[] certificado = recurso(cer);
            // The certificate is passed Base64-encoded, and the signature comes back as Base64.
            String firmaX64 = firma().firmarCadenaOriginal("||1.0|A|123|2026-12-12||", uf.CifrarBase64(certificado));

            assertTrue(uf.ValidarFirma(uf.DescifrarBase64(firmaX64), "||1.0|A|123|2026-12-12||", certificado));
            // Changing one digit of the original string must make the same signature fail.
            assertFalse(uf.ValidarFirma(uf.DescifrarBase64(firmaX64), "||1.0|A|124|2026-12-12||", certificado));
            // The digest algorithm follows the certificate name, SHA-1 or SHA-256.
            byte[] hash = cer.contains("sha1") ? uf.DigerirMensajeSHA1("||1.0|A|123|2026-12-12||") : uf.DigerirMensajeSHA256("||1.0|A|123|2026-12-12||");
            // Equal Base64 strings show that firmarCadenaOriginal signs the same digest the helper
            // computes for that certificate's algorithm.
            assertEquals(firmaX64, firma().FirmarBytesX64(uf.CifrarBase64(hash)));

            // Una firma estándar (DigestInfo con el hash) es válida; el hash con bytes de más, no.
            Signature estandar = Signature.getInstance(cer.contains("sha1") ? "SHA1withRSA" : "SHA256withRSA");
            // The private key is decrypted by the utility from the same file and password.
            estandar.initSign(uf.ObtenerLlavePrivada(recurso("llave.key"), "clave123".toCharArray()));
            estandar.update("||1.0|A|123|2026-12-12||".getBytes(StandardCharsets.UTF_8));
            assertTrue(uf.ValidarFirma(estandar.sign(), "||1.0|A|123|2026-12-12||", certificado));
            // Arrays.copyOf pads the digest with four zero bytes, and validation must reject a
            // signature over that longer value.
            byte[] conExtra = Arrays.copyOf(hash, hash.length + 4);
            assertFalse(uf.ValidarFirma(firma().FirmarBytes(conExtra), "||1.0|A|123|2026-12-12||", certificado));
        }
    }

    @Test
    public void contrasenaIncorrectaYVigenciaDelCertificado() throws Exception {
        // A wrong password makes the constructor throw this exact message, trailing space
        // included.
        Exception ex = assertThrows(Exception.class, () -> new FirmaDigitalLite(recurso("llave.key"), "otra".toCharArray()));
        assertEquals("Error al crear el objeto de firma digital. Verifique la CLAVE DEL ARCHIVO KEY ", ex.getMessage());

        String certificado = uf.CifrarBase64(recurso("certificado-sha256.cer"));
        // The expiration date is formatted starting with the year followed by a slash.
        assertTrue(uf.getFechaVencimiento(certificado).startsWith("2126/"), uf.getFechaVencimiento(certificado));
        assertTrue(uf.verificarVigenciaCertificado(certificado));
    }
}
