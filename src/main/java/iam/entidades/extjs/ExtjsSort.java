package iam.entidades.extjs;

/**
 * Ordenación enviada por un grid de ExtJS: campo y dirección (ASC o DESC).
 */
public class ExtjsSort 
{
	/**
	 * Grid field name, not the column; the sort manager turns fechaAlta into fecha_alta.
	 */
	private String property;
	private String direction;
	
	public String getProperty() {
		return property;
	}
	
	public String getDirection() {
		return direction;
	}
}
