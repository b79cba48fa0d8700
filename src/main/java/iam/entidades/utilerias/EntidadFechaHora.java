package iam.entidades.utilerias;

import iam.entidades.Entidad;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Clase que obtiene el valor de fecha y hora actuales de la base de datos.
 *
 */
public class EntidadFechaHora extends Entidad
{
    
    /**
     * Fecha actual en formato YYYY-MM-DD.
     */
    protected String fecha;
    
    /**
     * Hora actual en formato HH:MM:SS.
     */
    protected String hora;

    
    /**
     * Obtiene la fecha del sistema en formato YYYY-MM-DD.
     * @return Fecha del sistema en formato YYYY-MM-DD.
     */
    public String getFecha() throws AdministradorEntidadBaseDatosException 
    {
        // fecha stays null until postEjecucionSelect fills it. Reading it before the entity has
        // gone through a select throws instead of returning null.
        if(fecha==null)
            throw new AdministradorEntidadBaseDatosException("Fecha indefinida, debe ejecutar esta entidad con el administrador de entidades.", null);
        
        return fecha;
    }

    /**
     * Establece la fecha del sistema en formato YYYY-MM-DD.
     *
     * @param fecha Fecha del sistema en formato YYYY-MM-DD.
     */
    public void setFecha(String fecha)
    {
        this.fecha = fecha;
    }

    /**
     * Obtiene la hora del sistema en formato HH:MM:SS
     *
     * @return Hora del sistema en formato HH:MM:SS
     */
    public String getHora() throws AdministradorEntidadBaseDatosException 
    {
        // The guard tests fecha, not hora, so it throws only while fecha is unset.
        if(fecha==null)
            throw new AdministradorEntidadBaseDatosException("Hora indefinida, debe ejecutar esta entidad con el administrador de entidades.", null);
        
        return hora;
    }

    /**
     * Establece la hora del sistema en formato HH:MM:SS
     *
     * @param hora Hora del sistema en formato HH:MM:SS
     */
    public void setHora(String hora)
    {
        this.hora = hora;
    }
    
    /**
     * Obtiene la fecha y hora en el formato YYYY-MM-DD HH:MM:SS.
     * @return Fecha y hora del sistema en el formato YYYY-MM-DD HH:MM:SS
     * @throws AdministradorEntidadBaseDatosException 
     */
    public String getFechaHora() throws AdministradorEntidadBaseDatosException
    {
        // Throws through getFecha if nothing has been loaded. Otherwise it joins both parts with a
        // single space.
        return getFecha()+" "+getHora();
    }

    /**
     * Establece el nombre de la tabla donde se almacena la entidad en la base de datos.
     */
    @Override
    public void establecerNombreTablaEntidad() 
    {
        // No table backs this entity. preEjecucionSelect replaces the whole field list with the
        // truncated NOW().
        setTablaEntidad("");
    }

    /**
     * Obtiene una nueva instancia de la entidad.
     *
     * @return Nueva instancia de la entidad.
     */
    @Override
    public Entidad getNuevaInstanciaEntidad() 
    {
        return new EntidadFechaHora();
    }    

    /**
     * Metodo que se ejecuta antes de realizar una consulta (select) de una entidad en la base de datos.
     *
     * @param campos Campos que se consultan, puede usar alias para realizar la consulta ejemplo [SELECT * FROM tabla] o [ SELECT id_tabla AS id FROM tabla].
     * @param condiciones Condiciones del select por ejemplo id IN(1,2,3).
     * @param ordenacion Ordenación de la entidad-
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionSelect(ContenedorCadena campos, ContenedorCadena condiciones, ContenedorCadena ordenacion) throws AdministradorEntidadBaseDatosException 
    {
        // Truncating to whole seconds keeps fractions out of the time. The alias fecha_sistema is
        // the column postEjecucionSelect reads, so the two must change together. Conditions and
        // ordering are left untouched.
        campos.setCadena("date_trunc('seconds', NOW()) AS fecha_sistema");
    }

    /**
     * Metodo que se ejecuta antes de realizar una eliminación (delete) de una entidad en la base de datos.
     *
     * @param condiciones Condicioines que se cumplen para la eliminación de una entidad.
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionDelete(ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException 
    {
        // This entity is read-only: insert, update and delete always throw.
        throw new AdministradorEntidadBaseDatosException("No se pueden realizar operaciones de eliminación en esta entidad.", null);
    }

    /**
     * Metodo que se ejecuta antes de realizar una actualización (update) de una entidad en la base de datos.
     *
     * @param asignaciones Cadena que contiene las asignaciones que se realizan con el SET del UPDATE.
     * @param condiciones Condiciones que se cumplen para actualizar la entidad.
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException 
    {
        throw new AdministradorEntidadBaseDatosException("No se pueden realizar operaciones de modificación en esta entidad.", null);
    }

    /**
     * Metodo que se ejecuta antes de realizar una inserción de una entidad en la base de datos.
     *
     * @param campos Campos que se insertan en la entidad.
     * @param valores Valores que se insertan en la entidad.
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException 
    {
        throw new AdministradorEntidadBaseDatosException("No se pueden realizar operaciones de inserción en esta entidad.", null);
    }
    
    /**
     * Metodo que se ejecuta después de la consulta (SELECT) de una entidad en la base de datos utilizando un resulSetPrepared, o directamente el Server Side (PROC/FUNC).
     * @param rs ResultSet que contiene la tabla que regreso la consulta o el procedimiento o función almacenado en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void postEjecucionSelect(ResultSet rs) throws AdministradorEntidadBaseDatosException
    {
        try 
        {
            // The value is split on the space. Then the time is cut at the first '-' or '+', so
            // 13:45:10-06 or 13:45:10+05:30 leaves 13:45:10. Only the time part is split that way,
            // because the date itself contains hyphens. A null column fails with
            // NullPointerException, and a value without a space fails with
            // ArrayIndexOutOfBoundsException. Neither is wrapped; only SQLException is.
            String fechaHora = rs.getString("fecha_sistema");
            fechaHora = fechaHora.replace(" ", ",");
            String[]arr = fechaHora.split(",");
            setFecha(arr[0]);
            // Quitar la zona horaria que viene despues de la hora
            arr = arr[1].split("[-+]");
            setHora(arr[0]);
        } 
        catch (SQLException ex) {
            throw new AdministradorEntidadBaseDatosException("No se pudo leer la fecha y hora del sistema.", ex);
        }        
    } 
    
    /**
     * Convierte fecha/hora string a algo en date
     * @param fechaHora Fecha/hora a convertir
     * @return Objeto date
     * @throws ParseException Cuando no esta bien apretado
     */
    public static Date stringADate(String fechaHora) throws ParseException
    {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Slashes
        // become hyphens, so yyyy/MM/dd HH:mm:ss also parses. parse reads from the start and
        // ignores trailing text, so a fraction such as .500 is dropped, while a value without a
        // time throws ParseException. It is lenient, so minute 75 rolls into the next hour. The
        // default time zone applies.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatter.parse(fechaHora.replace("/", "-"));
        
        return date;
    }
    
    /**
     * Convierte fecha hora a string de la bd
     * @param fechaHora  Fecha a convertir
     * @return Tring
     * @throws ParseException Error cuando hay algu problema
     */
    public static String dateAString(Date fechaHora) throws ParseException
    {
        // format never throws ParseException; the throws clause only forces callers to handle it.
        // The output uses the default time zone and the 24-hour HH.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = formatter.format(fechaHora);
        
        return fecha;
    }
    
    /**
     * Obtiene de que día de la semana es la fecha y hora que especifico.
     * @param fechaHora Fecha y hora que especifico.
     * @return Dia de la semana 1 [DOMINGO], 2 [LUNES], 3 [MARTES], 4 [MIERCOLES], 5 [JUEVES], 6 [VIERNES], 7 [SABADO]
     */
    public static int getDiaDeLaSemana(Date fechaHora)
    {
        GregorianCalendar calendario = new GregorianCalendar();
        calendario.setTime(fechaHora);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday regardless of locale. It is read in
        // the default time zone.
        return calendario.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Obtiene la fecha sin hora del objeto date que manda recibe como parametro.
     * @param fechaHora Fecha y hora que dese oobtener su fecha sin hora.
     * @return Fecha sin hora en formato YYYY-MM-DD.
     */
    public static String getFechaSinHora(Date fechaHora)
    {
        // Formats in the default time zone, so near midnight the day can differ from the day in
        // another zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String fecha = formatter.format(fechaHora);
        
        return fecha;
    }
    
    /**
     * Obtiene la hora sin fecha del objeto date que manda recibe como parametro.
     * @param fechaHora Fecha y hora que dese oobtener su hora sin fecha.
     * @return Hora sin fecha en formato HH:mm:ss.
     */
    public static String getHoraSinFecha(Date fechaHora)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String hora = formatter.format(fechaHora);
        
        return hora;
    }
    
    /**
     * Agrega dias a una fecha que se recibo como java.util.Date y se devuelve el mismo tipo con los dias agregados o restados, dependen del parametro cantidad de días.
     * @param fechaHora Fecha a la cual se agregaran o restaran días.
     * @param dias Cantidad de dias a sumar o restar, si este número es positve suma al date que se recibe, y se negativo se restara.
     * @return Nueva fecha con los días sumados o restados.
     */
    public static Date agregarDias(Date fechaHora, int dias)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaHora);
        // Calendar.add carries into larger fields. One day past the last day of a month lands on
        // the first day of the next month.
        calendar.add(Calendar.DATE, dias);
        
        return calendar.getTime();
    }
    
    /**
     * Agrega meses a una fecha que se recibo como java.util.Date y se devuelve el mismo tipo con los dias agregados o restados, dependen del parametro cantidad de meses.
     * @param fechaHora Fecha a la cual se agregaran o restaran meses.
     * @param meses Cantidad de meses a sumar o restar, si este número es positve suma al date que se recibe, y se negativo se restara.
     * @return Nueva fecha con los meses sumados o restados.
     */
    public static Date agregarMeses(Date fechaHora, int meses)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaHora);
        // When the target month is shorter, the day is clamped. Day 31 plus one month ends on the
        // last day of a 30-day month, or of February.
        calendar.add(Calendar.MONTH, meses);
        
        return calendar.getTime();
    }
    
    /**
     * Agrega años a una fecha que se recibo como java.util.Date y se devuelve el mismo tipo con los años agregados o restados, dependen del parametro cantidad de meses.
     * @param fechaHora Fecha a la cual se agregaran o restaran años.
     * @param anios Cantidad de año a sumar o restar, si este número es positve suma al date que se recibe, y se negativo se restara.
     * @return Nueva fecha con los años sumados o restados.
     */
    public static Date agregarAnios(Date fechaHora, int anios)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaHora);
        // February 29 plus one year gives February 28.
        calendar.add(Calendar.YEAR, anios);
        
        return calendar.getTime();
    }
    
    /**
     * Agrega minutos a una fecha que se recibo como java.util.Date y se devuelve el mismo tipo con los minutos agregados o restados, dependen del parametro cantidad de minutos.
     * @param fechaHora Fecha a la cual se agregaran o restaran minutos.
     * @param minutos Cantidad de minutoss a sumar o restar, si este número es positve suma al date que se recibe, y se negativo se restara.
     * @return Nueva fecha con los minutos sumados o restados.
     */
    public static Date agregarMinutos(Date fechaHora, int minutos)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaHora);
        // Minutes carry into hours and days: 23:50 plus 20 minutes is 00:10 of the next day.
        calendar.add(Calendar.MINUTE, minutos);
        
        return calendar.getTime();
    }
    
    /**
     * Convierte una fecha a minutos.
     * @param date Fecha a convertir.
     * @return Cantidad de minutos.
     */
    public static long dateToMinutos(Date date)
    {
        long milisegundos = date.getTime();
        // Gives minutes since the epoch. Integer division truncates toward zero, so 119,999 ms
        // gives 1 and -30,000 ms gives 0.
        long minutos = milisegundos/1000/60;
        return minutos;
    }
}
