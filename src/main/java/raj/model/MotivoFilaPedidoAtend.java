package raj.model;

/**
 * Queue-reason record whose toString returns only the description, so that text is all that
 * appears when the object is shown as a String.
 */
public class MotivoFilaPedidoAtend {
    public int codigo_motivos_fila_usuario_atend = 0;
    public int tipo_motivo = 0;
    public String descricao = "";

    @Override
    public String toString(){
        return descricao;
    }
}
