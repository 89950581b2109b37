/*
 * Holds everything recorded for one payment of a sale as a plain mutable bean: callers fill it
 * through setters and read it back through the matching getters, with no validation, conversion or
 * derived values in between. Every private field is a String, and each starts as null except
 * num_venda_aux and info_extra, which start as empty strings. The two public int fields at the end
 * bypass accessors and start at 0. No call order is needed: any field can be set, overwritten or
 * left unset in any sequence, and no field is kept in step with another.
 */
package raj.model;

/**
 * The class declares no constructor, so only the implicit no-argument one exists, and it has no
 * synchronization; an instance shared between threads needs outside locking, and two threads
 * calling setters at once can leave a mix of their values.
 */
public class FormaPagamento {
    
    /**
     * Given an empty-string initialiser, unlike the fields below, so getNum_venda_aux returns ""
     * rather than null on a fresh object; code that treats null as unset will not see this field
     * as unset.
     */
    private String num_venda_aux = "";
    /**
     * Starts null, as do all the String fields from here down except info_extra; a caller reading
     * it before setCodigo_venda_forma_pagamento gets null.
     */
    private String codigo_venda_forma_pagamento;
    /**
     * codigo_venda and protocolo_venda are independent text values; nothing in this class checks
     * or links one to the other.
     */
    private String codigo_venda;
    private String protocolo_venda;
    /**
     * codigo_forma_pagamento and descricao_forma_pagamento are set separately, so changing the
     * code leaves the description as it was until its own setter runs.
     */
    private String codigo_forma_pagamento;
    private String descricao_forma_pagamento;
    /**
     * Kept as text; nothing here converts it or keeps it equal to NUMERO_PARCELAS,
     * solicitacao_qtd_parcelas or tefnovo_parcelas, so each must be filled on its own.
     */
    private String qtd_parcelas;
    /**
     * valor_pago, valor_recebido and valor_troco are separate Strings; no method computes one from
     * the others, so a caller that changes one must update the rest itself, and any parsing or
     * decimal format is left to the caller.
     */
    private String valor_pago;
    private String valor_recebido;
    private String valor_troco;
    /**
     * A String rather than a boolean, so the values it may hold are whatever callers agree on; the
     * class never reads it.
     */
    private String flag_cancelado;
    
    /**
     * The upper-case fields from here to NSU_CORRESPONDENTE_BANCARIO are ordinary instance fields
     * despite their constant-style names: none is static or final, and each has its own getter and
     * setter like the rest.
     */
    private String CODIGO_MODALIDADE_PAGAMENTO;
    private String TEXTO_MODALIDADE_PAGAMENTO;
    private String DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM;
    /**
     * Held as text, not as a date type, so no parsing happens here and an ill-formed value is
     * stored as given.
     */
    private String DATA_HORA_TRANSACAO;
    /**
     * COMPROVANTE_CLIENTE and COMPROVANTE_ESTAB are two separate values; setting one never fills
     * the other.
     */
    private String COMPROVANTE_CLIENTE;
    private String COMPROVANTE_ESTAB;
    private String NOME_INSTITUICAO;
    private String INDICE_TIPO_CARTAO;
    private String NSU_SITEF;
    private String NSU_HOST_AUTORIZADOR;
    private String CODIGO_AUTORIZACAO_CARTAO_CREDITO;
    private String DIGITOS_BIN_CARTAO;
    /**
     * SALDO_A_PAGAR, VALOR_TOTAL_RECEBIDO, VALOR_PAGAMENTO and the other upper-case value fields
     * are stored apart from valor_pago and valor_recebido above; no method copies between the two
     * groups or keeps them consistent.
     */
    private String SALDO_A_PAGAR;
    private String VALOR_TOTAL_RECEBIDO;
    private String VALOR_ENTRADA;
    private String DATA_PRIMEIRA_PARCELA_COMPRA;
    private String VALOR_GORJETA;
    private String VALOR_DEVOLUCAO;
    private String VALOR_PAGAMENTO;
    private String CODIGO_ESTABELECIMENTO;
    private String CODIGO_REDE_AUTORIZADORA_SERVICO;
    private String TAXA_SERVICO;
    /**
     * A second instalment count beside qtd_parcelas; the two are not linked, so a reader must know
     * which one its writer filled.
     */
    private String NUMERO_PARCELAS;
    private String PRIMEIRA_PARCELA_A_VISTA;
    private String INTERVALO_DIAS_PARCELA;
    private String SE_MES_FECHADO;
    /**
     * Separate from NSU_SITEF; setting either leaves the other unchanged.
     */
    private String NSU_SITEF_ORIGINAL;
    private String NSU_CORRESPONDENTE_BANCARIO;
    
    /**
     * data_hora_inserido, data_fiscal and horario are plain text, so any date or time format is
     * fixed by whoever sets them.
     */
    private String data_hora_inserido;
    private String cupom_fiscal;
    private String data_fiscal;
    private String horario;
    private String operador;
    
    /**
     * numero_cupom here, cupom_fiscal above and codigo_cupom below are three independent fields;
     * none is derived from another.
     */
    private String numero_cupom;
    private String numero_transacao_pos;
    private String codigo_adm_cartao;
    private String codigo_pos;
    private String tipo_cartao_pos;
    private String codigo_loja;
    private String codigo_regional;
    private String numero_documento_banco;
    private String nome_cartao;
    /**
     * Not computed from nome_cartao; both are set independently, and nome_cartao_trat stays null
     * unless its own setter is called.
     */
    private String nome_cartao_trat;
    private String nome_provedor;
    
    //PAGSEGURO
    private String moderninha_pagseguro;
    /**
     * This group, down to snpos_pagseguro, follows the same pattern of plain String storage and is
     * not linked to the upper-case card fields such as NSU_SITEF or DIGITOS_BIN_CARTAO.
     */
    private String tipo_cartao_pagseguro;
    private String label_pagseguro;
    private String terminal_serial_number;
    private String transaction_code;
    private String transaction_id;
    private String holder_pagseguro;
    private String bin_pagseguro;
    private String card_application;
    private String card_cryptogram;
    /**
     * holder_name and extended_holder_name are independent; filling one does not fill the other.
     */
    private String holder_name;
    private String extended_holder_name;
    private String available_balance;
    private String buyer_name_pagseguro;
    private String pagseguro_manual;
    private String auto_pagseguro;
    private String snpos_pagseguro;
    
    private String obs_pagamento;
    
    /**
     * The flag and codigo_cliente_fiado are not tied together: setting the flag neither requires
     * nor clears the code, so readers must check both.
     */
    private String flag_fiado;
    private String codigo_cliente_fiado;
    
    /**
     * Same arrangement as the fiado pair above: the flag and codigo_cliente_crediario are set and
     * read separately.
     */
    private String flag_crediario;
    private String codigo_cliente_crediario;
    
    private String codigo_tipo_cliente;
    /**
     * A String, not a boolean, so any yes/no meaning is a convention between callers; the class
     * never reads it.
     */
    private String inserir_fila;
    
    private String codigo_cupom;
    
    /**
     * cvNumber, orderID and authCode use camelCase names and accessors but are stored the same way
     * as the other fields.
     */
    private String cvNumber;
    private String orderID;
    private String authCode;      
    
    /**
     * Only a text code is kept, not a reference to another FormaPagamento, so any lookup based on
     * it happens outside this class.
     */
    private String codigo_forma_pagamento_pai;
    private String cod_tipo_prod_para_desc;
    private String customer_id;
    private String bonus_id;
    private String loja_id;
    /**
     * status_pagamento is free text; no allowed set of values or order of changes is enforced
     * here.
     */
    private String status_pagamento;
    /**
     * Like num_venda_aux, starts as an empty string, so getInfo_extra returns "" rather than null
     * until setInfo_extra replaces it.
     */
    private String info_extra = "";
    
    /**
     * Returns the stored reference; that is "" on a fresh object, or null if setInfo_extra was
     * given null.
     */
    public String getInfo_extra() {
        return info_extra;
    }
    
    /**
     * Returns "" on a fresh object because of the field initialiser, and null only after
     * setNum_venda_aux(null).
     */
    public String getNum_venda_aux() {
        return num_venda_aux;
    }
    
    //Tipo pagamento solicitado
    private String solicitacao_tipo_cartao_pag;
    /**
     * Declared among the accessors but an ordinary instance field; with
     * solicitacao_tipo_cartao_pag it is separate from qtd_parcelas and tipo_cartao_pos, which are
     * never filled from it.
     */
    private String solicitacao_qtd_parcelas;
    
    /**
     * Every getter in this class returns the stored reference as is, null when its setter has not
     * run, with no default or fallback.
     */
    public String getSolicitacao_tipo_cartao_pag() {
        return solicitacao_tipo_cartao_pag;
    }
    
    public String getSolicitacao_qtd_parcelas() {
        return solicitacao_qtd_parcelas;
    }
    
    public String getCodigo_venda_forma_pagamento() {
        return codigo_venda_forma_pagamento;
    }
    
    public String getCodigo_venda() {
        return codigo_venda;
    }
    
    public String getProtocolo_venda() {
        return protocolo_venda;
    }
    
    public String getCodigo_forma_pagamento() {
        return codigo_forma_pagamento;
    }
    
    public String getDescricao_forma_pagamento() {
        return descricao_forma_pagamento;
    }
    
    /**
     * Returns the text as stored; a caller wanting a number must parse it and handle null or
     * non-numeric content itself.
     */
    public String getQtd_parcelas() {
        return qtd_parcelas;
    }
    
    /**
     * No formatting or rounding is applied; the String comes back exactly as setValor_pago
     * received it.
     */
    public String getValor_pago() {
        return valor_pago;
    }
    
    public String getValor_recebido() {
        return valor_recebido;
    }
    
    public String getValor_troco() {
        return valor_troco;
    }
    
    /**
     * Returns null for a fresh object, so callers comparing it to a value should check for null or
     * call equals on the constant.
     */
    public String getFlag_cancelado() {
        return flag_cancelado;
    }
    
    public String getCODIGO_MODALIDADE_PAGAMENTO() {
        return CODIGO_MODALIDADE_PAGAMENTO;
    }
    
    public String getTEXTO_MODALIDADE_PAGAMENTO() {
        return TEXTO_MODALIDADE_PAGAMENTO;
    }
    
    public String getDESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM() {
        return DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM;
    }
    
    public String getDATA_HORA_TRANSACAO() {
        return DATA_HORA_TRANSACAO;
    }
    
    public String getCOMPROVANTE_CLIENTE() {
        return COMPROVANTE_CLIENTE;
    }
    
    public String getCOMPROVANTE_ESTAB() {
        return COMPROVANTE_ESTAB;
    }
    
    public String getNOME_INSTITUICAO() {
        return NOME_INSTITUICAO;
    }
    
    public String getINDICE_TIPO_CARTAO() {
        return INDICE_TIPO_CARTAO;
    }
    
    public String getNSU_SITEF() {
        return NSU_SITEF;
    }
    
    public String getNSU_HOST_AUTORIZADOR() {
        return NSU_HOST_AUTORIZADOR;
    }
    
    public String getCODIGO_AUTORIZACAO_CARTAO_CREDITO() {
        return CODIGO_AUTORIZACAO_CARTAO_CREDITO;
    }
    
    public String getDIGITOS_BIN_CARTAO() {
        return DIGITOS_BIN_CARTAO;
    }
    
    public String getSALDO_A_PAGAR() {
        return SALDO_A_PAGAR;
    }
    
    public String getVALOR_TOTAL_RECEBIDO() {
        return VALOR_TOTAL_RECEBIDO;
    }
    
    public String getVALOR_ENTRADA() {
        return VALOR_ENTRADA;
    }
    
    public String getDATA_PRIMEIRA_PARCELA_COMPRA() {
        return DATA_PRIMEIRA_PARCELA_COMPRA;
    }
    
    public String getVALOR_GORJETA() {
        return VALOR_GORJETA;
    }
    
    public String getVALOR_DEVOLUCAO() {
        return VALOR_DEVOLUCAO;
    }
    
    public String getVALOR_PAGAMENTO() {
        return VALOR_PAGAMENTO;
    }
    
    public String getCODIGO_ESTABELECIMENTO() {
        return CODIGO_ESTABELECIMENTO;
    }
    
    public String getCODIGO_REDE_AUTORIZADORA_SERVICO() {
        return CODIGO_REDE_AUTORIZADORA_SERVICO;
    }
    
    public String getTAXA_SERVICO() {
        return TAXA_SERVICO;
    }
    
    public String getNUMERO_PARCELAS() {
        return NUMERO_PARCELAS;
    }
    
    public String getPRIMEIRA_PARCELA_A_VISTA() {
        return PRIMEIRA_PARCELA_A_VISTA;
    }
    
    public String getINTERVALO_DIAS_PARCELA() {
        return INTERVALO_DIAS_PARCELA;
    }
    
    public String getSE_MES_FECHADO() {
        return SE_MES_FECHADO;
    }
    
    public String getNSU_SITEF_ORIGINAL() {
        return NSU_SITEF_ORIGINAL;
    }
    
    public String getNSU_CORRESPONDENTE_BANCARIO() {
        return NSU_CORRESPONDENTE_BANCARIO;
    }
    
    public String getData_hora_inserido() {
        return data_hora_inserido;
    }
    
    public String getCupom_fiscal() {
        return cupom_fiscal;
    }
    
    public String getData_fiscal() {
        return data_fiscal;
    }
    
    public String getHorario() {
        return horario;
    }
    
    public String getOperador() {
        return operador;
    }
    
    public String getNumero_cupom() {
        return numero_cupom;
    }
    
    public String getNumero_transacao_pos() {
        return numero_transacao_pos;
    }
    
    public String getCodigo_adm_cartao() {
        return codigo_adm_cartao;
    }
    
    public String getCodigo_pos() {
        return codigo_pos;
    }
    
    public String getTipo_cartao_pos() {
        return tipo_cartao_pos;
    }
    
    public String getCodigo_loja() {
        return codigo_loja;
    }
    
    public String getCodigo_regional() {
        return codigo_regional;
    }
    
    public String getNumero_documento_banco() {
        return numero_documento_banco;
    }
    
    public String getNome_cartao() {
        return nome_cartao;
    }
    
    public String getNome_cartao_trat() {
        return nome_cartao_trat;
    }
    
    public String getNome_provedor() {
        return nome_provedor;
    }
    
    public String getModerninha_pagseguro() {
        return moderninha_pagseguro;
    }
    
    public String getTipo_cartao_pagseguro() {
        return tipo_cartao_pagseguro;
    }
    
    public String getLabel_pagseguro() {
        return label_pagseguro;
    }
    
    public String getTerminal_serial_number() {
        return terminal_serial_number;
    }
    
    public String getTransaction_code() {
        return transaction_code;
    }
    
    public String getTransaction_id() {
        return transaction_id;
    }
    
    public String getHolder_pagseguro() {
        return holder_pagseguro;
    }
    
    public String getBin_pagseguro() {
        return bin_pagseguro;
    }
    
    public String getCard_application() {
        return card_application;
    }
    
    public String getCard_cryptogram() {
        return card_cryptogram;
    }
    
    public String getHolder_name() {
        return holder_name;
    }
    
    public String getExtended_holder_name() {
        return extended_holder_name;
    }
    
    public String getAvailable_balance() {
        return available_balance;
    }
    
    public String getBuyer_name_pagseguro() {
        return buyer_name_pagseguro;
    }
    
    public String getPagseguro_manual() {
        return pagseguro_manual;
    }
    
    public String getAuto_pagseguro() {
        return auto_pagseguro;
    }
    
    public String getSnpos_pagseguro() {
        return snpos_pagseguro;
    }
    
    public String getObs_pagamento() {
        return obs_pagamento;
    }
    
    public String getFlag_fiado() {
        return flag_fiado;
    }
    
    public String getCodigo_cliente_fiado() {
        return codigo_cliente_fiado;
    }
    
    public String getFlag_crediario() {
        return flag_crediario;
    }
    
    public String getCodigo_cliente_crediario() {
        return codigo_cliente_crediario;
    }
    
    public String getCodigo_tipo_cliente() {
        return codigo_tipo_cliente;
    }
    
    public String getInserir_fila() {
        return inserir_fila;
    }
    
    public String getCodigo_cupom() {
        return codigo_cupom;
    }
    
    public String getCvNumber() {
        return cvNumber;
    }
    
    public String getOrderID() {
        return orderID;
    }
    
    public String getAuthCode() {
        return authCode;
    }
    
    public String getCodigo_forma_pagamento_pai() {
        return codigo_forma_pagamento_pai;
    }
    
    public String getCod_tipo_prod_para_desc() {
        return cod_tipo_prod_para_desc;
    }
    
    public String getCustomer_id() {
        return customer_id;
    }
    
    public String getBonus_id() {
        return bonus_id;
    }
    
    public String getLoja_id() {
        return loja_id;
    }
    
    public String getStatus_pagamento() {
        return status_pagamento;
    }
    
    /**
     * Accepts null, which replaces the empty-string default, so later reads return null.
     */
    public void setNum_venda_aux(String num_venda_aux) {
        this.num_venda_aux = num_venda_aux;
    }
    
    /**
     * Each setter stores its argument without trimming, null checks or format checks and touches
     * no other field; calling it again simply overwrites the earlier value.
     */
    public void setCodigo_venda_forma_pagamento(String codigo_venda_forma_pagamento) {
        this.codigo_venda_forma_pagamento = codigo_venda_forma_pagamento;
    }
    
    public void setCodigo_venda(String codigo_venda) {
        this.codigo_venda = codigo_venda;
    }
    
    public void setProtocolo_venda(String protocolo_venda) {
        this.protocolo_venda = protocolo_venda;
    }
    
    public void setCodigo_forma_pagamento(String codigo_forma_pagamento) {
        this.codigo_forma_pagamento = codigo_forma_pagamento;
    }
    
    public void setDescricao_forma_pagamento(String descricao_forma_pagamento) {
        this.descricao_forma_pagamento = descricao_forma_pagamento;
    }
    
    public void setQtd_parcelas(String qtd_parcelas) {
        this.qtd_parcelas = qtd_parcelas;
    }
    
    /**
     * No check that the value is numeric or non-negative; an empty or malformed string is stored
     * as given.
     */
    public void setValor_pago(String valor_pago) {
        this.valor_pago = valor_pago;
    }
    
    public void setValor_recebido(String valor_recebido) {
        this.valor_recebido = valor_recebido;
    }
    
    public void setValor_troco(String valor_troco) {
        this.valor_troco = valor_troco;
    }
    
    public void setFlag_cancelado(String flag_cancelado) {
        this.flag_cancelado = flag_cancelado;
    }
    
    /**
     * The parameter differs from the field only in case, which Java treats as a different name, so
     * the this. prefix is not strictly needed here.
     */
    public void setCODIGO_MODALIDADE_PAGAMENTO(String codigo_modalidade_pagamento) {
        this.CODIGO_MODALIDADE_PAGAMENTO = codigo_modalidade_pagamento;
    }
    
    public void setTEXTO_MODALIDADE_PAGAMENTO(String texto_modalidade_pagamento) {
        this.TEXTO_MODALIDADE_PAGAMENTO = texto_modalidade_pagamento;
    }
    
    /**
     * The parameter name is shorter than the field it fills; the value still goes to
     * DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM.
     */
    public void setDESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM(String descritivo_modalidade_pagamento) {
        this.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = descritivo_modalidade_pagamento;
    }
    
    public void setDATA_HORA_TRANSACAO(String data_hora_transacao) {
        this.DATA_HORA_TRANSACAO = data_hora_transacao;
    }
    
    public void setCOMPROVANTE_CLIENTE(String comprovante_cliente) {
        this.COMPROVANTE_CLIENTE = comprovante_cliente;
    }
    
    public void setCOMPROVANTE_ESTAB(String comprovante_estab) {
        this.COMPROVANTE_ESTAB = comprovante_estab;
    }
    
    public void setNOME_INSTITUICAO(String nome_instituicao) {
        this.NOME_INSTITUICAO = nome_instituicao;
    }
    
    public void setINDICE_TIPO_CARTAO(String indice_tipo_cartao) {
        this.INDICE_TIPO_CARTAO = indice_tipo_cartao;
    }
    
    public void setNSU_SITEF(String nsu_sitef) {
        this.NSU_SITEF = nsu_sitef;
    }
    
    public void setNSU_HOST_AUTORIZADOR(String nsu_host_autorizador) {
        this.NSU_HOST_AUTORIZADOR = nsu_host_autorizador;
    }
    
    public void setCODIGO_AUTORIZACAO_CARTAO_CREDITO(String codigo_autorizacao_cartao_credito) {
        this.CODIGO_AUTORIZACAO_CARTAO_CREDITO = codigo_autorizacao_cartao_credito;
    }
    
    public void setDIGITOS_BIN_CARTAO(String digitos_bin_cartao) {
        this.DIGITOS_BIN_CARTAO = digitos_bin_cartao;
    }
    
    public void setSALDO_A_PAGAR(String saldo_a_pagar) {
        this.SALDO_A_PAGAR = saldo_a_pagar;
    }
    
    public void setVALOR_TOTAL_RECEBIDO(String valor_total_recebido) {
        this.VALOR_TOTAL_RECEBIDO = valor_total_recebido;
    }
    
    public void setVALOR_ENTRADA(String valor_entrada) {
        this.VALOR_ENTRADA = valor_entrada;
    }
    
    public void setDATA_PRIMEIRA_PARCELA_COMPRA(String data_primeira_parcela_compra) {
        this.DATA_PRIMEIRA_PARCELA_COMPRA = data_primeira_parcela_compra;
    }
    
    public void setVALOR_GORJETA(String valor_gorjeta) {
        this.VALOR_GORJETA = valor_gorjeta;
    }
    
    public void setVALOR_DEVOLUCAO(String valor_devolucao) {
        this.VALOR_DEVOLUCAO = valor_devolucao;
    }
    
    public void setVALOR_PAGAMENTO(String valor_pagamento) {
        this.VALOR_PAGAMENTO = valor_pagamento;
    }
    
    public void setCODIGO_ESTABELECIMENTO(String codigo_estabelecimento) {
        this.CODIGO_ESTABELECIMENTO = codigo_estabelecimento;
    }
    
    public void setCODIGO_REDE_AUTORIZADORA_SERVICO(String codigo_rede_autorizadora_servico) {
        this.CODIGO_REDE_AUTORIZADORA_SERVICO = codigo_rede_autorizadora_servico;
    }
    
    public void setTAXA_SERVICO(String taxa_servico) {
        this.TAXA_SERVICO = taxa_servico;
    }
    
    /**
     * Fills only NUMERO_PARCELAS; qtd_parcelas, solicitacao_qtd_parcelas and tefnovo_parcelas keep
     * their own values.
     */
    public void setNUMERO_PARCELAS(String numero_parcelas) {
        this.NUMERO_PARCELAS = numero_parcelas;
    }
    
    public void setPRIMEIRA_PARCELA_A_VISTA(String primeira_parcela_a_vista) {
        this.PRIMEIRA_PARCELA_A_VISTA = primeira_parcela_a_vista;
    }
    
    public void setINTERVALO_DIAS_PARCELA(String intervalo_dias_parcela) {
        this.INTERVALO_DIAS_PARCELA = intervalo_dias_parcela;
    }
    
    public void setSE_MES_FECHADO(String se_mes_fechado) {
        this.SE_MES_FECHADO = se_mes_fechado;
    }
    
    public void setNSU_SITEF_ORIGINAL(String nsu_sitef_original) {
        this.NSU_SITEF_ORIGINAL = nsu_sitef_original;
    }
    
    public void setNSU_CORRESPONDENTE_BANCARIO(String nsu_correspondente_bancario) {
        this.NSU_CORRESPONDENTE_BANCARIO = nsu_correspondente_bancario;
    }
    
    public void setData_hora_inserido(String data_hora_inserido) {
        this.data_hora_inserido = data_hora_inserido;
    }
    
    public void setCupom_fiscal(String cupom_fiscal) {
        this.cupom_fiscal = cupom_fiscal;
    }
    
    public void setData_fiscal(String data_fiscal) {
        this.data_fiscal = data_fiscal;
    }
    
    public void setHorario(String horario) {
        this.horario = horario;
    }
    
    public void setOperador(String operador) {
        this.operador = operador;
    }
    
    public void setNumero_cupom(String numero_cupom) {
        this.numero_cupom = numero_cupom;
    }
    
    public void setNumero_transacao_pos(String numero_transacao_pos) {
        this.numero_transacao_pos = numero_transacao_pos;
    }
    
    public void setCodigo_adm_cartao(String codigo_adm_cartao) {
        this.codigo_adm_cartao = codigo_adm_cartao;
    }
    
    public void setCodigo_pos(String codigo_pos) {
        this.codigo_pos = codigo_pos;
    }
    
    public void setTipo_cartao_pos(String tipo_cartao_pos) {
        this.tipo_cartao_pos = tipo_cartao_pos;
    }
    
    public void setCodigo_loja(String codigo_loja) {
        this.codigo_loja = codigo_loja;
    }
    
    public void setCodigo_regional(String codigo_regional) {
        this.codigo_regional = codigo_regional;
    }
    
    public void setNumero_documento_banco(String numero_documento_banco) {
        this.numero_documento_banco = numero_documento_banco;
    }
    
    public void setNome_cartao(String nome_cartao) {
        this.nome_cartao = nome_cartao;
    }
    
    public void setNome_cartao_trat(String nome_cartao_trat) {
        this.nome_cartao_trat = nome_cartao_trat;
    }
    
    public void setNome_provedor(String nome_provedor) {
        this.nome_provedor = nome_provedor;
    }
    
    public void setModerninha_pagseguro(String moderninha_pagseguro) {
        this.moderninha_pagseguro = moderninha_pagseguro;
    }
    
    public void setTipo_cartao_pagseguro(String tipo_cartao_pagseguro) {
        this.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
    }
    
    public void setLabel_pagseguro(String label_pagseguro) {
        this.label_pagseguro = label_pagseguro;
    }
    
    public void setTerminal_serial_number(String terminal_serial_number) {
        this.terminal_serial_number = terminal_serial_number;
    }
    
    public void setTransaction_code(String transaction_code) {
        this.transaction_code = transaction_code;
    }
    
    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }
    
    public void setHolder_pagseguro(String holder_pagseguro) {
        this.holder_pagseguro = holder_pagseguro;
    }
    
    public void setBin_pagseguro(String bin_pagseguro) {
        this.bin_pagseguro = bin_pagseguro;
    }
    
    public void setCard_application(String card_application) {
        this.card_application = card_application;
    }
    
    public void setCard_cryptogram(String card_cryptogram) {
        this.card_cryptogram = card_cryptogram;
    }
    
    public void setHolder_name(String holder_name) {
        this.holder_name = holder_name;
    }
    
    public void setExtended_holder_name(String extended_holder_name) {
        this.extended_holder_name = extended_holder_name;
    }
    
    public void setAvailable_balance(String available_balance) {
        this.available_balance = available_balance;
    }
    
    public void setBuyer_name_pagseguro(String buyer_name_pagseguro) {
        this.buyer_name_pagseguro = buyer_name_pagseguro;
    }
    
    public void setPagseguro_manual(String pagseguro_manual) {
        this.pagseguro_manual = pagseguro_manual;
    }
    
    public void setAuto_pagseguro(String auto_pagseguro) {
        this.auto_pagseguro = auto_pagseguro;
    }
    
    public void setSnpos_pagseguro(String snpos_pagseguro) {
        this.snpos_pagseguro = snpos_pagseguro;
    }
    
    public void setObs_pagamento(String obs_pagamento) {
        this.obs_pagamento = obs_pagamento;
    }
    
    public void setFlag_fiado(String flag_fiado) {
        this.flag_fiado = flag_fiado;
    }
    
    public void setCodigo_cliente_fiado(String codigo_cliente_fiado) {
        this.codigo_cliente_fiado = codigo_cliente_fiado;
    }
    
    public void setFlag_crediario(String flag_crediario) {
        this.flag_crediario = flag_crediario;
    }
    
    public void setCodigo_cliente_crediario(String codigo_cliente_crediario) {
        this.codigo_cliente_crediario = codigo_cliente_crediario;
    }
    
    public void setCodigo_tipo_cliente(String codigo_tipo_cliente) {
        this.codigo_tipo_cliente = codigo_tipo_cliente;
    }
    
    public void setInserir_fila(String inserir_fila) {
        this.inserir_fila = inserir_fila;
    }
    
    public void setCodigo_cupom(String codigo_cupom) {
        this.codigo_cupom = codigo_cupom;
    }
    
    public void setCvNumber(String cvNumber) {
        this.cvNumber = cvNumber;
    }
    
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
    
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    
    public void setCodigo_forma_pagamento_pai(String codigo_forma_pagamento_pai) {
        this.codigo_forma_pagamento_pai = codigo_forma_pagamento_pai;
    }
    
    public void setCod_tipo_prod_para_desc(String cod_tipo_prod_para_desc) {
        this.cod_tipo_prod_para_desc = cod_tipo_prod_para_desc;
    }
    
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }
    
    public void setBonus_id(String bonus_id) {
        this.bonus_id = bonus_id;
    }
    
    public void setLoja_id(String loja_id) {
        this.loja_id = loja_id;
    }
    
    public void setStatus_pagamento(String status_pagamento) {
        this.status_pagamento = status_pagamento;
    }
    
    /**
     * solicitacao_tipo_cartao_pag is only stored; nothing here copies it into tipo_cartao_pos or
     * tipo_cartao_pagseguro.
     */
    public void setSolicitacao_tipo_cartao_pag(String solicitacao_tipo_cartao_pag) {
        this.solicitacao_tipo_cartao_pag = solicitacao_tipo_cartao_pag;
    }
    
    public void setSolicitacao_qtd_parcelas(String solicitacao_qtd_parcelas) {
        this.solicitacao_qtd_parcelas = solicitacao_qtd_parcelas;
    }
    
    /**
     * Passing null here makes getInfo_extra return null, replacing the empty-string default.
     */
    public void setInfo_extra(String info_extra) {
        this.info_extra = info_extra;
    }
    
    /**
     * Public int fields with no accessors, read and written directly by other code; both start at
     * 0, which cannot be told apart from an explicit assignment of 0.
     */
    public int tefnovo_forma_pag  = 0;
    /**
     * An int, so unlike qtd_parcelas and NUMERO_PARCELAS it is never null; it is not kept in step
     * with either of them.
     */
    public int tefnovo_parcelas   = 0;

}
