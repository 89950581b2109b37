package raj.model;

/**
 * Group and subgroup discount promotion settings; toString puts the percentage before the
 * description, so 15.0 and "Bebidas" give "15.0% - Bebidas".
 */
public class ModelMotorPromoDescontoGrupoSubgrupo {
    public int codigo_motor_promocao = 0;
    public double qtd_alvo_grupo = 0;
    public String descricao = "";
    public String Cd_grupo = "";
    public String Cd_sub_grupo = "";
    public double percentual_desconto_grupo_produto = 0;

    @Override
    public String toString(){
        return percentual_desconto_grupo_produto + "% - " + descricao;
    }
}
