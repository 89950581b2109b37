/*
 * Keeps one local SQLite database for the app and moves data into it: it opens and closes the file
 * under an in-use flag kept in Constantes, creates the tables, applies one-time column additions,
 * and saves catalog data received as JSON. AbreBanco waits until the flag is clear, opens the file
 * and raises the flag. FechaBanco closes the handle and clears the flag, so every opener must
 * close before anything else can open. CriarBanco creates the tables, closes, and hands its ALTER
 * list to ExecutarComandoBD, which logs each command in comandos_executados so it runs only once
 * per file. atualizarDados and its product-only variant turn JSON arrays into INSERT or UPDATE
 * statements, stage by stage, and stop at the first stage that fails.
 */
package raj.banco;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.CustomProgressDialog;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;

/**
 * Every member is static, so all callers share one connection field and coordinate through the
 * flag in Constantes rather than through instances; nothing here holds a lock, the flag and the
 * polling in AbreBanco are the only guard.
 */
public class BD {

    /**
     * Last handle assigned by AbreBanco, CriarBanco or ExecutarComandoBD. FechaBanco closes
     * whatever handle it is given but never resets this field, so after a close it still refers to
     * a closed database until the next open replaces it.
     */
    private static SQLiteDatabase db = null;

    /**
     * Returns the shared field as it is: null before the first open, and possibly a handle that
     * FechaBanco already closed, since nothing clears the field. Code that needs a working
     * connection should go through AbreBanco so the in-use flag is raised.
     */
    public static SQLiteDatabase getOpenDB() {
        return db;
    }

    /*Se NÃO existir o banco ele é criado de forma offline e não precisa de conexão.*/
    public static SQLiteDatabase AbreBanco() {
        // Verifica se o banco já está em uso
        while (Constantes.isBancoUso()) {
            // Polls every 100 ms until FechaBanco clears the flag, with no time limit: if a caller
            // opens and never closes, every later AbreBanco call waits forever, and a call on the
            // UI thread blocks it for the whole wait.
            try {
                Thread.sleep(100); // Aguarda a liberação do banco.
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps polling, so interrupting the
                // waiting thread does not cancel the wait or make this method return.
                e.printStackTrace();
            }
        }

        // Abre o banco de dados
        db = Constantes.getCtxAtual().openOrCreateDatabase(
                Constantes.getCaminhoArquivoBD(),
                Context.MODE_PRIVATE,
                null
        );

        // The flag is raised only after openOrCreateDatabase returns; if that call throws, the
        // flag stays clear and the exception goes to the caller, so no close is needed on that
        // path.
        Constantes.setBancoUso(true);
        // The caller owns this handle until it passes it to FechaBanco; forgetting that call
        // leaves the flag set and makes the next AbreBanco poll without end.
        return db;
    }

    /**
     * Closes the given handle only while the flag is set, then clears it. A second call is
     * harmless: it sees the flag already clear and does nothing, which ExecutarComandoBD relies on
     * when it closes twice. The parameter shadows the static field, so this closes the handle
     * received, not necessarily the shared one; if the flag is already clear the handle is left
     * open.
     */
    public static void FechaBanco(SQLiteDatabase db) {
        try {
            if (Constantes.isBancoUso()) {
                db.close();
                // Cleared only after close succeeds; if close throws, the exception is printed and
                // the flag stays set, so the next AbreBanco keeps waiting.
                Constantes.setBancoUso(false);
            }
        } catch (Exception erro) {
            erro.printStackTrace();
        }
    }

    // Execução Comandos no banco local (Create)
    public static boolean CriarBanco() {
        // Returns true when the table step and the ALTER list ran without an exception reaching
        // the outer catch, and false after showing an error toast. Every CREATE uses IF NOT
        // EXISTS, so running this at each start leaves existing tables and their data as they are;
        // columns of tables that already exist change only through the ALTER list.
        try {
            db = AbreBanco();
            // Log read by ExecutarComandoBD: it must exist before that method runs, because every
            // migration command is looked up here by its exact text before it is executed.
            db.execSQL("CREATE TABLE IF NOT EXISTS comandos_executados (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "comando TEXT, " +
                    "tipo INTEGER," +
                    "data_hora DATETIME " +
                    ");");

            // Several columns this table ends up with, such as codigo_armazem and
            // protocolo_contagem, come from the ALTER list, so a fresh install gets them from the
            // migrations that run right after, not from this statement.
            db.execSQL("CREATE TABLE IF NOT EXISTS contagem_inventario_diario (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_inventario_contagem INTEGER," +
                    "codigo_produto TEXT, " +
                    "descricao_produto TEXT, " +
                    "un_produto TEXT, " +
                    "qtd_loja DECIMAL(10,2)," +
                    "qtd_estoque DECIMAL(10,2)," +
                    "qtd_divergente DECIMAL(10,2)," +
                    "cor_label TEXT," +
                    "codigo_usuario INTEGER," +
                    "situacao INTEGER," +
                    "ordem INTEGER," +
                    "codigo_loja TEXT," +
                    "codigo_caixa_venda TEXT," +
                    "enviado_web INTEGER," +
                    "data_hora DATETIME " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS produto_contagem_inventario_diario (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_inventario_contagem INTEGER," +
                    "codigo_produto TEXT, " +
                    "descricao_produto TEXT, " +
                    "un_produto TEXT, " +
                    "codigo_ordenacao INTEGER," +
                    "flag_aberto INTEGER," +
                    "qtd_estoque DECIMAL(10,2)," +
                    "qtd_divergente DECIMAL(10,2)," +
                    "qtd_aberta_loja DECIMAL(10,2)," +
                    "qtd_loja DECIMAL(10,2)," +
                    "codigo_usuario INTEGER," +
                    "situacao INTEGER," +
                    "codigo_loja TEXT," +
                    "codigo_caixa_venda TEXT," +
                    "enviado_web INTEGER," +
                    "codigo_armazem INTEGER," +
                    "data_hora DATETIME " +
                    ");");

            // Filled by stage 1 of atualizarDados and keyed by codigo_canal; rows whose code is
            // missing from a later sync are kept with situacao 0 rather than deleted.
            db.execSQL("CREATE TABLE IF NOT EXISTS canal_produto (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_canal INTEGER, " +
                    "descricao_canal TEXT, " +
                    "codigo_tipo_produto TEXT, " +
                    "flag_exibe_cardapio_digital TEXT, " +
                    "desfocar_foto INTEGER, " +
                    "cor TEXT, " +
                    "flag_canal_sorveteiro INTEGER, " +
                    "ordem INTEGER, " +
                    "codigo_loja TEXT, " +
                    "situacao INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            // Stage 2 keys these rows by codigo_loja_canal_tabela_preco; the valor_desconto and
            // valor_acrescimo columns it writes exist only after their ALTER commands ran.
            db.execSQL("CREATE TABLE IF NOT EXISTS loja_canal_tabela_preco (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_loja_canal_tabela_preco INTEGER, " +
                    "codigo_canal TEXT, " +
                    "codigo_tabela_preco TEXT, " +
                    "codigo_loja TEXT, " +
                    "situacao INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            // Stage 3 writes ordenacao, which comes from the ALTER list; on a file where that
            // command has not run, the stage's INSERT and UPDATE throw and the stage fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS tipo_produto (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_tipo_produto INTEGER, " +
                    "desc_tipo_produto TEXT, " +
                    "data_hora_atualizacao TEXT, " +
                    "codigo_loja TEXT, " +
                    "situacao INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            // Products are identified by the pair codigo_produto and codigo_tabela_preco, so one
            // product can have one row per price table. Many columns written by the sync, from
            // produtos_indicados to Cd_sub_grupo, are added by the ALTER list below.
            db.execSQL("CREATE TABLE IF NOT EXISTS produto (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_produto TEXT, " +
                    "codigo_tabela_preco TEXT, " +
                    "codigo_tabela_preco_produto TEXT, " +
                    "codigo_tipo_produto TEXT, " +
                    "nome_produto TEXT, " +
                    "valor_venda DECIMAL(10,2), " +
                    "valor_venda_fixo DECIMAL(10,2), " +
                    "data_hora_atualizacao TEXT, " +
                    "permite_cupom INTEGER, " +
                    "necessita_cartao INTEGER, " +
                    "texto_cupom TEXT, " +
                    "descricao_produto_associado TEXT, " +
                    "flag_desconta_valor_cartao INTEGER, " +
                    "valor_cartao DECIMAL(10,2), " +
                    "descricao_produto TEXT, " +
                    "codigo_barra TEXT, " +
                    "utiliza_estoque INTEGER, " +
                    "flag_cpf_obrigatorio INTEGER, " +
                    "qtd_estoque DECIMAL(10,2), " +
                    "codigo_loja TEXT, " +
                    "situacao INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            // Keyed by codigo_grupo in stage 5; qtd_maxima_grupos, qtd_maxima_opcoes_itens,
            // multiplo_opcoes and percentual_nfce come from the ALTER list.
            db.execSQL("CREATE TABLE IF NOT EXISTS grupo_produto_pdv (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_grupo TEXT, " +
                    "codigo_produto TEXT, " +
                    "descricao TEXT, " +
                    "qtd_minima DECIMAL(10,2), " +
                    "qtd_maxima DECIMAL(10,2), " +
                    "flag_obrigatorio INTEGER, " +
                    "codigo_canal TEXT, " +
                    "codigo_loja TEXT, " +
                    "situacao INTEGER, " +
                    "ordem INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            // Items of a group, keyed by codigo_grupo_item and written by stage 6 and by the
            // product-only sync.
            db.execSQL("CREATE TABLE IF NOT EXISTS grupo_produto_pdv_itens (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_grupo_item TEXT, " +
                    "codigo_grupo TEXT, " +
                    "codigo_produto TEXT, " +
                    "produto_avulso TEXT, " +
                    "descricao_produto TEXT, " +
                    "valor DECIMAL(10,2), " +
                    "codigo_canal TEXT, " +
                    "codigo_loja TEXT, " +
                    "ordem INTEGER, " +
                    "situacao INTEGER, " +
                    "data_hora_cadastro DATETIME " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS venda_item (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_venda_item TEXT, " +
                    "codigo_venda TEXT, " +
                    "codigo_produto TEXT, " +
                    "quantidade DECIMAL(10,2), " +
                    "valor DECIMAL(10,2), " +
                    "valor_total DECIMAL(10,2), " +
                    "codigo_loja INTEGER, " +
                    "codigo_tabela_preco TEXT, " +
                    "codigo_tabela_preco_produto TEXT, " +
                    "codigo_canal_produto INTEGER, " +
                    "numero_cupom TEXT, " +
                    "codigo_local_impressao INTEGER, " +
                    "flag_tarifa INTEGER, " +
                    "observacao TEXT, " +
                    "protocolo_item TEXT, " +
                    "codigo_comanda TEXT, " +
                    "situacao INTEGER, " +
                    "permite_remover INTEGER, " +
                    "enviado_web INTEGER, " +
                    "data_hora_inserido DATETIME " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS subitem_venda (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_subitem_venda TEXT, " +
                    "ai_venda_item_pai TEXT, " +
                    "codigo_venda_item_pai TEXT, " +
                    "codigo_venda TEXT, " +
                    "codigo_produto TEXT, " +
                    "descricao_produto TEXT, " +
                    "quantidade DECIMAL(10,2), " +
                    "valor DECIMAL(10,2), " +
                    "valor_total DECIMAL(10,2), " +
                    "codigo_loja INTEGER, " +
                    "codigo_tabela_preco TEXT, " +
                    "codigo_tabela_preco_produto TEXT, " +
                    "codigo_canal_produto INTEGER, " +
                    "codigo_comanda TEXT, " +
                    "codigo_local_impressao INTEGER, " +
                    "observacao TEXT, " +
                    "protocolo_item TEXT, " +
                    "permite_remover INTEGER, " +
                    "enviado_web INTEGER, " +
                    "situacao INTEGER, " +
                    "data_hora_inserido DATETIME " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS venda_item_adicional (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_venda_item_adicional TEXT, " +
                    "codigo_venda TEXT, " +
                    "protocolo_venda_item TEXT, " +
                    "protocolo_item_adicional TEXT, " +
                    "codigo_produto TEXT, " +
                    "codigo_produto_pai TEXT, " +
                    "descricao TEXT, " +
                    "quantidade DECIMAL(10,2), " +
                    "valor DECIMAL(10,2), " +
                    "flag_avulso INTEGER, " +
                    "situacao INTEGER, " +
                    "enviado_web INTEGER, " +
                    "codigo_loja INTEGER, " +
                    "permite_remover INTEGER, " +
                    "observacao TEXT, " +
                    "data_hora_inserido DATETIME " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS cliente_conexao (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "cliente_conexao TEXT " +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS categoria_cliente (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_categoria_cliente INTEGER, " +
                    "nome TEXT, " +
                    "situacao INTEGER " +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS grupo_cliente (  " +
                    "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "codigo_grupo_cliente INTEGER, " +
                    "descricao_grupo_cliente TEXT, " +
                    "situacao INTEGER " +
                    ");");
            // This CREATE has its own try, so a failure here is printed and the method still
            // closes and runs the migrations; a failure in any earlier CREATE jumps to the outer
            // catch and skips the close and the ALTER list.
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS produto_recomendado (  " +
                        "ai INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id INTEGER, " +
                        "codigo_produto_pai TEXT, " +
                        "codigo_produto_recomendado TEXT, " +
                        "situacao INTEGER " +
                        ");");
            } catch (Exception erro) {
                erro.printStackTrace();
            }
            // Must run before ExecutarComandoBD, which opens through AbreBanco: with the flag
            // still set by the open at the top, that call would poll forever.
            FechaBanco(db);

            // Each entry runs once per database file, because ExecutarComandoBD records its exact
            // text after it succeeds. New changes go at the end as new strings; editing an
            // existing string, even only its spacing, makes it count as a new command that runs
            // again. SQLite's ADD COLUMN without a default leaves existing rows with NULL in the
            // new column.
            String[] comandos = {
                    "ALTER TABLE produto ADD COLUMN Cd_sub_grupo TEXT",
                    "ALTER TABLE produto ADD COLUMN Cd_grupo TEXT",
                    "ALTER TABLE venda_item ADD COLUMN flag_prod_brinde INTEGER",
                    "ALTER TABLE venda_item_adicional ADD COLUMN flag_prod_brinde INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN codigos_cashback_estorno TEXT",
                    "ALTER TABLE venda_item ADD COLUMN perc_tarifa DECIMAL(10,2)",
                    "ALTER TABLE venda_item ADD COLUMN valor_adicionais DECIMAL(10,2)",
                    "ALTER TABLE venda_item ADD COLUMN valor_produto_pontos DECIMAL(10,2)",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN codigo_armazem TEXT",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN permite_remover INTEGER",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN codigo_ordenacao INTEGER",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN flag_aberto INTEGER",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN qtd_aberta_loja DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN produtos_indicados TEXT",
                    "ALTER TABLE produto ADD COLUMN promo_data_inicio DATETIME",
                    "ALTER TABLE produto ADD COLUMN promo_data_final DATETIME",
                    "ALTER TABLE produto ADD COLUMN codigo_promocao INTEGER",
                    "ALTER TABLE produto ADD COLUMN perc_promocao DECIMAL(10,2)",
                    "ALTER TABLE tipo_produto ADD COLUMN ordenacao INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN codigo_grupo_adicional INTEGER",
                    "ALTER TABLE venda_item_adicional ADD COLUMN codigo_grupo_adicional INTEGER",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN protocolo_contagem TEXT",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN ai_contagem_pai INTEGER",
                    "ALTER TABLE contagem_inventario_diario ADD COLUMN observacao_contagem TEXT",
                    "ALTER TABLE produto ADD COLUMN permite_pausar_ecommerce INTEGER",
                    "ALTER TABLE produto ADD COLUMN input_decimal INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN codigo_cupom INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN codigo_equipamento_impressao INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN flag_aplicou_desconto_produto_proximo INTEGER",
                    "ALTER TABLE loja_canal_tabela_preco ADD COLUMN valor_desconto DECIMAL(10,2)",
                    "ALTER TABLE loja_canal_tabela_preco ADD COLUMN valor_acrescimo DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN flag_balanca INTEGER",
                    "ALTER TABLE produto ADD COLUMN flag_limite_vendas INTEGER",
                    "ALTER TABLE produto ADD COLUMN qtd_limite_vendas INTEGER",
                    "ALTER TABLE produto ADD COLUMN flag_bloqueado INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN flag_item_status INTEGER",
                    "ALTER TABLE venda_item ADD COLUMN codigo_promocao INTEGER",
                    "ALTER TABLE produto ADD COLUMN codigo_barra_dun TEXT",
                    "ALTER TABLE grupo_produto_pdv ADD COLUMN qtd_maxima_grupos INTEGER",
                    "ALTER TABLE grupo_produto_pdv ADD COLUMN qtd_maxima_opcoes_itens INTEGER",
                    "ALTER TABLE grupo_produto_pdv ADD COLUMN multiplo_opcoes INTEGER",
                    "ALTER TABLE grupo_produto_pdv ADD COLUMN percentual_nfce DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN quantidade_atacado DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN valor_venda_atacado DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN quantidade_itens_carrinho_preco_atacado DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN Quantidade_itens_bonificar DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN Quantidade_bonificada DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN quantidade_desconto_proximo DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN quantidade_proximo_para_desconto DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN percentual_desconto_proximo DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN qtd_atacado_tipo_produto DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN pr_unitario_atacado_tipo_produto DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN is_destaque_pdv INTEGER",
                    "ALTER TABLE produto ADD COLUMN valor_produto_pontos DECIMAL(10,2)",
                    "ALTER TABLE produto ADD COLUMN foto_produto_alta_res_web TEXT",
                    "ALTER TABLE produto ADD COLUMN foto_produto_web TEXT"
            };
            // Runs with the database closed and opens and closes its own connection. A command
            // that throws is handled inside that method, so it does not make CriarBanco return
            // false.
            BD.ExecutarComandoBD(comandos);
        } catch (Exception erro) {
            erro.printStackTrace();
            FuncoesGlobal.showToast("Erro BD.: " + erro.toString());
            return false;
        }
        return true;
    }

    // Funções de verficação se existe um registro.
    public static boolean VerificaExisteCodigoBanco(SQLiteDatabase db1, String Tabela, String Campo, String Codigo) {
        // Table and column names are pasted into the query text, so callers pass fixed names; only
        // the searched value is bound. String.valueOf turns a null code into the text 'null'. For
        // an INTEGER column SQLite converts a bound numeric text such as '12' before comparing, so
        // it still matches a stored 12. The query runs before the try, so a failure there, such as
        // an unknown table, is thrown to the caller.
        Cursor cursor = db1.rawQuery("SELECT * "+
                " FROM "+Tabela+
                " WHERE "+Campo+" = ?; ", new String[]{String.valueOf(Codigo)});
        cursor.moveToFirst();
        try {
            boolean flag_existe;
            // The result depends only on whether a first row exists: one match or several both
            // give true, none gives false. The loop after it only moves the cursor to the end and
            // reads nothing.
            if(cursor.moveToFirst() == true) {
                flag_existe = true;
                while(cursor.moveToNext() == true) {

                }
            } else {
                flag_existe = false;
            }
            cursor.close();
            return flag_existe;
        } catch(Exception erro) {
            erro.printStackTrace();
            // A failure while moving the cursor is reported as not found, so a stage calling this
            // would choose INSERT for that element.
            return false;
        }
    }

    // Funções de verficação se existe um produto.
    public static boolean VerificaExisteProdutoBanco(SQLiteDatabase db1, String Tabela, String Campo1,
                                                     String Codigo1, String Campo2, String Codigo2) {
        // Same check with two bound conditions joined by AND. The product stages pass
        // codigo_produto and codigo_tabela_preco, so a product stored under another price table
        // counts as absent: product 'A' stored for table '1' and received for table '2' returns
        // false, and the stage inserts a second row.
        Cursor cursor = db1.rawQuery("SELECT * "+
                " FROM "+Tabela+
                " WHERE "+Campo1+" = ? "+
                " AND "+Campo2+" = ?; ", new String[]{String.valueOf(Codigo1), String.valueOf(Codigo2)});
        cursor.moveToFirst();
        try {
            boolean flag_existe;
            if(cursor.moveToFirst() == true) {
                flag_existe = true;
                while(cursor.moveToNext() == true) {

                }
            } else {
                flag_existe = false;
            }
            cursor.close();
            return flag_existe;
        } catch(Exception erro) {
            erro.printStackTrace();
            // As in the single-key check, any failure after the query has run returns false.
            return false;
        }
    }

    // Atualiza canais, tabelas de preço, tipos de produto, produtos, grupos de adicionais e produtos recomendados.
    public static boolean atualizarDados(JSONObject JsonObj) {
        // Keeps this one connection for all seven stages; every return path below calls FechaBanco
        // first, so the flag is cleared whether the sync finishes or stops. Stages run in a fixed
        // order and the first one that fails ends the method with false. No transaction spans the
        // stages, so the rows written by earlier stages stay.
        SQLiteDatabase db = BD.AbreBanco();
        // Holds the last statement built; each stage reuses it for the current INSERT or UPDATE.
        String sql = "";
        try {
            // getInt throws when 'valido' is missing or not numeric, which lands in the outer
            // catch and shows the generic failure dialog, while a valid number other than 1 just
            // closes and returns false with no dialog.
            if(JsonObj.getInt("valido") != 1) {
                BD.FechaBanco(db);
                return false;
            }

            // 1 - Canal de Produto:
            boolean flag_erro_pas_1 = false;
            // Pattern shared by the array stages: for each element, choose INSERT or UPDATE by
            // whether its code is already stored, run it, collect the code, and after the loop set
            // situacao to 0 on rows whose code was not received. A missing 'arr_canais' key skips
            // the stage and changes nothing.
            try {
                if(JsonObj.has("arr_canais") == true) {
                    JSONArray objeto_canal = JsonObj.getJSONArray("arr_canais");
                    String str_canais = "";
                    for(int i = 0; i < objeto_canal.length(); i++) {
                        // Each element is read as text with getString and parsed into its own
                        // JSONObject. A missing key in any getString or getInt below throws and
                        // fails the whole stage.
                        JSONObject canal_da_vez = new JSONObject(objeto_canal.getString(i));
                        if(BD.VerificaExisteCodigoBanco(db, "canal_produto", "codigo_canal",
                                canal_da_vez.getString("codigo_canal")) == false) {
                            // Received values go straight into the SQL between single quotes; only
                            // descricao_canal passes through escapaTexto. Numbers are quoted too,
                            // as in '1'; SQLite's INTEGER affinity stores such text as the number
                            // 1.
                            sql = "INSERT INTO canal_produto (codigo_canal, descricao_canal, "+
                                    "codigo_tipo_produto, flag_exibe_cardapio_digital, desfocar_foto, cor, "+
                                    "flag_canal_sorveteiro, ordem, situacao ) VALUES ( '"+
                                    canal_da_vez.getString("codigo_canal")+"', '"+
                                    escapaTexto(canal_da_vez.getString("descricao_canal"))+"', '"+
                                    canal_da_vez.getString("codigo_tipo_produto")+"', '"+
                                    canal_da_vez.getString("flag_exibe_cardapio_digital")+"', '"+
                                    canal_da_vez.getInt("desfocar_foto")+"', '"+
                                    canal_da_vez.getString("cor")+"', '"+
                                    canal_da_vez.getInt("flag_canal_sorveteiro")+"', '"+
                                    canal_da_vez.getInt("ordem")+"', '"+
                                    canal_da_vez.getInt("situacao")+"'); ";
                        } else {
                            // An existing row keeps its ai and codigo_canal; every other synced
                            // column is overwritten, including situacao, so a channel sent with
                            // situacao 0 becomes inactive here as well.
                            sql = "UPDATE canal_produto SET "+
                                    " descricao_canal = '"+escapaTexto(canal_da_vez.getString("descricao_canal"))+"', "+
                                    " codigo_tipo_produto = '"+canal_da_vez.getString("codigo_tipo_produto")+"', "+
                                    " flag_exibe_cardapio_digital = '"+canal_da_vez.getString("flag_exibe_cardapio_digital")+"', "+
                                    " desfocar_foto = '"+canal_da_vez.getInt("desfocar_foto")+"', "+
                                    " cor = '"+canal_da_vez.getString("cor")+"', " +
                                    " flag_canal_sorveteiro = '"+canal_da_vez.getInt("flag_canal_sorveteiro")+"', " +
                                    " ordem = '"+canal_da_vez.getInt("ordem")+"', " +
                                    " situacao = '"+canal_da_vez.getInt("situacao")+"' "+
                                    " WHERE codigo_canal = '"+canal_da_vez.getString("codigo_canal")+"'; ";
                        }
                        // Builds the list for the later NOT IN, one quoted code and a comma per
                        // element: codes 3 and 7 give "'3','7',".
                        str_canais += "'"+canal_da_vez.getString("codigo_canal")+"',";
                        // Each statement runs and commits on its own, so if a later element fails,
                        // the rows already written in this stage stay.
                        db.execSQL(sql);

                        // Progress is reported only when an observer is set in Constantes; counts
                        // are one-based, so the third of ten channels reports 3 of 10.
                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando canais de produto.", i+1, objeto_canal.length());
                        }
                    }
                    // Runs only if at least one code was collected, so an empty array deactivates
                    // nothing instead of every row. The substring drops the trailing comma:
                    // "'3','7'," becomes "'3','7'", giving NOT IN('3','7'). Rows turned off stay
                    // in the table with situacao 0.
                    if(!str_canais.equals("") && str_canais.length() > 0) {
                        String str_canais_noti = str_canais.substring(0, str_canais.length() - 1);
                        db.execSQL("UPDATE canal_produto SET situacao = '0' "+
                                "WHERE codigo_canal NOT IN("+str_canais_noti+"); ");
                    }
                }
            } catch(Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_1 = true;
            }
            // On failure the stage closes the database, calls the dialog handler with code 5 and
            // then with code 1 carrying the warning title and message, and returns false, so the
            // later stages never run.
            if(flag_erro_pas_1 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar canais.",
                        0, 0);
                return false;
            }

            // 2 - Tabelas de Preco:
            boolean flag_erro_pas_2 = false;
            // Same upsert-and-deactivate pattern keyed by codigo_loja_canal_tabela_preco. The
            // existence check reads the key as text, while INSERT and UPDATE read it with getInt,
            // so a key that is not an integer fails the stage.
            try {
                if(JsonObj.has("arr_tabelapreco_canal") == true) {
                    JSONArray objeto_tabelapreco = JsonObj.getJSONArray("arr_tabelapreco_canal");
                    String str_tabelas = "";
                    for(int i = 0; i < objeto_tabelapreco.length(); i++) {
                        JSONObject tabela_da_vez = new JSONObject(objeto_tabelapreco.getString(i));
                        if(BD.VerificaExisteCodigoBanco(db, "loja_canal_tabela_preco", "codigo_loja_canal_tabela_preco",
                                tabela_da_vez.getString("codigo_loja_canal_tabela_preco")) == false) {
                            // valor_desconto and valor_acrescimo are copied as the received text
                            // without parsing; the DECIMAL column's numeric affinity stores text
                            // that looks like a number as a number.
                            sql = "INSERT INTO loja_canal_tabela_preco (codigo_loja_canal_tabela_preco, "+
                                    "codigo_canal, codigo_tabela_preco, "+
                                    "situacao, valor_desconto, valor_acrescimo ) VALUES ( '"+
                                    tabela_da_vez.getInt("codigo_loja_canal_tabela_preco")+"', '"+
                                    tabela_da_vez.getString("codigo_canal")+"', '"+
                                    tabela_da_vez.getString("codigo_tabela_preco")+"', '"+
                                    tabela_da_vez.getInt("situacao")+"', '"+
                                    tabela_da_vez.getString("valor_desconto")+"', '"+
                                    tabela_da_vez.getString("valor_acrescimo")+"' ); ";
                        } else {
                            sql = "UPDATE loja_canal_tabela_preco SET "+
                                    " codigo_canal = '"+tabela_da_vez.getString("codigo_canal")+"', "+
                                    " codigo_tabela_preco = '"+tabela_da_vez.getString("codigo_tabela_preco")+"', "+
                                    " situacao = '"+tabela_da_vez.getInt("situacao")+"', "+
                                    " valor_desconto = '"+tabela_da_vez.getString("valor_desconto")+"', "+
                                    " valor_acrescimo = '"+tabela_da_vez.getString("valor_acrescimo")+"' "+
                                    " WHERE codigo_loja_canal_tabela_preco = '"+tabela_da_vez.getInt("codigo_loja_canal_tabela_preco")+"'; ";
                        }
                        // Collected as text while the UPDATE used getInt; both forms match the
                        // stored value through the column's INTEGER affinity.
                        str_tabelas += "'"+tabela_da_vez.getString("codigo_loja_canal_tabela_preco")+"',";
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando tabelas de pre\u00c3\u00a7o.", i+1, objeto_tabelapreco.length());
                        }
                    }
                    if(!str_tabelas.equals("") && str_tabelas.length() > 0) {
                        String str_tabelas_noti = str_tabelas.substring(0, str_tabelas.length() - 1);
                        db.execSQL("UPDATE loja_canal_tabela_preco SET situacao = '0' "+
                                "WHERE codigo_loja_canal_tabela_preco NOT IN("+str_tabelas_noti+"); ");
                    }
                }
            } catch (Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_2 = true;
            }
            // Same exit as stage 1: close, two dialog calls, return false.
            if(flag_erro_pas_2 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar tabelas de pre\u00c3\u00a7o.",
                        0, 0);
                return false;
            }

            // 3 - Tipo de Produto:
            boolean flag_erro_pas_3 = false;
            // Two input forms: when 'sql_arr_tipo_produto' is present it wins and the array is
            // ignored even if 'arr_tipo_produto' is also sent. In the array form, a missing key
            // leaves the table as it is.
            if (!JsonObj.has("sql_arr_tipo_produto")) {
                if (JsonObj.has("arr_tipo_produto") == true) {
                    try {
                        JSONArray objeto_tipoprod = JsonObj.getJSONArray("arr_tipo_produto");
                        String str_tipoprod = "";
                        for (int i = 0; i < objeto_tipoprod.length(); i++) {
                            JSONObject tipoprod_da_vez = new JSONObject(objeto_tipoprod.getString(i));
                            if (BD.VerificaExisteCodigoBanco(db, "tipo_produto", "codigo_tipo_produto",
                                    tipoprod_da_vez.getString("codigo_tipo_produto")) == false) {
                                // ordenacao exists only after its ALTER command ran; without it
                                // this INSERT throws and the stage fails.
                                sql = "INSERT INTO tipo_produto (codigo_tipo_produto, "+
                                        "desc_tipo_produto, ordenacao, situacao "+
                                        ") VALUES ( '" + tipoprod_da_vez.getInt("codigo_tipo_produto") + "', '" +
                                        escapaTexto(tipoprod_da_vez.getString("desc_tipo_produto")) + "', '" +
                                        tipoprod_da_vez.getInt("ordenacao") + "', '" +
                                        tipoprod_da_vez.getInt("situacao") + "' ); ";
                            } else {
                                sql = "UPDATE tipo_produto SET " +
                                        " desc_tipo_produto = '" + escapaTexto(tipoprod_da_vez.getString("desc_tipo_produto")) + "', " +
                                        " ordenacao = '" + tipoprod_da_vez.getInt("ordenacao") + "', " +
                                        " situacao = '" + tipoprod_da_vez.getInt("situacao") + "' " +
                                        " WHERE codigo_tipo_produto = '" + tipoprod_da_vez.getInt("codigo_tipo_produto") + "'; ";
                            }
                            str_tipoprod += "'" + tipoprod_da_vez.getString("codigo_tipo_produto") + "',";
                            db.execSQL(sql);

                            if (Constantes.observableCustomProgress != null) {
                                CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando tipos de produto.", i+1, objeto_tipoprod.length());
                            }
                        }
                        // Same deactivation as stage 1: with types 2 and 5 received, every other
                        // type gets situacao 0.
                        if(!str_tipoprod.equals("") && str_tipoprod.length() > 0) {
                            String str_tipoprod_noti = str_tipoprod.substring(0, str_tipoprod.length() - 1);
                            db.execSQL("UPDATE tipo_produto SET situacao = '0' "+
                                    "WHERE codigo_tipo_produto NOT IN("+str_tipoprod_noti+"); ");
                        }
                    } catch (Exception erro) {
                        erro.printStackTrace();
                        flag_erro_pas_3 = true;
                    }
                }
            } else {
                try {
                    // SQL form: the table is emptied first, then the received statement runs. An
                    // empty string leaves the table empty. This branch has no transaction, so if
                    // the received SQL fails the delete is kept and the table stays empty while
                    // the sync moves on.
                    String sql1 = JsonObj.getString("sql_arr_tipo_produto");
                    db.execSQL("delete from tipo_produto;");
                    if (sql1 != null && !sql1.isEmpty()) {
                        sql = sql1;
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando tipos de produto.",
                                    1, 1
                            );
                        }
                    }
                } catch (Exception erro) {
                    // Falha no SQL recebido: apenas avisa e segue a atualização.
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        // Posted through runOnUiThread so the toast is built on the UI thread
                        // whatever thread runs the sync. The cast needs the current context in
                        // Constantes to be an Activity; otherwise the ClassCastException escapes
                        // this catch and reaches the outer one, ending the sync.
                        Toast.makeText(Constantes.getCtxAtual(), erro.toString(), Toast.LENGTH_LONG).show();
                    });
                }
            }
            // Only the array form can set this flag; a failure in the SQL form was already shown
            // as a toast and does not stop the sync.
            if(flag_erro_pas_3 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar tipos de produto.",
                        0, 0);
                return false;
            }

            // 4 - Produto:
            boolean flag_erro_pas_4 = false;
            // Products do not use the NOT IN list. In the array form, all active rows are first
            // set to 0 and each received product writes its own situacao, so products left out of
            // the array stay inactive. The SQL form replaces the whole table.
            if (!JsonObj.has("sql_arr_produtos")) {
                if (JsonObj.has("arr_produtos") == true) {
                    try {
                        // Desabilita todos os produtos; somente os recebidos voltam a ser habilitados.
                        db.execSQL("UPDATE produto SET situacao = '0' WHERE " +
                                "situacao = '1'; ");

                        // If the loop fails partway, the deactivation above is kept and only the
                        // products handled before the failure get their new situacao: a failure on
                        // the 40th of 100 leaves the 40th to 100th inactive.
                        JSONArray objeto_produto = JsonObj.getJSONArray("arr_produtos");
                        for (int i = 0; i < objeto_produto.length(); i++) {
                            JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                            String str_codigo_produto = produto_da_vez.getString("codigo_produto");
                            String str_codigo_tabela_preco = produto_da_vez.getString("codigo_tabela_preco");
                            // The check binds the raw code and price table, while the UPDATE's
                            // WHERE uses the escaped literals; both give the same match, because
                            // doubled quotes inside a literal read back as the original text.
                            if (BD.VerificaExisteProdutoBanco(db, "produto", "codigo_produto",
                                    str_codigo_produto, "codigo_tabela_preco", str_codigo_tabela_preco) == true) {
                                // Rewrites every synced column, Cd_grupo and Cd_sub_grupo
                                // included, which the product-only sync leaves alone. Doubles are
                                // written with Java's default text form: 12.5 becomes '12.5' and
                                // 10 becomes '10.0'.
                                sql = "UPDATE produto SET " +
                                        " codigo_tabela_preco = '" + escapaTexto(produto_da_vez.getString("codigo_tabela_preco")) + "', " +
                                        " codigo_tabela_preco_produto = '" + escapaTexto(produto_da_vez.getString("codigo_tabela_preco_produto")) + "', " +
                                        " codigo_tipo_produto = '" + escapaTexto(produto_da_vez.getString("codigo_tipo_produto")) + "', " +
                                        " nome_produto = '" + escapaTexto(produto_da_vez.getString("nome_produto")) + "', " +
                                        " valor_venda = '" + produto_da_vez.getDouble("valor_venda") + "', " +
                                        " valor_venda_fixo = '" + produto_da_vez.getDouble("valor_venda_fixo") + "', " +
                                        " permite_cupom = '" + produto_da_vez.getInt("permite_cupom") + "', " +
                                        " necessita_cartao = '" + produto_da_vez.getInt("necessita_cartao") + "', " +
                                        " texto_cupom = '" + escapaTexto(produto_da_vez.getString("texto_cupom")) + "', " +
                                        " descricao_produto_associado = '" + escapaTexto(produto_da_vez.getString("descricao_produto_associado")) + "', " +
                                        " flag_desconta_valor_cartao = '" + produto_da_vez.getInt("flag_desconta_valor_cartao") + "', " +
                                        " valor_cartao = '" + produto_da_vez.getDouble("valor_cartao") + "', " +
                                        " descricao_produto = '" + escapaTexto(produto_da_vez.getString("descricao_produto")) + "', " +
                                        " codigo_barra = '" + escapaTexto(produto_da_vez.getString("codigo_barra")) + "', " +
                                        " utiliza_estoque = '" + produto_da_vez.getInt("utiliza_estoque") + "', " +
                                        " flag_cpf_obrigatorio = '" + produto_da_vez.getInt("flag_cpf_obrigatorio") + "', " +
                                        " qtd_estoque = '" + produto_da_vez.getDouble("qtd_estoque") + "', " +
                                        " produtos_indicados = '" + escapaTexto(produto_da_vez.getString("produtos_indicados")) + "', " +
                                        " codigo_promocao = '" + produto_da_vez.getInt("codigo_promocao") + "', " +
                                        " perc_promocao = '" + produto_da_vez.getDouble("perc_promocao") + "', " +
                                        " input_decimal = '" + produto_da_vez.getInt("input_decimal") + "', " +
                                        " situacao = '" + produto_da_vez.getInt("situacao") + "', " +
                                        " flag_balanca = '" + produto_da_vez.getInt("flag_balanca") + "', " +
                                        " flag_limite_vendas = '" + produto_da_vez.getInt("flag_limite_vendas") + "', " +
                                        " qtd_limite_vendas = '" + produto_da_vez.getInt("qtd_limite_vendas") + "', " +
                                        " flag_bloqueado = '" + produto_da_vez.getInt("flag_bloqueado") + "', " +
                                        " codigo_barra_dun = '" + escapaTexto(produto_da_vez.getString("codigo_barra_dun")) + "', " +
                                        " quantidade_atacado = '" + produto_da_vez.getDouble("quantidade_atacado") + "', " +
                                        " valor_venda_atacado = '" + produto_da_vez.getDouble("valor_venda_atacado") + "', " +
                                        " quantidade_itens_carrinho_preco_atacado = '" + produto_da_vez.getDouble("quantidade_itens_carrinho_preco_atacado") + "', " +
                                        " Quantidade_itens_bonificar = '" + produto_da_vez.getDouble("Quantidade_itens_bonificar") + "', " +
                                        " Quantidade_bonificada = '" + produto_da_vez.getDouble("Quantidade_bonificada") + "', " +
                                        " quantidade_desconto_proximo = '" + produto_da_vez.getDouble("quantidade_desconto_proximo") + "', " +
                                        " quantidade_proximo_para_desconto = '" + produto_da_vez.getDouble("quantidade_proximo_para_desconto") + "', " +
                                        " percentual_desconto_proximo = '" + produto_da_vez.getDouble("percentual_desconto_proximo") + "', " +
                                        " qtd_atacado_tipo_produto = '" + produto_da_vez.getDouble("qtd_atacado_tipo_produto") + "', " +
                                        " pr_unitario_atacado_tipo_produto = '" + produto_da_vez.getDouble("pr_unitario_atacado_tipo_produto") + "', " +
                                        " is_destaque_pdv = '" + produto_da_vez.getInt("is_destaque_pdv") + "', " +
                                        " valor_produto_pontos = '" + produto_da_vez.getDouble("valor_produto_pontos") + "', "+
                                        " Cd_grupo = '" + escapaTexto(produto_da_vez.getString("Cd_grupo")) + "', "+
                                        " Cd_sub_grupo = '" + escapaTexto(produto_da_vez.getString("Cd_sub_grupo")) + "' "+
                                        " WHERE codigo_produto = '" + escapaTexto(produto_da_vez.getString("codigo_produto")) + "' " +
                                        " AND codigo_tabela_preco = '" + escapaTexto(produto_da_vez.getString("codigo_tabela_preco")) + "'; ";
                            } else {
                                // The column list and the VALUES list must keep the same order
                                // across all 42 columns; a different count makes SQLite reject the
                                // statement, and a different order puts values in the wrong
                                // columns.
                                sql = "INSERT INTO produto (codigo_produto, codigo_tabela_preco, "+
                                        "codigo_tabela_preco_produto, codigo_tipo_produto, nome_produto, "+
                                        "valor_venda, valor_venda_fixo, permite_cupom, "+
                                        "necessita_cartao, texto_cupom, descricao_produto_associado, "+
                                        "flag_desconta_valor_cartao, valor_cartao, descricao_produto, "+
                                        "codigo_barra, utiliza_estoque, flag_cpf_obrigatorio, qtd_estoque, "+
                                        "produtos_indicados, codigo_promocao, perc_promocao, "+
                                        "input_decimal, "+
                                        "situacao, flag_balanca, flag_limite_vendas, qtd_limite_vendas, "+
                                        "flag_bloqueado, codigo_barra_dun, quantidade_atacado, "+
                                        "valor_venda_atacado, quantidade_itens_carrinho_preco_atacado, "+
                                        "Quantidade_itens_bonificar, Quantidade_bonificada, "+
                                        "quantidade_desconto_proximo, quantidade_proximo_para_desconto, "+
                                        "percentual_desconto_proximo, qtd_atacado_tipo_produto, "+
                                        "pr_unitario_atacado_tipo_produto, is_destaque_pdv, "+
                                        "valor_produto_pontos, Cd_grupo, Cd_sub_grupo "+
                                        ") VALUES ( '" + escapaTexto(produto_da_vez.getString("codigo_produto")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("codigo_tabela_preco")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("codigo_tabela_preco_produto")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("codigo_tipo_produto")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("nome_produto")) + "', '" +
                                        produto_da_vez.getDouble("valor_venda") + "', '" +
                                        produto_da_vez.getDouble("valor_venda_fixo") + "', '" +
                                        produto_da_vez.getInt("permite_cupom") + "', '" +
                                        produto_da_vez.getInt("necessita_cartao") + "', '" +
                                        escapaTexto(produto_da_vez.getString("texto_cupom")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("descricao_produto_associado")) + "', '" +
                                        produto_da_vez.getInt("flag_desconta_valor_cartao") + "', '" +
                                        produto_da_vez.getDouble("valor_cartao") + "', '" +
                                        escapaTexto(produto_da_vez.getString("descricao_produto")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("codigo_barra")) + "', '" +
                                        produto_da_vez.getInt("utiliza_estoque") + "', '" +
                                        produto_da_vez.getInt("flag_cpf_obrigatorio") + "', '" +
                                        produto_da_vez.getDouble("qtd_estoque") + "', '" +
                                        escapaTexto(produto_da_vez.getString("produtos_indicados")) + "', '" +
                                        produto_da_vez.getInt("codigo_promocao") + "', '" +
                                        produto_da_vez.getDouble("perc_promocao") + "', '" +
                                        produto_da_vez.getInt("input_decimal") + "', '" +
                                        produto_da_vez.getInt("situacao") + "', '" +
                                        produto_da_vez.getInt("flag_balanca") + "', '" +
                                        produto_da_vez.getInt("flag_limite_vendas") + "', '" +
                                        produto_da_vez.getInt("qtd_limite_vendas") + "', '" +
                                        produto_da_vez.getInt("flag_bloqueado") + "', '" +
                                        escapaTexto(produto_da_vez.getString("codigo_barra_dun")) + "', '" +
                                        produto_da_vez.getDouble("quantidade_atacado") + "', '" +
                                        produto_da_vez.getDouble("valor_venda_atacado") + "', '" +
                                        produto_da_vez.getDouble("quantidade_itens_carrinho_preco_atacado") + "', '" +
                                        produto_da_vez.getDouble("Quantidade_itens_bonificar") + "', '" +
                                        produto_da_vez.getDouble("Quantidade_bonificada") + "', '" +
                                        produto_da_vez.getDouble("quantidade_desconto_proximo") + "', '" +
                                        produto_da_vez.getDouble("quantidade_proximo_para_desconto") + "', '" +
                                        produto_da_vez.getDouble("percentual_desconto_proximo") + "', '" +
                                        produto_da_vez.getDouble("qtd_atacado_tipo_produto") + "', '" +
                                        produto_da_vez.getDouble("pr_unitario_atacado_tipo_produto") + "', '" +
                                        produto_da_vez.getInt("is_destaque_pdv") + "', '" +
                                        produto_da_vez.getDouble("valor_produto_pontos") + "', '" +
                                        escapaTexto(produto_da_vez.getString("Cd_grupo")) + "', '" +
                                        escapaTexto(produto_da_vez.getString("Cd_sub_grupo")) + "' " +
                                        "); ";
                            }
                            // As in the other stages, each statement commits on its own; the array
                            // form has no transaction.
                            db.execSQL(sql);

                            if (Constantes.observableCustomProgress != null) {
                                CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando produto(s).", i+1, objeto_produto.length());
                            }
                        }
                    } catch (Exception erro) {
                        erro.printStackTrace();
                        flag_erro_pas_4 = true;
                    }
                }
            } else {
                try {
                    String sql1 = JsonObj.getString("sql_arr_produtos");
                    // Here the delete and the received SQL commit together only if
                    // setTransactionSuccessful is reached; the finally block ends the transaction
                    // either way, which rolls it back when that call was skipped.
                    db.beginTransaction();
                    db.execSQL("delete from produto;");
                    // An empty string still commits the delete, leaving the product table empty.
                    if (sql1 != null && !sql1.isEmpty()) {
                        sql = sql1;
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando produto(s).",
                                    1, 1
                            );
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception erro) {
                    // Falha no SQL recebido: avisa, mantém os produtos anteriores e interrompe a atualização.
                    flag_erro_pas_4 = true;
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        Toast.makeText(Constantes.getCtxAtual(), erro.toString(), Toast.LENGTH_LONG).show();
                    });
                } finally {
                    // endTransaction is called only when beginTransaction really started one; if
                    // beginTransaction itself threw, there is nothing to end.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
            // Unlike stages 3, 5 and 6, a product failure stops the sync in both forms. System.gc
            // only asks the runtime to collect garbage before the method returns.
            if(flag_erro_pas_4 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Falha ao salvar dados dos produtos.",
                        0, 0);
                System.gc();
                return false;
            }

            // 5 - Grupos de adicionais dos produtos.
            boolean flag_erro_pas_5 = false;
            // Same two forms as stage 3, keyed by codigo_grupo: the SQL form empties the table and
            // runs the received text, and its failure is shown as a toast without stopping the
            // sync.
            if (!JsonObj.has("sql_arr_grupo_produto")) {
                if (JsonObj.has("arr_grupo_produto") == true) {
                    try {
                        JSONArray objeto_produto = JsonObj.getJSONArray("arr_grupo_produto");
                        String str_grupo = "";
                        for (int i = 0; i < objeto_produto.length(); i++) {
                            JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                            if (BD.VerificaExisteCodigoBanco(db, "grupo_produto_pdv", "codigo_grupo",
                                    produto_da_vez.getString("codigo_grupo")) == false) {
                                // qtd_minima, qtd_maxima, ordem and flag_obrigatorio are copied as
                                // received text; codigo_grupo, situacao, qtd_maxima_grupos,
                                // qtd_maxima_opcoes_itens and multiplo_opcoes go through getInt,
                                // so a non-integer there fails the stage.
                                sql = "INSERT INTO grupo_produto_pdv (codigo_grupo, "+
                                        "codigo_produto, descricao, qtd_minima, "+
                                        "qtd_maxima, ordem, flag_obrigatorio, "+
                                        "situacao, qtd_maxima_grupos, qtd_maxima_opcoes_itens, percentual_nfce, multiplo_opcoes "+
                                        ") VALUES ( '" + produto_da_vez.getInt("codigo_grupo") + "', '" +
                                        produto_da_vez.getString("codigo_produto") + "', '" +
                                        escapaTexto(produto_da_vez.getString("descricao")) + "', '" +
                                        produto_da_vez.getString("qtd_minima") + "', '" +
                                        produto_da_vez.getString("qtd_maxima") + "', '" +
                                        produto_da_vez.getString("ordem") + "', '" +
                                        produto_da_vez.getString("flag_obrigatorio") + "', '" +
                                        produto_da_vez.getInt("situacao") + "', '" +
                                        produto_da_vez.getInt("qtd_maxima_grupos") + "', '" +
                                        produto_da_vez.getInt("qtd_maxima_opcoes_itens") + "', '" +
                                        produto_da_vez.getDouble("percentual_nfce") + "', '" +
                                        produto_da_vez.getInt("multiplo_opcoes") +
                                        "' ); ";
                            } else {
                                sql = "UPDATE grupo_produto_pdv SET " +
                                        " codigo_produto = '" + produto_da_vez.getString("codigo_produto") + "', " +
                                        " descricao = '" + escapaTexto(produto_da_vez.getString("descricao")) + "', " +
                                        " qtd_minima = '" + produto_da_vez.getString("qtd_minima") + "', " +
                                        " qtd_maxima = '" + produto_da_vez.getString("qtd_maxima") + "', " +
                                        " ordem = '" + produto_da_vez.getString("ordem") + "', " +
                                        " flag_obrigatorio = '" + produto_da_vez.getString("flag_obrigatorio") + "', " +
                                        " situacao = '" + produto_da_vez.getInt("situacao") + "', " +
                                        " qtd_maxima_grupos = '" + produto_da_vez.getInt("qtd_maxima_grupos") + "', " +
                                        " qtd_maxima_opcoes_itens = '" + produto_da_vez.getInt("qtd_maxima_opcoes_itens") + "', " +
                                        " percentual_nfce = '" + produto_da_vez.getDouble("percentual_nfce") + "', " +
                                        " multiplo_opcoes = '" + produto_da_vez.getInt("multiplo_opcoes") + "' " +
                                        " WHERE codigo_grupo = '" + produto_da_vez.getInt("codigo_grupo") + "'; ";
                            }
                            // With groups 10 and 11 received, the NOT IN below sets situacao 0 on
                            // every other group.
                            str_grupo += "'" + produto_da_vez.getString("codigo_grupo") + "',";
                            db.execSQL(sql);

                            if (Constantes.observableCustomProgress != null) {
                                CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando grupos de adicionais dos produtos.", i+1, objeto_produto.length());
                            }
                        }
                        if(!str_grupo.equals("") && str_grupo.length() > 0) {
                            String str_stgrupo_noti = str_grupo.substring(0, str_grupo.length() - 1);
                            db.execSQL("UPDATE grupo_produto_pdv SET situacao = '0' "+
                                    "WHERE codigo_grupo NOT IN("+str_stgrupo_noti+"); ");
                        }
                    } catch (Exception erro) {
                        erro.printStackTrace();
                        flag_erro_pas_5 = true;
                    }
                }
            } else {
                try {
                    String sql1 = JsonObj.getString("sql_arr_grupo_produto");
                    db.execSQL("delete from grupo_produto_pdv;");
                    if (sql1 != null && !sql1.isEmpty()) {
                        sql = sql1;
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando grupos de adicionais dos produtos.",
                                    1, 1
                            );
                        }
                    }
                } catch (Exception erro) {
                    // Falha no SQL recebido: apenas avisa e segue a atualização.
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        Toast.makeText(Constantes.getCtxAtual(), erro.toString(), Toast.LENGTH_LONG).show();
                    });
                }
            }
            if(flag_erro_pas_5 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar grupos de produto.",
                        0, 0);
                return false;
            }

            // 6 - Itens dos Grupos de adicionais dos produtos.
            boolean flag_erro_pas_6 = false;
            // Item stage, keyed by codigo_grupo_item, with the same two forms; in the SQL form the
            // table is emptied before the received text is read.
            if (!JsonObj.has("sql_arr_grupo_itens_produto")) {
                if (JsonObj.has("arr_grupo_itens_produto") == true) {
                    try {
                        JSONArray objeto_produto = JsonObj.getJSONArray("arr_grupo_itens_produto");
                        String str_grupo = "";
                        for (int i = 0; i < objeto_produto.length(); i++) {
                            JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                            // The check reads codigo_grupo_item as text, but the UPDATE's WHERE
                            // uses getInt, so the key must be an integer; the INSERT stores the
                            // text form.
                            if (BD.VerificaExisteCodigoBanco(db, "grupo_produto_pdv_itens", "codigo_grupo_item",
                                    produto_da_vez.getString("codigo_grupo_item")) == false) {
                                sql = "INSERT INTO grupo_produto_pdv_itens (codigo_grupo_item, "+
                                        "codigo_grupo, codigo_produto, produto_avulso, "+
                                        "descricao_produto, valor, codigo_loja, "+
                                        "situacao ) VALUES ( '" + produto_da_vez.getString("codigo_grupo_item") + "', '" +
                                        produto_da_vez.getString("codigo_grupo") + "', '" +
                                        produto_da_vez.getString("codigo_produto") + "', '" +
                                        produto_da_vez.getString("produto_avulso") + "', '" +
                                        escapaTexto(produto_da_vez.getString("descricao_produto")) + "', '" +
                                        produto_da_vez.getString("valor") + "', '" +
                                        produto_da_vez.getString("codigo_loja") + "', '" +
                                        produto_da_vez.getInt("situacao") +
                                        "' ); ";
                            } else {
                                sql = "UPDATE grupo_produto_pdv_itens SET " +
                                        " codigo_grupo = '" + produto_da_vez.getString("codigo_grupo") + "', " +
                                        " codigo_produto = '" + produto_da_vez.getString("codigo_produto") + "', " +
                                        " produto_avulso = '" + produto_da_vez.getString("produto_avulso") + "', " +
                                        " descricao_produto = '" + escapaTexto(produto_da_vez.getString("descricao_produto")) + "', " +
                                        " valor = '" + produto_da_vez.getString("valor") + "', " +
                                        " codigo_loja = '" + produto_da_vez.getString("codigo_loja") + "', " +
                                        " situacao = '" + produto_da_vez.getInt("situacao") + "' " +
                                        " WHERE codigo_grupo_item = '" + produto_da_vez.getInt("codigo_grupo_item") + "'; ";
                            }
                            str_grupo += "'" + produto_da_vez.getString("codigo_grupo_item") + "',";
                            db.execSQL(sql);

                            if (Constantes.observableCustomProgress != null) {
                                CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando adicionais de produtos.", i+1, objeto_produto.length());
                            }
                        }
                        if(!str_grupo.equals("") && str_grupo.length() > 0) {
                            String str_stgrupo_noti = str_grupo.substring(0, str_grupo.length() - 1);
                            db.execSQL("UPDATE grupo_produto_pdv_itens SET situacao = '0' "+
                                    "WHERE codigo_grupo_item NOT IN("+str_stgrupo_noti+"); ");
                        }
                    } catch (Exception erro) {
                        erro.printStackTrace();
                        flag_erro_pas_6 = true;
                    }
                }
            } else {
                try {
                    // No transaction, as in stage 3: if the received SQL fails the table stays
                    // empty and the sync goes on to stage 7.
                    db.execSQL("delete from grupo_produto_pdv_itens;");
                    String sql1 = JsonObj.getString("sql_arr_grupo_itens_produto");
                    if (sql1 != null && !sql1.isEmpty()) {
                        sql = sql1;
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando adicionais de produtos.",
                                    1, 1
                            );
                        }
                    }
                } catch (Exception erro) {
                    // Falha no SQL recebido: apenas avisa e segue a atualização.
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        Toast.makeText(Constantes.getCtxAtual(), erro.toString(), Toast.LENGTH_LONG).show();
                    });
                }
            }
            if(flag_erro_pas_6 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao salvar itens do grupos de produto.",
                        0, 0);
                return false;
            }

            // 7 - Produtos recomendados.
            boolean flag_erro_pas_7 = false;
            // Recommended products keyed by id, with the same upsert and deactivation pattern; a
            // missing 'arrayProdutosRecomendados' key skips the stage.
            try {
                if(JsonObj.has("arrayProdutosRecomendados") == true) {
                    JSONArray objeto_prod_reco = JsonObj.getJSONArray("arrayProdutosRecomendados");
                    String str_produtos = "";
                    for(int i = 0; i < objeto_prod_reco.length(); i++) {
                        JSONObject produto_da_vez = new JSONObject(objeto_prod_reco.getString(i));
                        if(BD.VerificaExisteCodigoBanco(db, "produto_recomendado", "id",
                                produto_da_vez.getString("id")) == false) {
                            sql = "INSERT INTO produto_recomendado (id, "+
                                    "codigo_produto_pai, codigo_produto_recomendado, "+
                                    "situacao ) VALUES ( '"+
                                    produto_da_vez.getInt("id")+"', '"+
                                    produto_da_vez.getString("codigo_produto_pai")+"', '"+
                                    produto_da_vez.getString("codigo_produto_recomendado")+"', '"+
                                    produto_da_vez.getInt("situacao")+"'); ";
                        } else {
                            // Also writes id with its own value, which leaves it unchanged; only
                            // the other three columns really change.
                            sql = "UPDATE produto_recomendado SET "+
                                    " id = '"+produto_da_vez.getInt("id")+"', "+
                                    " codigo_produto_pai = '"+produto_da_vez.getString("codigo_produto_pai")+"', "+
                                    " codigo_produto_recomendado = '"+produto_da_vez.getString("codigo_produto_recomendado")+"', " +
                                    " situacao = '"+produto_da_vez.getInt("situacao")+"' " +
                                    " WHERE id = '"+produto_da_vez.getString("id")+"'; ";
                        }
                        str_produtos += "'"+produto_da_vez.getString("id")+"',";
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando produtos recomendados.", i+1, objeto_prod_reco.length());
                        }
                    }
                    // With ids 4 and 9 received, every other recommendation gets situacao 0 and
                    // stays in the table.
                    if(!str_produtos.equals("") && str_produtos.length() > 0) {
                        String str_produtos_noti = str_produtos.substring(0, str_produtos.length() - 1);
                        db.execSQL("UPDATE produto_recomendado SET situacao = '0' "+
                                "WHERE id NOT IN("+str_produtos_noti+"); ");
                    }
                }
            } catch (Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_7 = true;
            }
            if(flag_erro_pas_7 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar canais.",
                        0, 0);
                return false;
            }
            // Normal end: one close clears the flag for the next opener before returning true.
            BD.FechaBanco(db);
            return true;
        } catch(Exception erro) {
            // Catches what the stage tries do not, such as a missing 'valido' key or the Activity
            // cast inside a toast handler, and reports the generic failure after closing.
            erro.printStackTrace();
            BD.FechaBanco(db);
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                    "Ops! Verique sua conex\u00c3\u00a3o. Falha ao atualizar dados.",
                    0, 0);
            return false;
        }
    }

    // Atualiza apenas os produtos consultados e seus grupos de adicionais.
    public static boolean atualizarDadosApenasProdutoConsultado(JSONObject JsonObj) {
        // Same connection handling as atualizarDados, with three array-only stages: products,
        // groups and group items. Nothing is deactivated: rows missing from the JSON keep their
        // situacao, so the call only adds or refreshes what was sent.
        SQLiteDatabase db = BD.AbreBanco();
        String sql = "";
        try {
            // A 'valido' other than 1 closes and returns false without a dialog; a missing key
            // goes to the outer catch.
            if(JsonObj.getInt("valido") != 1) {
                BD.FechaBanco(db);
                return false;
            }

            // 1 - Produto:
            boolean flag_erro_pas_1 = false;
            try {
                if(JsonObj.has("arr_produtos") == true) {
                    JSONArray objeto_produto = JsonObj.getJSONArray("arr_produtos");
                    for(int i = 0; i < objeto_produto.length(); i++) {
                        JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                        String str_codigo_produto = produto_da_vez.getString("codigo_produto");
                        String str_codigo_tabela_preco = produto_da_vez.getString("codigo_tabela_preco");
                        if(BD.VerificaExisteProdutoBanco(db, "produto", "codigo_produto",
                                str_codigo_produto, "codigo_tabela_preco", str_codigo_tabela_preco) == true) {
                            // This UPDATE and the INSERT below never write Cd_grupo or
                            // Cd_sub_grupo; a product first inserted here has NULL in those
                            // columns until a full atualizarDados writes them.
                            sql = "UPDATE produto SET "+
                                    " codigo_tabela_preco = '"+escapaTexto(produto_da_vez.getString("codigo_tabela_preco"))+"', "+
                                    " codigo_tabela_preco_produto = '"+escapaTexto(produto_da_vez.getString("codigo_tabela_preco_produto"))+"', "+
                                    " codigo_tipo_produto = '"+escapaTexto(produto_da_vez.getString("codigo_tipo_produto"))+"', "+
                                    " nome_produto = '"+escapaTexto(produto_da_vez.getString("nome_produto"))+"', "+
                                    " valor_venda = '"+produto_da_vez.getDouble("valor_venda")+"', "+
                                    " valor_venda_fixo = '"+produto_da_vez.getDouble("valor_venda_fixo")+"', "+
                                    " permite_cupom = '"+produto_da_vez.getInt("permite_cupom")+"', "+
                                    " necessita_cartao = '"+produto_da_vez.getInt("necessita_cartao")+"', "+
                                    " texto_cupom = '"+escapaTexto(produto_da_vez.getString("texto_cupom"))+"', "+
                                    " descricao_produto_associado = '"+escapaTexto(produto_da_vez.getString("descricao_produto_associado"))+"', "+
                                    " flag_desconta_valor_cartao = '"+produto_da_vez.getInt("flag_desconta_valor_cartao")+"', "+
                                    " valor_cartao = '"+produto_da_vez.getDouble("valor_cartao")+"', "+
                                    " descricao_produto = '"+escapaTexto(produto_da_vez.getString("descricao_produto"))+"', "+
                                    " codigo_barra = '"+escapaTexto(produto_da_vez.getString("codigo_barra"))+"', "+
                                    " utiliza_estoque = '"+produto_da_vez.getInt("utiliza_estoque")+"', "+
                                    " flag_cpf_obrigatorio = '"+produto_da_vez.getInt("flag_cpf_obrigatorio")+"', "+
                                    " qtd_estoque = '"+produto_da_vez.getDouble("qtd_estoque")+"', "+
                                    " produtos_indicados = '"+escapaTexto(produto_da_vez.getString("produtos_indicados"))+"', "+
                                    " codigo_promocao = '"+produto_da_vez.getInt("codigo_promocao")+"', "+
                                    " perc_promocao = '"+produto_da_vez.getDouble("perc_promocao")+"', "+
                                    " input_decimal = '"+produto_da_vez.getInt("input_decimal")+"', "+
                                    " situacao = '"+produto_da_vez.getInt("situacao")+"', "+
                                    " flag_balanca = '"+produto_da_vez.getInt("flag_balanca")+"', "+
                                    " flag_limite_vendas = '"+produto_da_vez.getInt("flag_limite_vendas")+"', "+
                                    " qtd_limite_vendas = '"+produto_da_vez.getInt("qtd_limite_vendas")+"', "+
                                    " flag_bloqueado = '"+produto_da_vez.getInt("flag_bloqueado")+"', "+
                                    " codigo_barra_dun = '"+escapaTexto(produto_da_vez.getString("codigo_barra_dun"))+"', "+
                                    " quantidade_atacado = '"+produto_da_vez.getDouble("quantidade_atacado")+"', "+
                                    " valor_venda_atacado = '"+produto_da_vez.getDouble("valor_venda_atacado")+"', "+
                                    " quantidade_itens_carrinho_preco_atacado = '"+produto_da_vez.getDouble("quantidade_itens_carrinho_preco_atacado")+"', "+
                                    " Quantidade_itens_bonificar = '"+produto_da_vez.getDouble("Quantidade_itens_bonificar")+"', "+
                                    " Quantidade_bonificada = '"+produto_da_vez.getDouble("Quantidade_bonificada")+"', "+
                                    " quantidade_desconto_proximo = '"+produto_da_vez.getDouble("quantidade_desconto_proximo")+"', "+
                                    " quantidade_proximo_para_desconto = '"+produto_da_vez.getDouble("quantidade_proximo_para_desconto")+"', "+
                                    " percentual_desconto_proximo = '"+produto_da_vez.getDouble("percentual_desconto_proximo")+"', "+
                                    " qtd_atacado_tipo_produto = '"+produto_da_vez.getDouble("qtd_atacado_tipo_produto")+"', "+
                                    " pr_unitario_atacado_tipo_produto = '"+produto_da_vez.getDouble("pr_unitario_atacado_tipo_produto")+"', "+
                                    " is_destaque_pdv = '"+produto_da_vez.getInt("is_destaque_pdv")+"', "+
                                    " valor_produto_pontos = '"+produto_da_vez.getDouble("valor_produto_pontos")+"' "+
                                    " WHERE codigo_produto = '"+escapaTexto(produto_da_vez.getString("codigo_produto"))+"' "+
                                    " AND codigo_tabela_preco = '"+escapaTexto(produto_da_vez.getString("codigo_tabela_preco"))+"'; ";
                        } else {
                            // 40 columns, with the same order rule between the column list and the
                            // VALUES as the full sync's INSERT.
                            sql = "INSERT INTO produto (codigo_produto, codigo_tabela_preco, "+
                                    "codigo_tabela_preco_produto, codigo_tipo_produto, nome_produto, "+
                                    "valor_venda, valor_venda_fixo, permite_cupom, "+
                                    "necessita_cartao, texto_cupom, descricao_produto_associado, "+
                                    "flag_desconta_valor_cartao, valor_cartao, descricao_produto, "+
                                    "codigo_barra, utiliza_estoque, flag_cpf_obrigatorio, qtd_estoque, "+
                                    "produtos_indicados, codigo_promocao, perc_promocao, "+
                                    "input_decimal, "+
                                    "situacao, flag_balanca, flag_limite_vendas, qtd_limite_vendas, "+
                                    "flag_bloqueado, codigo_barra_dun, quantidade_atacado, "+
                                    "valor_venda_atacado, quantidade_itens_carrinho_preco_atacado, "+
                                    "Quantidade_itens_bonificar, Quantidade_bonificada, "+
                                    "quantidade_desconto_proximo, quantidade_proximo_para_desconto, "+
                                    "percentual_desconto_proximo, qtd_atacado_tipo_produto, "+
                                    "pr_unitario_atacado_tipo_produto, is_destaque_pdv, "+
                                    "valor_produto_pontos "+
                                    ") VALUES ( '"+escapaTexto(produto_da_vez.getString("codigo_produto"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("codigo_tabela_preco"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("codigo_tabela_preco_produto"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("codigo_tipo_produto"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("nome_produto"))+"', '"+
                                    produto_da_vez.getDouble("valor_venda")+"', '"+
                                    produto_da_vez.getDouble("valor_venda_fixo")+"', '"+
                                    produto_da_vez.getInt("permite_cupom")+"', '"+
                                    produto_da_vez.getInt("necessita_cartao")+"', '"+
                                    escapaTexto(produto_da_vez.getString("texto_cupom"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("descricao_produto_associado"))+"', '"+
                                    produto_da_vez.getInt("flag_desconta_valor_cartao")+"', '"+
                                    produto_da_vez.getDouble("valor_cartao")+"', '"+
                                    escapaTexto(produto_da_vez.getString("descricao_produto"))+"', '"+
                                    escapaTexto(produto_da_vez.getString("codigo_barra"))+"', '"+
                                    produto_da_vez.getInt("utiliza_estoque")+"', '"+
                                    produto_da_vez.getInt("flag_cpf_obrigatorio")+"', '"+
                                    produto_da_vez.getDouble("qtd_estoque")+"', '"+
                                    escapaTexto(produto_da_vez.getString("produtos_indicados"))+"', '"+
                                    produto_da_vez.getInt("codigo_promocao")+"', '"+
                                    produto_da_vez.getDouble("perc_promocao")+"', '"+
                                    produto_da_vez.getInt("input_decimal")+"', '"+
                                    produto_da_vez.getInt("situacao")+"', '"+
                                    produto_da_vez.getInt("flag_balanca")+"', '"+
                                    produto_da_vez.getInt("flag_limite_vendas")+"', '"+
                                    produto_da_vez.getInt("qtd_limite_vendas")+"', '"+
                                    produto_da_vez.getInt("flag_bloqueado")+"', '"+
                                    escapaTexto(produto_da_vez.getString("codigo_barra_dun"))+"', '"+
                                    produto_da_vez.getDouble("quantidade_atacado")+"', '"+
                                    produto_da_vez.getDouble("valor_venda_atacado")+"', '"+
                                    produto_da_vez.getDouble("quantidade_itens_carrinho_preco_atacado")+"', '"+
                                    produto_da_vez.getDouble("Quantidade_itens_bonificar")+"', '"+
                                    produto_da_vez.getDouble("Quantidade_bonificada")+"', '"+
                                    produto_da_vez.getDouble("quantidade_desconto_proximo")+"', '"+
                                    produto_da_vez.getDouble("quantidade_proximo_para_desconto")+"', '"+
                                    produto_da_vez.getDouble("percentual_desconto_proximo")+"', '"+
                                    produto_da_vez.getDouble("qtd_atacado_tipo_produto")+"', '"+
                                    produto_da_vez.getDouble("pr_unitario_atacado_tipo_produto")+"', '"+
                                    produto_da_vez.getInt("is_destaque_pdv")+"', '"+
                                    produto_da_vez.getDouble("valor_produto_pontos")+
                                    "' ); ";
                        }
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando produto(s).", i+1, objeto_produto.length());
                        }
                    }
                }
            } catch (Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_1 = true;
            }
            // A product failure closes, shows the product error dialog and stops before the groups
            // are touched.
            if(flag_erro_pas_1 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Falha ao salvar dados dos produtos.",
                        0, 0);
                System.gc();
                return false;
            }

            // 2 - Grupos de adicionais dos produtos.
            boolean flag_erro_pas_2 = false;
            // Same upsert as stage 5 of atualizarDados, without the SQL form and without turning
            // off groups that were not received.
            try {
                if(JsonObj.has("arr_grupo_produto") == true) {
                    JSONArray objeto_produto = JsonObj.getJSONArray("arr_grupo_produto");
                    String str_grupo = "";
                    for(int i = 0; i < objeto_produto.length(); i++) {
                        JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                        if(BD.VerificaExisteCodigoBanco(db, "grupo_produto_pdv", "codigo_grupo",
                                produto_da_vez.getString("codigo_grupo")) == false) {
                            sql = "INSERT INTO grupo_produto_pdv (codigo_grupo, "+
                                    "codigo_produto, descricao, qtd_minima, "+
                                    "qtd_maxima, ordem, flag_obrigatorio, "+
                                    "situacao, qtd_maxima_grupos, qtd_maxima_opcoes_itens, percentual_nfce, multiplo_opcoes "+
                                    ") VALUES ( '" + produto_da_vez.getInt("codigo_grupo") + "', '" +
                                    produto_da_vez.getString("codigo_produto") + "', '" +
                                    escapaTexto(produto_da_vez.getString("descricao")) + "', '" +
                                    produto_da_vez.getString("qtd_minima") + "', '" +
                                    produto_da_vez.getString("qtd_maxima") + "', '" +
                                    produto_da_vez.getString("ordem") + "', '" +
                                    produto_da_vez.getString("flag_obrigatorio") + "', '" +
                                    produto_da_vez.getInt("situacao") + "', '" +
                                    produto_da_vez.getInt("qtd_maxima_grupos") + "', '" +
                                    produto_da_vez.getInt("qtd_maxima_opcoes_itens") + "', '" +
                                    produto_da_vez.getDouble("percentual_nfce") + "', '" +
                                    produto_da_vez.getInt("multiplo_opcoes") +
                                    "' ); ";
                        } else {
                            sql = "UPDATE grupo_produto_pdv SET " +
                                    " codigo_produto = '" + produto_da_vez.getString("codigo_produto") + "', " +
                                    " descricao = '" + escapaTexto(produto_da_vez.getString("descricao")) + "', " +
                                    " qtd_minima = '" + produto_da_vez.getString("qtd_minima") + "', " +
                                    " qtd_maxima = '" + produto_da_vez.getString("qtd_maxima") + "', " +
                                    " ordem = '" + produto_da_vez.getString("ordem") + "', " +
                                    " flag_obrigatorio = '" + produto_da_vez.getString("flag_obrigatorio") + "', " +
                                    " situacao = '" + produto_da_vez.getInt("situacao") + "', " +
                                    " qtd_maxima_grupos = '" + produto_da_vez.getInt("qtd_maxima_grupos") + "', " +
                                    " qtd_maxima_opcoes_itens = '" + produto_da_vez.getInt("qtd_maxima_opcoes_itens") + "', " +
                                    " percentual_nfce = '" + produto_da_vez.getDouble("percentual_nfce") + "', " +
                                    " multiplo_opcoes = '" + produto_da_vez.getInt("multiplo_opcoes") + "' " +
                                    " WHERE codigo_grupo = '" + produto_da_vez.getInt("codigo_grupo") + "'; ";
                        }
                        str_grupo += "'" + produto_da_vez.getString("codigo_grupo") + "',";
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando grupos de adicionais dos produtos.", i+1, objeto_produto.length());
                        }
                    }
                }
            } catch (Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_2 = true;
            }
            if(flag_erro_pas_2 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao validar grupos de produto.",
                        0, 0);
                return false;
            }

            // 3 - Itens dos Grupos de adicionais dos produtos.
            boolean flag_erro_pas_3 = false;
            // Same upsert as stage 6 of the full sync; items not received keep their situacao.
            try {
                if (JsonObj.has("arr_grupo_itens_produto") == true) {
                    JSONArray objeto_produto = JsonObj.getJSONArray("arr_grupo_itens_produto");
                    String str_grupo = "";
                    for (int i = 0; i < objeto_produto.length(); i++) {
                        JSONObject produto_da_vez = new JSONObject(objeto_produto.getString(i));
                        if (BD.VerificaExisteCodigoBanco(db, "grupo_produto_pdv_itens", "codigo_grupo_item",
                                produto_da_vez.getString("codigo_grupo_item")) == false) {
                            sql = "INSERT INTO grupo_produto_pdv_itens (codigo_grupo_item, "+
                                    "codigo_grupo, codigo_produto, produto_avulso, "+
                                    "descricao_produto, valor, codigo_loja, "+
                                    "situacao ) VALUES ( '" + produto_da_vez.getString("codigo_grupo_item") + "', '" +
                                    produto_da_vez.getString("codigo_grupo") + "', '" +
                                    produto_da_vez.getString("codigo_produto") + "', '" +
                                    produto_da_vez.getString("produto_avulso") + "', '" +
                                    escapaTexto(produto_da_vez.getString("descricao_produto")) + "', '" +
                                    produto_da_vez.getString("valor") + "', '" +
                                    produto_da_vez.getString("codigo_loja") + "', '" +
                                    produto_da_vez.getInt("situacao") +
                                    "' ); ";
                        } else {
                            sql = "UPDATE grupo_produto_pdv_itens SET " +
                                    " codigo_grupo = '" + produto_da_vez.getString("codigo_grupo") + "', " +
                                    " codigo_produto = '" + produto_da_vez.getString("codigo_produto") + "', " +
                                    " produto_avulso = '" + produto_da_vez.getString("produto_avulso") + "', " +
                                    " descricao_produto = '" + escapaTexto(produto_da_vez.getString("descricao_produto")) + "', " +
                                    " valor = '" + produto_da_vez.getString("valor") + "', " +
                                    " codigo_loja = '" + produto_da_vez.getString("codigo_loja") + "', " +
                                    " situacao = '" + produto_da_vez.getInt("situacao") + "' " +
                                    " WHERE codigo_grupo_item = '" + produto_da_vez.getInt("codigo_grupo_item") + "'; ";
                        }
                        str_grupo += "'" + produto_da_vez.getString("codigo_grupo_item") + "',";
                        db.execSQL(sql);

                        if (Constantes.observableCustomProgress != null) {
                            CustomProgressDialog.continueProgress(1, "Atualizando dados locais.\nSalvando adicionais de produtos.", i+1, objeto_produto.length());
                        }
                    }
                }
            } catch (Exception erro) {
                erro.printStackTrace();
                flag_erro_pas_3 = true;
            }
            if(flag_erro_pas_3 == true) {
                BD.FechaBanco(db);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Verique sua conex\u00c3\u00a3o. Falha ao salvar itens do grupos de produto.",
                        0, 0);
                return false;
            }
            // Normal end, closing once so the flag is clear for the next opener.
            BD.FechaBanco(db);
            return true;
        } catch(Exception erro) {
            erro.printStackTrace();
            BD.FechaBanco(db);
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                    "Ops! Verique sua conex\u00c3\u00a3o. Falha ao atualizar dados.",
                    0, 0);
            return false;
        }
    }

    // Execução Comandos no banco local (Create/.../update)
    public static void ExecutarComandoBD(String[] comandoSql) {
        // Opens its own connection, so the caller must not hold one: with the flag set, AbreBanco
        // here would poll forever. comandos_executados must exist; otherwise every lookup throws,
        // the inner catch recycles the connection, and no command runs.
        try {
            db = AbreBanco();

            for (String comando : comandoSql) {
                // Null, empty and blank entries are skipped without being logged.
                if (comando == null || comando.trim().equals("")) {
                    continue; // Ignora comandos inválidos ou vazios
                }

                try {
                    // Verifica se o comando já foi executado
                    String sqlVerificacao = "SELECT * FROM comandos_executados WHERE comando = ?;";
                    // Looked up by exact text, bound as a parameter; the command string is never
                    // changed, so the logged text and the array entry match character for
                    // character.
                    Cursor cursor = db.rawQuery(sqlVerificacao, new String[]{comando});

                    cursor.moveToFirst();
                    // A command runs first and is logged second, with tipo 3 and SQLite's local
                    // time from datetime('now','localtime'). A command that throws is never logged
                    // and is tried again on the next call; one that ran but whose log insert
                    // failed will also run again.
                    int contador = 0;

                    // Conta os registros retornados (se houver algum, significa que o comando já foi executado)
                    try {
                        // Counts the logged rows for this text; any count above zero means it
                        // already ran. Two log rows give 2, and the command is skipped.
                        if (cursor.moveToFirst()) {
                            do {
                                contador++;
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } catch (Exception e) {
                        // If counting fails, contador keeps what it had reached; it stays 0 when
                        // the first move failed, and the command is then executed.
                        e.printStackTrace();
                    }

                    // Se o comando já foi executado, ignora
                    if (contador == 0) {
                        // Executa o comando
                        db.execSQL(comando);

                        // Log do comando executado
                        db.execSQL("INSERT INTO comandos_executados (comando, tipo, data_hora) VALUES (?, 3, datetime('now', 'localtime'))",
                                new Object[]{comando});
                    }

                } catch (Exception e) {
                    // A failing command is printed and the connection is recycled: FechaBanco
                    // clears the flag so the next AbreBanco opens at once, and the loop continues.
                    // One failing ALTER does not stop the ones after it in the list.
                    e.printStackTrace();
                    BD.FechaBanco(db);
                    db = AbreBanco();
                }
                // Runs after each non-blank command, whether it was executed or skipped as already
                // done.
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an outer failure this close clears the flag, and the close after the block
            // does nothing, since FechaBanco acts only while the flag is set.
            BD.FechaBanco(db);
        }

        BD.FechaBanco(db);
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal: copo d'agua becomes
     * copo d''agua, which SQLite reads back as copo d'agua. A null value throws
     * NullPointerException, which the calling stage treats as a failure. Values written without
     * this helper must not contain a single quote, or their statement fails to parse.
     */
    private static String escapaTexto(String valor) {
        return valor.replace("'", "''");
    }

    /**
     * Closes the shared handle, then deletes the database file at the path from Constantes; the
     * next AbreBanco or CriarBanco creates an empty file. Since comandos_executados is deleted
     * too, CriarBanco applies every ALTER command again. When the flag is already clear the handle
     * is not closed first. All exceptions are dropped and the result of deleteDatabase is ignored,
     * so the caller cannot tell whether the file was removed.
     */
    public static void limparBanco(Context ctx) {
        try {
            BD.FechaBanco(db);
            ctx.deleteDatabase(Constantes.getCaminhoArquivoBD());
        } catch (Exception erro) {

        }
    }
}
