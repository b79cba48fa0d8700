package iam.entidades.utilerias;

import iam.entidades.EntidadComplemento;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.modulos.ModeloModuloEntidadesException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Maps entity fields to SQL text by reflection. Every method walks the runtime class and then each
 * superclass, stopping before Object, so inherited fields count too. String fields are columns. A
 * non-null field of any other type is treated as an EntidadComplemento. Modifiers are not checked,
 * so a static String field is also treated as a column.
 */
public class ReflexionesEntidades{
	/** Lista de complementos de la entidad */
	protected ArrayList<AtributoComplementoNombreCampo> complementosEntidad;
	
	public ReflexionesEntidades(){
		
	}
	/**Obtiene la lista de atributos separados por comas de una entidad 
	 * @return lista de atributos en notación SQL. */
	public String getListaAtributos(Object entidad){
		return getListaAtributos(entidad,false);
	}
	/**Obtiene la lista de atributos separados por comas de una entidad 
	 * @param excluirIdEntidad si va con true excluye al atributo id de la lista
	 * @return lista de atributos en notación SQL. */
	public String getListaAtributos(Object entidad,boolean excluirIdEntidad){
		Field field;
		Class clase = entidad.getClass();
		StringBuilder atributos = new StringBuilder();
		boolean anteponerComa = false; // Se pone coma cuando no es el primer valor a asignar
		//Recolectar lista de complementos
		complementosEntidad = new ArrayList<AtributoComplementoNombreCampo>();
		
		// Subclass fields come out before parent fields; within one class the order is whatever
		// getDeclaredFields returns. getListaAtributosAsignados and getListaValoresAsignados walk
		// the same way and skip the same null Strings, so their column and value lists line up
		// position by position.
		do{
			Field[] properties =  clase.getDeclaredFields();
			
			 for (int i = 0; i < properties.length; i++) {
				field = properties[i];
				field.setAccessible(true); // se habilita el permiso a los campos
				//Ignorar atributos que sean clases
				if(field.getType()==String.class){
					// Only a String field named exactly "id" is dropped. Null Strings are still
					// listed here, unlike in getListaAtributosAsignados.
					if(excluirIdEntidad){
						if(field.getName().equals("id")){
							continue;
						}
					}
					//No va directo al StringBuilder sino que primero se va a tokenizar con comas
					if(anteponerComa){
						atributos.append(",");
					}
					atributos.append(formatoCamposBD(field.getName()));
					anteponerComa = true;
				} else{
					try {
						// A non-null value that is not an EntidadComplemento, such as a boxed
						// primitive, throws ClassCastException on the cast and is silently
						// skipped.
						if(field.get(entidad)!=null){
							EntidadComplemento complemento = (EntidadComplemento)field.get(entidad);
							AtributoComplementoNombreCampo ct = new AtributoComplementoNombreCampo(field.getName(),complemento);
							complementosEntidad.add(ct);
						}
						
					} catch (Exception e){}
				}

			 }
			 
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		return atributos.toString();
	}
	
	
	/** Obtiene la lista de atributos que fueron asignados validando el campo que se reflexiona sea diferente de null
	 * así como también devuelve el listado de complementos.
	 * @param entidad Objeto al cual se reflexionará su listado de atributos asignados, es decir los campos que sean diferentes de null
	 * @return Lista de atributos que se haya asignado en el objeto en la fase de obtener sus atributos */
	public String getListaAtributosAsignados(Object entidad) throws AdministradorEntidadBaseDatosException{
		Field field;
		Class clase = entidad.getClass();
		StringBuilder atributos = new StringBuilder();
		boolean anteponerComa = false; //se pone coma cuando no es el primer valor a asignar
		//Recolectar lista de complementos
		complementosEntidad = new ArrayList<AtributoComplementoNombreCampo>();
		
		do{
			Field[] properties =  clase.getDeclaredFields();
			
			 for (int i = 0; i < properties.length; i++){
				field = properties[i];
				field.setAccessible(true); // Se habilita el permiso a los campos
				try{
					if(field.getType()==String.class){
						//Ignorar atributos sin valor
						if(field.get(entidad)==null){
							continue;
						}
						//No va directo al StringBuilder sino que primero se va a tokenizar con comas
						if(anteponerComa){
							atributos.append(",");
						}
						atributos.append(formatoCamposBD(field.getName()));
						anteponerComa = true;
					} else{
						try {
							if(field.get(entidad)!=null){
								EntidadComplemento complemento = (EntidadComplemento)field.get(entidad);
								AtributoComplementoNombreCampo ct = new AtributoComplementoNombreCampo(field.getName(),complemento);
								complementosEntidad.add(ct);
							}
							
						} catch (Exception e){}
					}
				} catch(IllegalArgumentException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de atributos asignados.",ex));
				} catch(IllegalAccessException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de atributos asignados.",ex));
				}
			 }
			 
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		return atributos.toString();
	}
	
	/** Obtiene la lista de valores entre comillas simples de los atributos String que fueron asignados,
	 * es decir los campos que sean diferentes de null.
	 * @param entidad Objeto al cual se reflexionará su listado de valores asignados
	 * @return Lista de valores separados por comas */
	public String getListaValoresAsignados(Object entidad) throws AdministradorEntidadBaseDatosException, ModeloModuloEntidadesException{
		// Only String fields are read. Complements are neither listed nor collected, so
		// complementosEntidad keeps whatever the previous call left in it.
		Field field;
		Class clase = entidad.getClass();
		StringBuilder valores = new StringBuilder();
		boolean anteponerComa = false; //se pone coma cuando no es el primer valor a asignar
		
		do{
			Field[] properties =  clase.getDeclaredFields();
			
			 for (int i = 0; i < properties.length; i++){
				field = properties[i];
				field.setAccessible(true); // Se habilita el permiso a los campos
				try{
					if(field.getType()==String.class){
						//Ignorar atributos sin valor
						if(field.get(entidad)==null){
							continue;
						}
						String valorCampo = field.get(entidad).toString();
						// Stored values never hold a raw single quote or backslash: O'Neil is
						// written as O&#39;Neil. setValoresAtributos turns it back when reading.
						if(valorCampo.contains("'") || valorCampo.contains("\\")){
							//Remplazar comillas simples y diagonales invertidas por la entidad HTML correspondiente
							valorCampo = escaparValorSQL(valorCampo);
						}
						
						//No va directo al StringBuilder sino que primero se va a tokenizar con comas
						if(anteponerComa){
							valores.append(",");
						}
						valores.append("'");
						valores.append(valorCampo);
						valores.append("'");
						anteponerComa = true;
					}
				} catch(IllegalArgumentException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de valores asignados.",ex));
				} catch(IllegalAccessException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de valores asignados.",ex));
				}
			 }
			 
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		
		return valores.toString();
	}
	
	/**Obtiene una cadena de pares atributo='valor' separados por comas para el funcionamiento correcto con SQL,
	 * así como también el listado de complementos.
	 * @param entidad objeto el cual será reflexionado
	 * @param excluirIdEntidad se excluye al atributo llamado id
	 * 
	 * */
	public String getListaAtributosValoresAsignados(Object entidad, boolean excluirIdEntidad) throws AdministradorEntidadBaseDatosException, ModeloModuloEntidadesException{
		Field field;
		Class clase = entidad.getClass();
		StringBuilder valores = new StringBuilder();
		boolean anteponerComa = false; //se pone coma cuando no es el primer valor a asignar
		
		//Recolectar lista de complementos
		complementosEntidad = new ArrayList<AtributoComplementoNombreCampo>();
		do{
			Field[] properties =  clase.getDeclaredFields();
			
			 for (int i = 0; i < properties.length; i++){
				field = properties[i];
				field.setAccessible(true); // Se habilita el permiso a los campos
				
				// The id check runs before the type test, so a field named id is skipped even when
				// it holds a complement.
				if(excluirIdEntidad){
					if(field.getName().equals("id")){
						continue;
					}
				}
				
				try{
					//Ignorar atributos que sean clases
					
					if(field.getType()==String.class){
						if(field.get(entidad)==null){
							continue;
						}
						String valorCampo = field.get(entidad).toString();
						if(valorCampo.contains("'") || valorCampo.contains("\\")){
							//Remplazar comillas simples y diagonales invertidas por la entidad HTML correspondiente
							valorCampo = escaparValorSQL(valorCampo);
						}
						
						//No va directo al StringBuilder sino que primero se va a tokenizar con comas
						if(anteponerComa){
							valores.append(",");
						}
						// Example: with nombreCompleto="Ana", id="7" and excluirIdEntidad true,
						// the result is nombre_completo='Ana'.
						valores.append(formatoCamposBD(field.getName())+"='");
						valores.append(valorCampo);
						valores.append("'");
						anteponerComa = true;
						
					} else {
						try {
							if(field.get(entidad)!=null){
								EntidadComplemento complemento = (EntidadComplemento)field.get(entidad);
								AtributoComplementoNombreCampo ct = new AtributoComplementoNombreCampo(field.getName(),complemento);
								complementosEntidad.add(ct);
							}
						} catch (Exception e){}
					}
				} catch(IllegalArgumentException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de atributos/valores asignados.",ex));
				} catch(IllegalAccessException ex){
					throw(new AdministradorEntidadBaseDatosException("Error al obtener el listado de atributos/valores asignados.",ex));
				}
			 }
			 
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		
		return valores.toString();
	}
	
	/**Obtiene todos los atributos asignados de forma pareada:Atributo,Tipo,Valor
	 * @param entidad entidad de la cual se obtendrá el listado de atributos asignados
	 * @return listado de atributos asignados en forma de patrón. <CODE>AtributoTipoValor</CODE> cada atributo
	 * va a representar un <CODE>AtributoTipoValor</CODE> y este nos ayudará después a realizar el matching para la construcción
	 * de la cadena SQL */
	public ArrayList<AtributoTipoValor> getAtributosAsignados(Object entidad) throws AdministradorEntidadBaseDatosException  {
		ArrayList<AtributoTipoValor> atributos = new ArrayList<AtributoTipoValor>();
		Field field;
		Class clase = entidad.getClass();
		do{
			Field[] properties =  clase.getDeclaredFields();
			 for (int i = 0; i < properties.length; i++){
				field = properties[i];
				field.setAccessible(true); // Se habilita el permiso a los campos
				//Ignorar atributos que sean clases
				try{
					if(field.getType()==String.class){
						if(field.get(entidad)==null){
							continue;
						}
						//Esta línea insertará las parejas de manera reversa, es decir un atributo padre se agregará primero que uno de un hijo.
						//De esta manera se realizará el match de manera correcta respetando la jerarquía.
						//En el caso del matching, se debe hacer el match con cada campo de cada entidad.
						 atributos.add(0, new AtributoTipoValor(formatoCamposBD(field.getName()),field.get(entidad).toString(),clase));
					}
				} catch(IllegalArgumentException ex){
					throw(new AdministradorEntidadBaseDatosException("No se pudo obtener el listado de atributos de la entidad. ",ex));
				} catch(IllegalAccessException ex){
					throw(new AdministradorEntidadBaseDatosException("No se pudo obtener el listado de atributos de la entidad. ",ex));
				}
			 }
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		return atributos;
	}
	
	/**Obtiene todos los complementos asignados de forma pareada: nombre del campo y complemento
	 * @param entidad entidad de la cual se obtendrá el listado de complementos asignados
	 * @return listado de complementos asignados, cada uno representado por un <CODE>AtributoComplementoNombreCampo</CODE> */
	public ArrayList<AtributoComplementoNombreCampo> getComplementosAsignados(Object entidad) throws AdministradorEntidadBaseDatosException  {
		// Returns a fresh list and does not touch complementosEntidad. Values that cannot be read
		// or are not complements are skipped silently.
		ArrayList<AtributoComplementoNombreCampo> atributos = new ArrayList<AtributoComplementoNombreCampo>();
		Field field;
		Class clase = entidad.getClass();
		do{
			Field[] properties =  clase.getDeclaredFields();
			 for (int i = 0; i < properties.length; i++){
				field = properties[i];
				field.setAccessible(true); // Se habilita el permiso a los campos
				//Ignorar atributos String
				try{
					if(field.getType()!=String.class && field.get(entidad)!=null){
						EntidadComplemento complemento = (EntidadComplemento)field.get(entidad);
						AtributoComplementoNombreCampo ct = new AtributoComplementoNombreCampo(field.getName(),complemento);
						atributos.add(ct);
					}
				} catch (Exception e){}
			 }
			 //Obteniendo clase padre
			 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		return atributos;
	}
	
	/**
	 * Asigna los valores correspondientes a los atributos de una entidad.
	 * @param rs conjunto de datos con las relaciones correspondientes. El atributo ha sido identificado como columna
	 * @param entidad objeto de la misma clase de la consulta al cual se asignarán los valores correspondientes a 
	 * la entidad.
	 */
	public void setValoresAtributos(ResultSet rs, Object entidad){
		complementosEntidad = new ArrayList<AtributoComplementoNombreCampo>();
		Field field;
		
		String strAtributo;
		Class clase = entidad.getClass();
		do{
			Field[] properties =  clase.getDeclaredFields();
			 for (int i = 0; i < properties.length; i++){
				try{
					field = properties[i];
					field.setAccessible(true); //se habilita el permiso a los campos
					// Ignorar atributos que sean clases
					if(field.getType() == String.class){
						strAtributo = formatoCamposBD(field.getName());
						String s;
						try{
							// A column missing from the ResultSet throws SQLException, which is
							// ignored, so that field keeps its previous value. A SQL NULL sets the
							// field to null.
							s = rs.getString(strAtributo);
							// Only &#39; and &#92; are turned back; any other sequence starting
							// with &# stays as it is.
							if(s!=null && s.contains("&#")){
								//Se restauran las comillas simples y diagonales invertidas guardadas como entidad HTML
								field.set(entidad, s.replace("&#39;", "'").replace("&#92;", "\\"));
							} else{
								field.set(entidad, s);
							}
						} catch(SQLException e) {}
					} else{
						// Complements are taken from the entity as it already stands, not from the
						// ResultSet.
						try {
							if(field.get(entidad)!=null){
								EntidadComplemento complemento = (EntidadComplemento)field.get(entidad);
								AtributoComplementoNombreCampo ct = new AtributoComplementoNombreCampo(field.getName(),complemento);
								complementosEntidad.add(ct);
							}
						} catch (Exception e){}
					}
				} catch(IllegalArgumentException e){
				} catch (IllegalAccessException e){
				}
		  }
		 //Obteniendo clase padre
		 clase = clase.getSuperclass();
		}while(clase!=Object.class);
		
	}
	
	/**
	 * Asigna valor y tipo de una entidad complemento.
	 * @param entidad Entidad a la cual se asignará el valor de la entidad complemento
	 * @param complementoTipo entidad complemento que contiene el nombre del campo, el valor del campo y la clase de
	 * la entidad complemento.
	 */
	public void setComplemento(Object entidad, AtributoComplementoNombreCampo complementoTipo){
		// The search does not stop at the first match: every class in the chain that declares a
		// field with this name gets it set. A missing field or a value of the wrong type is
		// ignored.
		Class clase = entidad.getClass();
		Field field;
		do{
			try{
				field = clase.getDeclaredField(complementoTipo.getNombre());
				field.setAccessible(true);
				field.set(entidad, complementoTipo.getValor());
			} catch (Exception e){/**Si no encuentra no hace nada*/}
			//Validar con La clase padre
			clase = clase.getSuperclass();
		}while(clase!=Object.class);
	}
	
	/**Reemplaza comillas simples y diagonales invertidas por su entidad HTML correspondiente*/
	private String escaparValorSQL(String valor){
		return valor.replace("'", "&#39;").replace("\\", "&#92;");
	}
	
	/**Convierte un atributo basado en notación JAVA a notación SQL*/
	public String formatoCamposBD(String atributo){
		// An underscore goes only between a lowercase letter and the uppercase letter right after
		// it, then everything is lowercased. So fechaAlta becomes fecha_alta, idRFC becomes
		// id_rfc, RFCCliente becomes rfccliente, and campo2Valor becomes campo2valor.
		String valor = atributo.replaceAll("([a-z]){1}([A-Z]{1})","$1_$2"); //Se pone restricción para evitar reemplazar caracteres no deseados como "_L_"
		return valor.toLowerCase();
	}
	
	/**Convierte una cadena de lista de atributos y valores a una cadena para una condición SQL,
	 * si existe alguna cadena en la lista separada por comas, eso lo vuelve le mismo en el SQL*/
	public String listaCamposValoresACondicionesSQL(String lista){
		// Turns the output of getListaAtributosValoresAsignados into a condition by replacing the
		// separating commas with AND: nombre='a,b',edad=3 becomes nombre='a,b' AND edad=3. Commas
		// inside quotes survive because the next comma is searched from the closing quote. A
		// quoted value must not hold a raw single quote, which holds for values escaped by
		// escaparValorSQL.
		StringBuilder sb = new StringBuilder();
		
		int index;
		int i = 0;
		boolean firstLoop = true;
		
		index = lista.indexOf('=',i);
		// The loop ends when no further '=' is found. Input with no '=', or whose only '=' is at
		// position 0, yields an empty string.
		while(index>0){
			if(!firstLoop){
				sb.append(" AND ");
			}
			if(lista.charAt(index+1)=='\''){
				//String
				index =lista.indexOf("'",index+2);
				sb.append(lista.substring(i,index+1));
				i = index;// la coma deberá estar despues de este caracter
				int tmp = lista.indexOf(',',index);
				//si encuentra una coma mayor al index entonces lo salta
				if(tmp>0){
					i = tmp + 1;
				}
			} else{
				//B) tipo de dato diferente a string
				int tmp = lista.indexOf(',',index);
				if(tmp>0){
					sb.append(lista.substring(i,tmp));
					i = tmp + 1;
				} else{
					sb.append(lista.substring(i));
					i = lista.length();
				}
			}
			index = lista.indexOf('=',i);
			firstLoop = false;
		}
		
		return sb.toString();
	}
	
	
	/**Asigna un valor "null" a campos String de una entidad, en caso de que tenga atributos de 
	 * tipo clase, entonces manda llamar este mismo método de forma recursiva.*/
	public void setNullString(Object objeto){
		// Replaces every null String field with the four-character text "null", walking the same
		// class chain and recursing into each non-null complement. Fields that already hold a
		// value are left alone.
		Class clase = objeto.getClass();
		String s;
		do{
			Field[] properties =  clase.getDeclaredFields();
			for (int i = 0; i < properties.length; i++){
				try{
					Field field = properties[i];
					field.setAccessible(true); //se habilita el permiso a los campos
					if(field.getType() == String.class){
						//Ignorar atributos que sean clases
						s = (String)field.get(objeto);
						if(s==null){
							field.set(objeto, "null");
						}
					} else {
						try {
							if(field.get(objeto)!=null){
								EntidadComplemento complemento;
								complemento = (EntidadComplemento)field.get(objeto);
								setNullString(complemento);
							}
						} catch (Exception e){}
					} 
				} catch(IllegalArgumentException e){
				} catch (IllegalAccessException e){
				}
		  }
		 //Obteniendo clase padre
		 clase = clase.getSuperclass();
		}while(clase!=Object.class);
	}

	public ArrayList<AtributoComplementoNombreCampo> getComplementosEntidad() {
		return complementosEntidad;
	}
	
}
