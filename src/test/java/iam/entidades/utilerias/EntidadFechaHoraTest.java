/*
 * Checks the date and time helper entity. Reading it through the client module yields date, time
 * and combined strings in fixed formats. Its static helpers parse, format, shift and take apart
 * java.util.Date values.
 */
package iam.entidades.utilerias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.prueba.BaseDatosPrueba;
import iam.prueba.ModuloClientes;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class EntidadFechaHoraTest {

    @Test
    public void obtieneFechaYHoraDeLaBaseDeDatos() throws Exception {
        EntidadFechaHora fh = (EntidadFechaHora) new ModuloClientes().obtenerEntidad(BaseDatosPrueba.getDataSource(), new EntidadFechaHora());

        assertTrue(fh.getFecha().matches("\\d{4}-\\d{2}-\\d{2}"), fh.getFecha());
        assertTrue(fh.getHora().matches("\\d{2}:\\d{2}:\\d{2}"), fh.getHora());
        assertEquals(fh.getFecha() + " " + fh.getHora(), fh.getFechaHora());
    }

    @Test
    public void operacionesConFechas() throws Exception {
        // The parser accepts slashes, while dateAString writes dashes.
        Date d = EntidadFechaHora.stringADate("2024/02/28 23:30:00");
        assertEquals("2024-02-28 23:30:00", EntidadFechaHora.dateAString(d));
        // 2024 is a leap year, so one day after Feb 28 is Feb 29. Likewise, 45 minutes past 23:30
        // rolls over to 00:15 on the 29th.
        assertEquals("2024-02-29", EntidadFechaHora.getFechaSinHora(EntidadFechaHora.agregarDias(d, 1)));
        assertEquals("2024-02-29 00:15:00", EntidadFechaHora.dateAString(EntidadFechaHora.agregarMinutos(d, 45)));
        // Shifting by months or years keeps day 28, which exists in both January and the following
        // February.
        assertEquals("2024-01-28", EntidadFechaHora.getFechaSinHora(EntidadFechaHora.agregarMeses(d, -1)));
        assertEquals("2025-02-28", EntidadFechaHora.getFechaSinHora(EntidadFechaHora.agregarAnios(d, 1)));
        assertEquals("23:30:00", EntidadFechaHora.getHoraSinFecha(d));
        // Feb 28, 2024 is a Wednesday, so the expected 4 counts Sunday as 1.
        assertEquals(4, EntidadFechaHora.getDiaDeLaSemana(d));
        // A 60-minute shift changes dateToMinutos by exactly 60, so it returns a linear count of
        // minutes.
        assertEquals(60, EntidadFechaHora.dateToMinutos(EntidadFechaHora.agregarMinutos(d, 60)) - EntidadFechaHora.dateToMinutos(d));
    }
}
