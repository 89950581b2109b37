package raj.model;

/**
 * Municipality code, name and state abbreviation, all plain strings.
 */
public class Municipio {
    public String codigo = "";
    public String descricao = "";
    public String UF = "";
}
