package raj.model;

/**
 * Links a sale code, value and date to a Sorveteiro object through getter and setter pairs.
 */
public class PedidoSorveteiro {
    private String codigo_venda;
    private double valor;
    private String data_venda;
    /**
     * Starts null; the setter keeps the given reference, so later changes to that Sorveteiro
     * object are visible through getSorveteiro.
     */
    private Sorveteiro sorveteiro;

    public String getCodigoVenda(){
        return this.codigo_venda;
    }

    public void setCodigoVenda(String codigo_venda){
        this.codigo_venda = codigo_venda;
    }

    public double getValor(){
        return this.valor;
    }

    public void setValor(double valor){
        this.valor = valor;
    }

    public String getDataVenda(){
        return this.data_venda;
    }

    public void setDataVenda(String data_venda){
        this.data_venda = data_venda;
    }

    public Sorveteiro getSorveteiro(){
        return this.sorveteiro;
    }

    public void setSorveteiro(Sorveteiro sorveteiro){
        this.sorveteiro = sorveteiro;
    }
}
