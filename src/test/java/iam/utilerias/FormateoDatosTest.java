/*
 * Tests FormateoDatos output. The currency format adds a dollar sign and always two decimals,
 * while the decimal format keeps only the fractional digits it needs; both group thousands with
 * commas.
 */
package iam.utilerias;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class FormateoDatosTest {

    @Test
    public void formateaMonedaMexicanaYDecimales() {
        FormateoDatos f = new FormateoDatos();

        assertEquals("$1,234.50", f.formatoMonedaMX(1234.5));
        assertEquals("1,234.5", f.formatoDecimal(1234.5));
        assertEquals("3", f.formatoDecimal(3.0));
        // The decimal format keeps at most two decimals, so .125 comes out as .12 here.
        assertEquals("1,000,000.12", f.formatoDecimal(1000000.125));
    }
}
