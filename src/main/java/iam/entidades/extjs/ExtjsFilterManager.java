/*
 * Turns a JSON array of grid filters into a SQL condition string joined by AND. A constructor
 * parses the JSON with Gson into the filtros list. For the Sencha format it first renames
 * "property" to "key" and infers each filter's type from its value. getCondicionesSQL then maps
 * each filter's type and operator to a SQL fragment, and getParametroCondicionesPersonalizadas
 * wraps that string; setFiltros can replace the list before the SQL is built.
 */
package iam.entidades.extjs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import iam.entidades.utilerias.ParametrosCondicionesPersonalizadas;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExtjsFilterManager 
{
	/**
	 * Parsed filters. Stays null when a two-argument constructor gets null JSON, and
	 * getCondicionesSQL then returns null.
	 */
	ArrayList<ExtjsFilter> filtros;
	
	/**
	 * Parses the JSON as the key/value/operator/type format, with no null check and no type
	 * inference.
	 */
	@Deprecated
	public ExtjsFilterManager(String jsonFiltros)
	{
		asignarFiltrosJson(jsonFiltros);
	}
	
	public ExtjsFilterManager(String jsonFiltros, double formatoJson)
	{
		if(jsonFiltros == null) return;
		// The format is chosen by exact double comparison, and any value other than FORMATO_IAM
		// takes the Sencha branch, not only FORMATO_SENCHA.
		if (formatoJson == Constantes.FormatosFiltrosJson.FORMATO_IAM) {
			// [{"key":"E.TIPO_ENTIDAD","value":"OY","operator":"eq","type":"string"}]
			asignarFiltrosJson(jsonFiltros);
		}
		else {
			// [{"property":"E.INDICA_VIGENCIA","value":"true","exactMatch":false,"anyMatch":false,"caseSensitive":false}]
			jsonFiltros = jsonFiltros.replace("\"property\"", "\"key\"");
			// Sencha filters carry no type field, so the loop below assigns one after parsing.
			asignarFiltrosJson(jsonFiltros);
			// Checks run in order and the first match wins. A like operator forces string even for
			// a value such as 42; otherwise 42 or -3.5 become numeric, exactly true or false
			// becomes boolean, four, two and two digits joined by dashes becomes date, and
			// anything else is string.
			for (ExtjsFilter f : filtros) {
				if (f.getOperator().equals("like")){
					f.setType("string");
				}
				else if (isNumeric(f.getValue())) {
					f.setType("numeric");
				}
				else if (f.getValue().matches("true|false")) {
					f.setType("boolean");
				}
				else if (isDate(f.getValue())) {
					f.setType("date");
				}
				else {
					f.setType("string");
				}
			}
		}
	}
	
	
	private void asignarFiltrosJson(String jsonFiltros)
	{
		Gson g = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<ExtjsFilter> type that erasure
		// would lose. Gson builds an ArrayList for a List target, which the assignment to the
		// ArrayList field relies on.
		Type listType = new TypeToken<List<ExtjsFilter>>() {}.getType();
		this.filtros = g.fromJson(jsonFiltros, listType);
	}

	public ArrayList<ExtjsFilter> getFiltros() {
		return filtros;
	}
	

	public void setFiltros(ArrayList<ExtjsFilter> parametros) {
		this.filtros = parametros;
	}
	
	/**
	 * Returns null when there are no filters or when none of them produces a fragment. Otherwise
	 * it returns the fragments in list order, separated by AND, each ending with a space.
	 */
	public String getCondicionesSQL(){
		if(filtros==null) return null;
		if(filtros.isEmpty()) return null;
		
		StringBuilder sb = new StringBuilder("");
		boolean first = true;
		ReflexionesEntidades re = new ReflexionesEntidades();
		for(ExtjsFilter parametro : getFiltros()) {
			// formatoCamposBD runs first, and validarCampo checks its output, so a bad key aborts
			// the whole call.
			String key = validarCampo(re.formatoCamposBD(parametro.getKey()));
			
			// The value is trimmed and each single quote becomes &#39; before it is placed between
			// quotes, so O'Y is written as O&#39;Y.
			String value = tratamientoComillasSimples(parametro.getValue().trim());
			
			// The #SQL:NULL marker overrides both type and operator and yields key IS NULL.
			if(value.equals(Constantes.CONSTANTE_COMPARACION_NULL)){
				if(!first) sb.append(" AND ");
				sb.append(key);
                sb.append(" IS NULL ");
			}
			else if(parametro.getType().equals("string")) {
				if(parametro.getOperator().equals("like")){
					if(!first) sb.append(" AND ");
					sb.append(key+" LIKE '%"+value+"%' ");
				}
				else if(parametro.getOperator().equals("eq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" = '"+value+"' ");
				}
					
			}
			else if(parametro.getType().equals("numeric")){
				if(parametro.getOperator().equals("lt")){
					if(!first) sb.append(" AND ");
					sb.append(key+" < '"+value+"' ");
				}
				else if(parametro.getOperator().equals("gt")){
					if(!first) sb.append(" AND ");
					sb.append(key+" > '"+value+"' ");
				}
				else if(parametro.getOperator().equals("eq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" = '"+value+"' ");
				}
				else if(parametro.getOperator().equals("lteq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" <= '"+value+"' ");
				}
				else if(parametro.getOperator().equals("gteq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" >= '"+value+"' ");
				}
			}
			else if(parametro.getType().equals("date")){
				if(parametro.getOperator().equals("lt")){
					if(!first) sb.append(" AND ");
					sb.append(key+" < ('"+value+"'::date + interval '1 day') ");
				}
				else if(parametro.getOperator().equals("gt")){
					if(!first) sb.append(" AND ");
					sb.append(key+" >= '"+value+"' ");
				}
				else if(parametro.getOperator().equals("eq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" >= '"+value+"' AND "+key+" < ('"+value+"'::date + interval '1 day') ");
				}
			}
			else if(parametro.getType().equals("boolean")){
				if(parametro.getOperator().equals("eq")){
					if(!first) sb.append(" AND ");
					sb.append(key+" = '"+value+"' ");
				}
				// operadores no soportados se ignoran silenciosamente
			}
			// first stays true until some fragment has been written, so a skipped leading filter
			// never leaves a dangling AND.
			first = sb.length() == 0;
		}
		if(sb.toString().equals("")) return null;
		return sb.toString();
	}
	
	/**
	 * Returns null when getCondicionesSQL gives null, so callers get no condition object rather
	 * than an empty one.
	 */
	public ParametrosCondicionesPersonalizadas getParametroCondicionesPersonalizadas() {
		ParametrosCondicionesPersonalizadas cp = null;
		
		String condiciones = getCondicionesSQL();
		if(condiciones!=null)
			cp = new ParametrosCondicionesPersonalizadas(condiciones);
		
		return cp;
	}
	
	private static String validarCampo(String campo)
	{
		// Allows only letters, digits, underscore, dollar and dot, so E.TIPO_ENTIDAD passes and
		// anything with a space or quote throws.
		if (campo == null || !campo.matches("^[\\p{L}\\p{N}_$.]+$"))
			throw new IllegalArgumentException("Campo de filtro no valido.");
		return campo;
	}
	
	public String tratamientoComillasSimples(String cadena)
	{
		return cadena.replace("'", "&#39;");
	}
	
	/**
	 * Accepts an optional sign, digits and an optional fraction with at least one digit: -3.5 and
	 * +7 pass, but 3. and .5 do not.
	 */
	public static boolean isNumeric(String string){
		return string.matches("^[-+]?\\d+(\\.\\d+)?$");
	}
	
	public static boolean isDate(String string){
		return string.matches("\\d{4}-\\d{2}-\\d{2}");
	}
	
	public static class Constantes {
		
		/**
		 * A value equal to this after trimming selects the IS NULL branch.
		 */
		public static String CONSTANTE_COMPARACION_NULL = "#SQL:NULL";
		
		public static class FormatosFiltrosJson {
			
			/**
			 * Compared with == in the constructor, and not final, so reassigning these changes
			 * which branch is taken.
			 */
			public static double FORMATO_IAM = 0.0;
			public static double FORMATO_SENCHA = 1.0;
			
		}
		
	}
}
