package raj.model;

/**
 * Product code, weekday, and start and end times, all kept as plain strings that default to empty.
 */
public class ModelHappyHourProduto {
    public String codigo_produto = "";
    public String dia_semana = "";
    public String horario_inicio = "";
    public String horario_fim = "";
}
