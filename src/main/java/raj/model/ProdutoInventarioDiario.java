/*
 * Pairs a list of products with the sort group they belong to in a daily inventory view.
 */
package raj.model;

import java.util.ArrayList;

public class ProdutoInventarioDiario {
    /**
     * Has no initializer, so getArrProdutos returns null until setArrProdutos is called. The
     * setter keeps the caller's list itself, so later changes to that list show up here.
     */
    private ArrayList<Produto> arrProdutos;
    private GrupoOrdenacaoInventario grupoOrdenacaoInventario;

    public ArrayList<Produto> getArrProdutos() {
        return arrProdutos;
    }

    public void setArrProdutos(ArrayList<Produto> arrProdutos) {
        this.arrProdutos = arrProdutos;
    }

    public GrupoOrdenacaoInventario getGrupoOrdenacaoInventario() {
        return grupoOrdenacaoInventario;
    }

    public void setGrupoOrdenacaoInventario(GrupoOrdenacaoInventario grupoOrdenacaoInventario) {
        this.grupoOrdenacaoInventario = grupoOrdenacaoInventario;
    }
}
