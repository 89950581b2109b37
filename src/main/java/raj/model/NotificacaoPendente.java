package raj.model;

/**
 * Pending notification; toString joins the code and the text with no separator, so "12" and "Oi"
 * give "12Oi".
 */
public class NotificacaoPendente {
    public String codigo_notificacao_pdv = "";
    public String texto_notificacao_pdv = "";

    @Override
    public String toString(){
        String exibir = codigo_notificacao_pdv + texto_notificacao_pdv;
        return exibir;
    }
}
