package iam.utilerias;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Esta clase es una herramienta para facilitar el formateo de datos como
 * números. Tiene métodos para formatear decimales y pesos mexicanos.
 * <p>
 * Esta clase por ejemplo puede usarse para obtener el formato de moneda
 * mexicana de un dato que no se encuentre en ese formato al recibirlo, podría
 * enviarse a través de un WebService y ser un Double, sin embargo se puede
 * convertir a una String con el formato de pesos Mexicanos aquí. Igual para el
 * caso de los números decimales, para obtener a lo más 2 decimales.
 *
 * @see NumberFormat
 * @see DecimalFormat
 */
public class FormateoDatos {

    /**
     * Formatea una cantidad a una cadena con formato de moneda mexicana ($)
     * usando la configuración regional es_MX.
     */
    public String formatoMonedaMX(double cantidad) {
        // A new formatter is built on every call, so the method holds no shared state between
        // threads. The es_MX locale puts the peso sign in front and groups thousands, so 1234.5
        // becomes "$1,234.50".
        NumberFormat formatoImporte = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        return formatoImporte.format(cantidad);
    }

    /**
     * Formatea una cantidad a una cadena con a lo más 2 decimales y
     * separador entre miles.
     */
    public String formatoDecimal(double cantidad) {
        // "#,###.##" drops trailing zeros and rounds half-even to two places, so 1234.5 becomes
        // "1,234.5" and 3.0 becomes "3". The formatter is created per call because DecimalFormat
        // is not thread-safe.
        DecimalFormat formato = new DecimalFormat("#,###.##");
        return formato.format(cantidad);
    }
}
