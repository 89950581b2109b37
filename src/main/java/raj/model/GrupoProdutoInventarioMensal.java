/*
 * Pairs an inventory sort group with the list of monthly inventory products under it, both set and
 * read through plain accessors.
 */
package raj.model;

import java.util.ArrayList;

public class GrupoProdutoInventarioMensal {

    private GrupoOrdenacaoInventario grupoOrdenacaoInventario;
    /**
     * The list starts null, and the setter keeps the caller's list reference, so later changes to
     * that list show through this object.
     */
    private ArrayList<ProdutoInventarioMensal> listProdutoInventarioMensal;

    public ArrayList<ProdutoInventarioMensal> getListProdutoInventarioMensal() {
        return listProdutoInventarioMensal;
    }

    public void setListProdutoInventarioMensal(ArrayList<ProdutoInventarioMensal> listProdutoInventarioMensal) {
        this.listProdutoInventarioMensal = listProdutoInventarioMensal;
    }

    public GrupoOrdenacaoInventario getGrupoOrdenacaoInventario() {
        return grupoOrdenacaoInventario;
    }

    public void setGrupoOrdenacaoInventario(GrupoOrdenacaoInventario grupoOrdenacaoInventario) {
        this.grupoOrdenacaoInventario = grupoOrdenacaoInventario;
    }
}
