package iam.entidades.utilerias;

import iam.entidades.EntidadComplemento;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;

/**
 * Complemento para proporcionar una busqueda de entidades para un rango de fechas. El campo indicado en nombreCampo no debe traer valor en las condiciones de la entidad, el rango se especifica desde el complemento.
 * Solo se usa en consultas; en inserciones, actualizaciones o eliminaciones el complemento debe venir nulo.
 * 
 */
public class ComplementoBusquedaRangoFechas extends EntidadComplemento
{
    
    /**
     * Fecha y hora inicial (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]).
     */
    protected String fechaHoraInicial;
    
    /**
     * Fecha y hora final (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]), si trae hora pero no milisegundos se agrega al final .9999
     */
    protected String fechaHoraFinal;
    
    /**
     * Nombre del campo que se debe consultar por rango en el select.
     */
    protected String nombreCampo;
    
    /**
     * Obtiene la propiedad fechaHoraInicial (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]).
     * @return 
     */
    public String getFechaHoraInicial() {
        return fechaHoraInicial;
    }

    /**
     * Establece la propiedad fechaHoraInicial (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]).
     * @param valor 
     */
    public void setFechaHoraInicial(String valor) {
        this.fechaHoraInicial = valor;
    }

    /**
     * Obtiene la propiedad fechaHoraFinal, (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]), si trae hora pero no milisegundos se agrega al final .9999
     * @return 
     */
    public String getFechaHoraFinal() {
        return fechaHoraFinal;
    }

    /**
     * Establece la propiedad fechaHoraFinal, (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]), si trae hora pero no milisegundos se agrega al final .9999
     * @param fechaHoraFinal 
     */
    public void setFechaHoraFinal(String fechaHoraFinal) {
        this.fechaHoraFinal = fechaHoraFinal;
    }

    /**
     * Obtiene la propiedad nombreCampo, Nombre del campo que se debe consultar por rango en el select.
     * @return 
     */
    public String getNombreCampo() {
        return nombreCampo;
    }

    /**
     * Establece la propiedad nombreCampo, Nombre del campo que se debe consultar por rango en el select.
     * @param nombreCampo 
     */
    public void setNombreCampo(String nombreCampo) {
        this.nombreCampo = nombreCampo;
    }
    
    /**
     * Crea una instancia del complemento.
     */
    public ComplementoBusquedaRangoFechas() {        
    }
    
    /**
     * Crea una instancia del complemento con los valores que recibe como parametros.
     * @param fechaHoraInicial Fecha y hora inicial (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]).
     * @param fechaHoraFinal Fecha y hora final (formato YYYY-MM-DD HH:MM:SS.MMM [milisegundos son opcionales]), si trae hora pero no milisegundos se agrega al final .9999
     * @param nombreCampo Nombre del campo que se debe consultar por rango en el select.
     */
    public ComplementoBusquedaRangoFechas(String fechaHoraInicial, String fechaHoraFinal, String nombreCampo) {
        this.fechaHoraInicial = fechaHoraInicial;
        this.fechaHoraFinal = fechaHoraFinal;
        this.nombreCampo = nombreCampo;
    }
    
    

    /**
     * Obtiene una nueva instancia del complemento.
     * @return Nueva instancia del complemento.
     */
    @Override
    public EntidadComplemento getNuevaInstanciaComplemento() {
        // Returns an empty complement. The dates and field name of this instance are not carried
        // over to the new one.
        return new ComplementoBusquedaRangoFechas();
    }
    
    /**
     * Metodo que se ejecuta después de una inserción de una entidad en la base de datos.
     * @param idAsignado Id asignado a la entidad por el gestor de base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void postEjecucionInsert(int idAsignado) throws AdministradorEntidadBaseDatosException 
    {
        
    }

    /**
     * Metodo que se ejecuta después de una actualización (update) de una entidad en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void postEjecucionUpdate() throws AdministradorEntidadBaseDatosException 
    {
        
    }

    /**
     * Metodo que se ejecuta después de una eliminación (delete) de una entidad en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void postEjecucionDelete() throws AdministradorEntidadBaseDatosException 
    {
        
    }

    /**
     * Metodo que se ejecuta antes de realizar una eliminación (delete) de una entidad en la base de datos.
     * @param condiciones Condicioines que se cumplen para la eliminación de una entidad.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void preEjecucionDelete(ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException 
    {
        // Insert, update and delete all throw here, so this complement can only take part in
        // selects.
        throw new AdministradorEntidadBaseDatosException("El complemento Busqueda de Rango de Fechas debe venir nulo para inserciones, actualizaciones o eliminaciones de entidades.", null);
    }

    /**
     * Metodo que se ejecuta antes de realizar una actualización (update) de una entidad en la base de datos.
     * @param asignaciones Cadena que contiene las asignaciones que se realizan con el SET del UPDATE.
     * @param condiciones Condiciones que se cumplen para actualizar la entidad.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException 
    {
        throw new AdministradorEntidadBaseDatosException("El complemento Busqueda de Rango de Fechas debe venir nulo para inserciones, actualizaciones o eliminaciones de entidades.", null);
    }

    /**
     * Metodo que se ejecuta antes de realizar una inserción de una entidad en la base de datos.
     * @param campos Campos que se insertan en la entidad.
     * @param valores Valores que se insertan en la entidad.
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException 
    {
        throw new AdministradorEntidadBaseDatosException("El complemento Busqueda de Rango de Fechas debe venir nulo para inserciones, actualizaciones o eliminaciones de entidades.", null);
    }

    /**
     * Metodo que se ejecuta antes de realizar una consulta (select) de una entidad en la base de datos.
     * @param campos Campos que se consultan, puede usar alias para realizar la consulta ejemplo [SELECT * FROM tabla] o [ SELECT id_tabla AS id FROM tabla].
     * @param condiciones Condiciones del select por ejemplo id IN(1,2,3).
     * @param ordenacion Ordenación de la entidad
     * @throws AdministradorEntidadBaseDatosException 
     */
    @Override
    public void preEjecucionSelect(ContenedorCadena campos, ContenedorCadena condiciones, ContenedorCadena ordenacion) throws AdministradorEntidadBaseDatosException 
    {
       // Appends the range to condiciones as comma-separated terms after any existing ones. With
       // both dates it adds field>='initial' ,field<='final' ; with one date it adds only that
       // term. The guard against a value already on the field only matches the exact text field='
       // with no spaces. The field list loses only the exact text
       // ,fecha_hora_inicial,fecha_hora_final,nombre_campo in that order. A date given as now()
       // reaches the SQL unquoted, because the final replace removes the quotes around 'now()'
       // anywhere in the string.
       ReflexionesEntidades re = new ReflexionesEntidades();
       
       // Variables locales con los valores del complemento
       String fechaInicial = getFechaHoraInicial();
       // The values are copied to locals before the properties are cleared below. The rest of the
       // method uses only these copies.
       String fechaFinal = getFechaHoraFinal();
       String nombreCampo = getNombreCampo(); // Nombre del campo donde está la columna
       
       // Verificar que cumpla con los diferentes escenarios
       if(fechaInicial == null && fechaFinal == null)
           throw new AdministradorEntidadBaseDatosException("Debe especificar al menos una fecha y hora, ya sea inicial o final.", null);
       
       // Limpiar las propiedades
       setFechaHoraInicial(null);
       // Clearing happens before super.preEjecucionSelect, so super sees all three properties as
       // null. It also uses up the instance: a second preEjecucionSelect on it throws the "at
       // least one date" error.
       setFechaHoraFinal(null);
       setNombreCampo(null);
             
       // Ejecutar el preselect normal
       super.preEjecucionSelect(campos, condiciones, ordenacion);
       
       // El campo del rango no debe venir con valor en las condiciones
       if(condiciones.getCadena().contains(nombreCampo + "='"))
           throw new AdministradorEntidadBaseDatosException("El campo " + nombreCampo + " debe ser NULL para usar el Complemento de Rango Fechas ", null);
       
       // Remover los campos propios del complemento de la lista de campos
       campos.setCadena(campos.getCadena().replace(",fecha_hora_inicial,fecha_hora_final,nombre_campo", "")); 
              
       // Construir la cadena SQL para el rango
       StringBuilder sb = new StringBuilder(condiciones.getCadena());
       
       // Si tiene condiciones extras agregar la coma
       if(condiciones.getCadena().length() > 0)
           sb.append(",");       
       
       // Si viene fecha inicial
       if(fechaInicial != null)
       {
           // CAMPO >= 'INICIAL'
           sb.append(re.formatoCamposBD(nombreCampo));
           sb.append(">='");
           // Single quotes are doubled so the value stays one SQL literal. For example, O'X
           // becomes O''X.
           sb.append(fechaInicial.replace("'", "''"));
           sb.append("' ");           
       }       
       
       // Si viene fecha final
       if(fechaFinal != null)
       {
           // Si viene inicial una coma para separarla del inicio
           if(fechaInicial != null)
              sb.append(",");
           
           // CAMPO <= 'FINAL'
           sb.append(re.formatoCamposBD(nombreCampo));
           sb.append("<='");
           sb.append(fechaFinal.replace("'", "''"));           
           
            // Si trae hora sin fracción de segundo se incluye hasta el final de ese segundo
            if(!fechaFinal.contains(".") && fechaFinal.contains(":"))
               sb.append(".9999");
           
           // Here a time without a fraction, such as 23:59:59, has become 23:59:59.9999 inside the
           // quotes, so the whole last second is included. A date-only value has no ':' and gets
           // no suffix. The same holds for now(), so 'now()' still matches the final replace.
           sb.append("' ");
       }       
       
       // Quitar los apostrofes de now() para que se evalúe como función
       condiciones.setCadena(sb.toString().replace("'now()'", "now()"));    
    }
}
