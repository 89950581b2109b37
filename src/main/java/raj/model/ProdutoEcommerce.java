package raj.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product of the store's RAJ e-commerce whose sale can be paused there. pausado is 1 while the
 * product is paused and 0 while it is on sale. mapAdicionais maps each add-on group of the product
 * to its items, in the order they were put in; it starts empty.
 */
public class ProdutoEcommerce {

    private String codigo;
    private String nome;
    private int pausado = 0;
    private Map<GrupoComplemento, ArrayList<ItemGrupoComplemento>> mapAdicionais = new LinkedHashMap<>();

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getPausado() {
        return pausado;
    }

    public void setPausado(int pausado) {
        this.pausado = pausado;
    }

    public Map<GrupoComplemento, ArrayList<ItemGrupoComplemento>> getMapAdicionais() {
        return mapAdicionais;
    }

    public void setMapAdicionais(Map<GrupoComplemento, ArrayList<ItemGrupoComplemento>> mapAdicionais) {
        this.mapAdicionais = mapAdicionais;
    }
}
