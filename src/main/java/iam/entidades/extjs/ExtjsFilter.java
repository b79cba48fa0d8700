package iam.entidades.extjs;

/**
 * Filtro enviado por un grid de ExtJS: campo, valor, operador y tipo de dato.
 */
public class ExtjsFilter 
{
	private String key;
	private String value;
	/**
	 * Starts as "eq", so a filter whose operator is never set compares by equality.
	 */
	private String operator = "eq";
	private String type;
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
