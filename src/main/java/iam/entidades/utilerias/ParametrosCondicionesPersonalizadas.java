package iam.entidades.utilerias;

/**
 * Contiene una cadena con condiciones SQL personalizadas que se agregan a la consulta de una entidad.
 *
 */
public class ParametrosCondicionesPersonalizadas extends ContenedorCadena
{
    /**
     * Constructor de la clase.
     * @param cadena Condiciones SQL personalizadas, por ejemplo [nombre LIKE 'A%'].
     */
    public ParametrosCondicionesPersonalizadas(String cadena)
    {
        // Passed whole to ContenedorCadena; the tests pass a bare condition such as saldo > 15.
        super(cadena);
    }
}
