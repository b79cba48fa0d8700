/*
 * Turns sort definitions into a SQL field list such as field ASC,other DESC. Sorts come either
 * from a JSON array parsed by Gson or from one field and direction, which are wrapped into the
 * same JSON form. getOrdenacionSQL validates each field and direction, and getParametrosOrdenacion
 * wraps the result.
 */
package iam.entidades.extjs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import iam.entidades.utilerias.ParametrosOrdenacion;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExtjsSortManager {
	private ArrayList<ExtjsSort> ordenaciones;
	
	public ExtjsSortManager(String jsonOrdenaciones){
		if(jsonOrdenaciones == null) return;
		establecerOrdenaciones(jsonOrdenaciones);
	}
	
	/**
	 * If either argument is null, ordenaciones stays null and getOrdenacionSQL returns null. The
	 * field passes through formatoCamposBD here and again in getOrdenacionSQL.
	 */
	public ExtjsSortManager(String campo, String direccion) {
		if((campo==null) || (direccion == null)) return;
		ReflexionesEntidades re = new ReflexionesEntidades();
		campo = re.formatoCamposBD(campo);
		String json = "[{\"property\":\""+campo+"\",\"direction\":\""+direccion+"\"}]";
		establecerOrdenaciones(json);
	}

	private void establecerOrdenaciones(String jsonOrdenaciones){
		Gson g = new Gson();
		Type listType = new TypeToken<List<ExtjsSort>>() {}.getType();
		this.ordenaciones = g.fromJson(jsonOrdenaciones, listType);
	}
	public ArrayList<ExtjsSort> getOrdenaciones() {
		return ordenaciones;
	}

	public void setOrdenaciones(ArrayList<ExtjsSort> ordenaciones) {
		this.ordenaciones = ordenaciones;
	}
	
	/**
	 * Each field name, after formatoCamposBD, may contain only letters, digits, underscore, dollar
	 * and dot; any other name throws IllegalArgumentException and ends the whole call.
	 */
	public String getOrdenacionSQL(){
		StringBuilder sb = new StringBuilder();
		if(ordenaciones==null) return null;
		if(ordenaciones.isEmpty()) return null;
		boolean first = true;
		ReflexionesEntidades re = new ReflexionesEntidades();
		for(ExtjsSort o : ordenaciones){
			if(!first) sb.append(",");
			first = false;
			String campo = re.formatoCamposBD(o.getProperty());
			if (campo == null || !campo.matches("^[\\p{L}\\p{N}_$.]+$"))
				throw new IllegalArgumentException("Campo de ordenacion no valido.");
			sb.append(campo);
			sb.append(" ");
			sb.append(formatoDireccion(o.getDirection()));
		}
		return sb.toString();
	}
	
	/**
	 * Trims and upper-cases first, so " desc" yields DESC; any other word throws.
	 */
	private static String formatoDireccion(String direccion) {
		String d = direccion.trim().toUpperCase();
		if (d.equals("ASC") || d.equals("DESC")) return d;
		throw new IllegalArgumentException("Direccion de ordenacion no valida.");
	}
	
	public ParametrosOrdenacion getParametrosOrdenacion() {
		ParametrosOrdenacion po = null;
		String cadenaCampos = getOrdenacionSQL();
		if(cadenaCampos!=null)
			po = new ParametrosOrdenacion(cadenaCampos, null);
		return po;
	}
}
