package raj.model;

/**
 * A gift product; when qtdSelecionadoTemp is positive, toString adds a marker in front, so 2, code
 * 7 and "Copo" give "Selec.(2) -> 7 | Copo".
 */
public class ModelProdutoBrinde {
    public int codigo_produto = 0;
    public String descricao_produto = "";

    public int qtdSelecionadoTemp = 0;

    @Override
    public String toString(){
        String selec = "";
        if(qtdSelecionadoTemp > 0){
           selec = "Selec.(" + qtdSelecionadoTemp + ") -> ";
        }
        return selec + codigo_produto + " | " + descricao_produto;
    }
}
