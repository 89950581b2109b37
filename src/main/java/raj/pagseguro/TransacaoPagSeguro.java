/*
 * Runs one card-terminal operation through the PlugPag library, picked by the integer extra
 * "acao": 1 charges, 2 refunds, 3 checks authentication, 4 activates with a key, 5 deactivates, 6
 * and 7 print a receipt, and 8 resends the last transaction; any other value only shows an error
 * label. onCreate copies the extras into fields and into static fields of Constantes and
 * DemoInternoUseCase. It then either subscribes an RxJava chain from a new DemoInternoUseCase or
 * calls PlugPag directly on a worker thread. Terminal events reach showMessage, which writes into
 * a CustomDialog; cancelling that dialog aborts the transaction while shouldShowDialog is true.
 */
package raj.pagseguro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class TransacaoPagSeguro extends AppCompatActivity {
   public static final String NOME_APP = "EasyPDV";
   /**
    * Replaced by each branch that starts a PlugPag operation; abortTransaction and activate use
    * whichever instance is current.
    */
   private DemoInternoUseCase mUseCase;
   /**
    * Holds only the latest subscription, so starting activation, an abort or a print overwrites
    * the reference to an earlier one.
    */
   private Disposable mSubscribe;
   private CustomDialog dialog;
   /**
    * Set true only in actions 1, 2 and 8, which also build mUseCase. It gates both whether
    * showMessage pops the dialog up and whether cancelListener aborts. disposeDialog clears it on
    * completion, disposal or error.
    */
   private boolean shouldShowDialog;
   /**
    * Count of asterisks in the password prompt: event 16 adds one and event 17 resets it to zero.
    */
   private int countPassword = 0;
   private int aux_codigo_venda = 0;
   private float valor_pagamento = 0;
   /**
    * Comma-decimal text of the amount, converted by strToCardValue into the integer amount sent to
    * the terminal; the label uses the float valor_pagamento instead.
    */
   private String str_valor_pagamento="0,00";
   /**
    * The -1 defaults remain only when the intent has no extras at all; Bundle.getInt returns 0 for
    * a missing key, so a present bundle without "acao" gives 0 and reaches the
    * unidentified-operation branch.
    */
   private int tipo_cartao = -1;
   private int qtd_parcelas = -1;
   private int acao = -1;
   private String chaveAtivacao="";
   /**
    * Passed unchanged to doRefund in action 2.
    */
   private int flag_estorno_manual=-1;
   private int flag_pagamento_fiado = 0;
   private int flag_estorno_modo_tef_rapido = 0;
   private int codigo_loja = 0;
   private int vendaCodigo = 0;
   private int codigoUsuario = 0;
   private LinearLayout btnFecharTelaPagSeguro;
   private int codigo_venda_forma_pagamento_pendente = 0;
   private int flag_modo_tef_rapido = 0;
   private int flag_pag_matricula = 0;
   private int codigo_contas_pendente = 0;
   private TextView lblChameAtendente;

   /**
    * Reads the extras, picks the branch by acao, fills the header (date, user, store, logo) and
    * wires the two exits, because the back button is ignored.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_transacao_pag_seguro);
      btnFecharTelaPagSeguro = findViewById(R.id.btnFecharTelaPagSeguro);
      // Only in self-service mode does the close button get a listener; it opens the manager login
      // with action 21, and a valid login closes the screen.
      if(Constantes.flag_autoatendimento == 1){
         lblChameAtendente = findViewById(R.id.lblChameAtendente);
         btnFecharTelaPagSeguro.setOnClickListener(v -> TransacaoPagSeguro.this.runOnUiThread(() -> {
                    try {
                       montarDialogConfirmaGerencia(21);
                    } catch (Exception e) {
                       e.printStackTrace();

                       // If building the login dialog throws, the error is reported through the
                       // global dialog handler and the dialog is attempted once more.
                       FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                       FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,TextosIdiomas.msg_erro_webservice+" #011",0,0);
                       montarDialogConfirmaGerencia(21);
                    }
                 })
         );
      }
      TextView lblTitulo = (TextView) findViewById(R.id.lblTitulo);
      TextView lblValorPag =  findViewById(R.id.lblValorPag);
      TextView lblAreaCenter =  findViewById(R.id.lblAreaCenter);
      TextView textDataHora = (TextView) findViewById(R.id.textDataHora);
      textDataHora.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy")+" ");
      //Reset codigo ativacao pagseguro
      CaixaActivity.codigoAtivacaoPagseguro = null;
      // The CustomDialog is created before the extras are read so that any later showMessage call
      // has a target. cancelListener is a field initializer, so it is already set when attached
      // here.
      ButterKnife.bind(this);
      dialog = new CustomDialog(this,this);
      dialog.setOnCancelListener(cancelListener);
      try {
         Bundle extras = getIntent().getExtras();
         if (extras != null) {
            acao = extras.getInt("acao");
            //ACTION 1
            if(acao == 1) {
               // Payment extras; str_valor_pagamento must be present because it is converted to
               // the terminal amount below.
               tipo_cartao = extras.getInt("tipo_cartao");
               qtd_parcelas = extras.getInt("qtd_parcelas");
               valor_pagamento = extras.getFloat("valor_pagamento");
               str_valor_pagamento = extras.getString("str_valor_pagamento");
               aux_codigo_venda = extras.getInt("aux_codigo_venda");
               // The containsKey check keeps a bundle without this key at the non-fiado value 0.
               if(extras.containsKey("flag_pagamento_fiado")){
                  flag_pagamento_fiado = extras.getInt("flag_pagamento_fiado");
               }else{
                  flag_pagamento_fiado = 0;
               }
            }else
               if(acao == 2){
                  //ACTION 2
                  flag_estorno_manual = extras.getInt("flag_estorno_manual");
                  if(extras.containsKey("flag_estorno_modo_tef_rapido")){
                     flag_estorno_modo_tef_rapido = extras.getInt("flag_estorno_modo_tef_rapido");
                  }
               }
             else if(acao == 4){
                  // A missing key gives null, which the action 4 branch treats like an empty key.
                  chaveAtivacao = extras.getString("chave_ativacao");
             }

            try {
               if(extras.containsKey("codigo_venda_forma_pagamento_pendente")) {
                  codigo_venda_forma_pagamento_pendente = extras.getInt("codigo_venda_forma_pagamento_pendente");
                  // Copied into a static so the pending-payment id of this transaction outlives
                  // the activity; it is reset to 0 when absent so a value from an earlier
                  // transaction is not reused.
                  Constantes.codigo_venda_forma_pagamento_pendente_ultima_transacao = extras.getInt("codigo_venda_forma_pagamento_pendente");
               }else{
                  Constantes.codigo_venda_forma_pagamento_pendente_ultima_transacao = 0;
               }

               // Store, sale and user codes are read only when a pending payment id above zero was
               // supplied.
               if(codigo_venda_forma_pagamento_pendente>0){
                  codigo_loja = extras.getInt("codigo_loja");
                  vendaCodigo = extras.getInt("vendaCodigo");
                  codigoUsuario = extras.getInt("codigoUsuario");
               }
            }catch(Exception e){
               e.printStackTrace();
            }

            try{
               // Same pattern as above: the static copy is overwritten on every launch that has
               // extras, with 0 when the key is missing.
               if(extras.containsKey("flag_modo_tef_rapido")) {
                  flag_modo_tef_rapido = extras.getInt("flag_modo_tef_rapido");
                  Constantes.flag_modo_tef_rapido_ultima_transacao = extras.getInt("flag_modo_tef_rapido");
               }else{
                  Constantes.flag_modo_tef_rapido_ultima_transacao = 0;
               }
            }catch(Exception e){
               e.printStackTrace();
            }

            try {
               if(extras.containsKey("codigo_contas_pendente")) {
                  codigo_contas_pendente = extras.getInt("codigo_contas_pendente");
               }
            } catch(Exception e) {
               e.printStackTrace();
            }

            try {
               if(extras.containsKey("flag_pag_matricula")) {
                  flag_pag_matricula = extras.getInt("flag_pag_matricula");
               }
            } catch(Exception e) {
               e.printStackTrace();
            }
         }
      }catch(Exception e){
         e.printStackTrace();
      }
      // Payment: the label shows the float amount while the terminal receives the integer from the
      // text value.
      if(acao == 1) {
         lblTitulo.setText("PAGAMENTO");

         lblValorPag.setVisibility(View.VISIBLE);
         lblValorPag.setText(FuncoesGlobal.doubleToReal(valor_pagamento));
         int trnsactionAmount = FuncoesGlobal.strToCardValue(str_valor_pagamento);
         shouldShowDialog = true;
         PlugPag pp = new PlugPag(this);
         mUseCase = new DemoInternoUseCase(pp);
         // This is a static field, so it is written on every payment, 0 included, to avoid
         // carrying over an id from a previous instance.
         if(codigo_venda_forma_pagamento_pendente>0)
            DemoInternoUseCase.codigo_venda_forma_pagamento_pendente = codigo_venda_forma_pagamento_pendente;
         else
            DemoInternoUseCase.codigo_venda_forma_pagamento_pendente = 0;

         // Positive flags are copied to the new use case; otherwise it keeps its own initial
         // value.
         if(flag_modo_tef_rapido>0)
            mUseCase.flag_modo_tef_rapido = flag_modo_tef_rapido;

         if(flag_pag_matricula>0){
            mUseCase.flag_pag_matricula = flag_pag_matricula;
         }

         // Unlike the two flags above, this one is always written, 0 when no pending account was
         // given.
         if(codigo_contas_pendente>0) {
            mUseCase.codigo_contas_pendente = codigo_contas_pendente;
         } else {
            mUseCase.codigo_contas_pendente = 0;
         }

         // doAction subscribes at once; the static back-reference on the next line is assigned
         // after the subscription has been started.
         doAction(mUseCase.doCreditPayment( valor_pagamento, trnsactionAmount, tipo_cartao, qtd_parcelas, aux_codigo_venda, flag_pagamento_fiado), trnsactionAmount);
         DemoInternoUseCase.transacaoPagSeguro = this;

         lblAreaCenter.setText("Pagamento no valor de " + FuncoesGlobal.doubleToReal(valor_pagamento) + ".");
      }else
         if(acao == 2) {
            // Refund: the transaction data come from CaixaActivity.rfpTemp, which the caller must
            // fill before launching this screen.
            lblTitulo.setText("ESTORNO");
            shouldShowDialog = true;
            PlugPag pp = new PlugPag(this);
            mUseCase = new DemoInternoUseCase(pp);
            if(flag_estorno_modo_tef_rapido>0){
               mUseCase.flag_estorno_modo_tef_rapido = flag_estorno_modo_tef_rapido;
            }
            ActionResult result = new ActionResult();
            result.transactionCode = CaixaActivity.rfpTemp.transaction_code;
            result.transactionId = CaixaActivity.rfpTemp.transaction_id;

            int codigoVendaFormaPagamento = CaixaActivity.rfpTemp.codigoVendaFormaPagamento;
            // VALOR_PAGAMENTO must hold digits only; for example "1050" parses to 1050 and shows
            // as 10.50 in the password prompt.
            int trnsactionAmount = Integer.parseInt(CaixaActivity.rfpTemp.VALOR_PAGAMENTO);

            doAction(mUseCase.doRefund(result, codigoVendaFormaPagamento, flag_estorno_manual), trnsactionAmount);
            DemoInternoUseCase.transacaoPagSeguro = this;

            lblAreaCenter.setText("Estornar pagamento.\nNSU:"+CaixaActivity.rfpTemp.NSU_SITEF+".");
            // Gravity constants are bit flags, so adding CENTER_HORIZONTAL and CENTER_VERTICAL
            // gives the same value as Gravity.CENTER.
            lblAreaCenter.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
         }else
            if(acao == 3){
               // Needs no use case: verificarAutenticacao calls PlugPag directly on a worker
               // thread and finishes the screen.
               lblTitulo.setText("VERIFICAR AUTENTICAÇÃO");
               verificarAutenticacao();
               lblAreaCenter.setText("Aguarde verificando autenticação.");
            }else
               if(acao == 4){
                  lblTitulo.setText("SOLICITAR AUTENTICAÇÃO");
                  lblValorPag.setVisibility(View.VISIBLE);
                  // With a blank or missing key nothing is requested and the screen stays open
                  // until the user closes it.
                  if(chaveAtivacao!=null && !chaveAtivacao.trim().equals("")) {
                     lblValorPag.setText(chaveAtivacao);
                     lblAreaCenter.setText("Aguarde realizando autenticação.\nCHAVE:"+chaveAtivacao);
                     solicitarAutenticacao(chaveAtivacao);
                  }else{
                     lblValorPag.setText("CHAVE NÃO IDENTIFICADA");
                  }
               }else
                  if(acao == 5){
                     lblTitulo.setText("SOLICITAR DESATIVAÇÃO");
                     lblAreaCenter.setText("Aguarde realizando desativação.");
                     // Rejects null, blank and the literal text "null" before requesting
                     // deactivation; otherwise it shows a toast and finishes straight away.
                     if(Constantes.codigo_ativacao_pagseguro!=null  && !Constantes.codigo_ativacao_pagseguro.trim().equals("") && !Constantes.codigo_ativacao_pagseguro.trim().equals("null"))
                     {
                        solicitarDesativacao(this, Constantes.codigo_ativacao_pagseguro);
                     }else{
                        FuncoesGlobal.showToast("Código de ativação não identificado.");
                        finish();
                     }
                  }else
                     if(acao == 6){
                        lblTitulo.setText("VIA CLIENTE");
                        lblAreaCenter.setText("Imprimindo via do cliente.");
                        // Printing runs through a new use case; success finishes the screen, and
                        // an error only shows a dialog.
                        printCustomerReceipt(this);
                     }else
                        if(acao == 7){
                           lblTitulo.setText("VIA ESTABELECIMENTO");
                           lblAreaCenter.setText("Imprimindo via do estabelecimento.");
                           printStablishmentReceipt(this);
                        }else
                           if(acao == 8){
                              lblTitulo.setText("CONSULTANDO TRANSAÇÃO");
                              lblAreaCenter.setText("Tentando reenviar para RAJ última transação");
                              shouldShowDialog = true;
                              try {
                                 PlugPag pp = new PlugPag(this);
                                 mUseCase = new DemoInternoUseCase(pp);
                                 DemoInternoUseCase.transacaoPagSeguro = this;
                                 // The amount 0 is passed because resending has no amount; a
                                 // password prompt would read VALOR: 0.00.
                                 doAction(mUseCase.reenviarUltimaTransacaoCartaoSucessoParaRaj(), 0);
                              }catch(Exception e){
                                 e.printStackTrace();
                              }
                           }else {
                              // The screen stays open with a red message until one of the two
                              // exits is used.
                              lblTitulo.setText("OPERAÇÃO NÃO IDENTIFICADA");
                              lblAreaCenter.setText("Operação não identificade! Tente novamente em alguns instantes.");
                              lblAreaCenter.setTextColor(Color.RED);
                           }
      TextView tvNomeUsuario = (TextView) TransacaoPagSeguro.this.findViewById(R.id.textUsuario);
      tvNomeUsuario.setText(Constantes.getLoginUsuario());
      TextView textLoja = (TextView) TransacaoPagSeguro.this.findViewById(R.id.txtLoja);
      textLoja.setText(Constantes.getNomeLoja());
      ImageView imgLogoCliente = (ImageView) TransacaoPagSeguro.this.findViewById(R.id.ImageView01);
      // With disk and memory caching off, a replaced logo file is read fresh each time; a load
      // failure shows the default brand image.
      if(Constantes.logoCliente.exists()) {
         Glide.with(Constantes.getCtxAtual()).load(Constantes.logoCliente).error(R.drawable.img_marca).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgLogoCliente);
      }
      // The long-press exit asks for confirmation. Finishing does not abort by itself, but
      // onDestroy cancels the dialog, and that aborts while shouldShowDialog is still true.
      // Returning false leaves the event unconsumed.
      imgLogoCliente.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            try {
               AlertDialog.Builder builder = new AlertDialog.Builder(TransacaoPagSeguro.this);
               //Defina as configurações do AlertDialog
               builder.setMessage("Você realmente deseja encerrar a operação? Essa ação pode causar falhas na transação.");
               builder.setCancelable(true);
               // Botão positivo
               builder.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                  // Código a ser executado quando o botão "Sim" é clicado
                  finish();
                  System.gc();
               });
               // Botão negativo
               builder.setNeutralButton(TextosIdiomas.str_nao, (dialog, which) -> {
                  // Código a ser executado quando o botão "Não" é clicado
                  dialog.dismiss();
               });
               builder.show();
            } catch (Exception e) {
               e.printStackTrace();
            }
            return false;
         }
      });
      // A payment nulls four shared observables held in Constantes before the terminal is used.
      if(acao == 1){
         try {
            Constantes.observableAtualizarDados = null;
            Constantes.observableMesa = null;
            Constantes.observableQtdPedidosDelivery = null;
            Constantes.observableImpressaoVirtual = null;
         }catch (Exception e){
            e.printStackTrace();
         }
      }
      // Reached on every branch, including those that started background work.
      System.gc();
   }

   /**
    * Builds a non-cancelable manager login dialog. Any failed check rebuilds and shows a fresh
    * dialog by calling itself again, so a wrong login loops until it succeeds or the close button
    * dismisses it. Only a valid login with acaoLogin 21 finishes the activity.
    */
   private void montarDialogConfirmaGerencia(int acaoLogin){

      AlertDialog.Builder dlg = new AlertDialog.Builder(TransacaoPagSeguro.this);
      View view = getLayoutInflater().inflate(R.layout.dialog_login_gerencia, null);

      TextView txtChameAtendente = (TextView) view.findViewById(R.id.txtChameAtendente);
      txtChameAtendente.setVisibility(View.VISIBLE);

      dlg.setCancelable(false);

      dlg.setView(view);
      final AlertDialog dialogNew = dlg.create();
      // Closing only dismisses this dialog; the transaction and the screen are left as they are.
      view.findViewById(R.id.btnFecharDialog).setOnClickListener(view1 -> {
         dialogNew.dismiss();
         System.gc();
      });

      EditText edtNome = (EditText) view.findViewById(R.id.edtLoginGerente);
      EditText edtSenha = (EditText) view.findViewById(R.id.edtSenhaGerente);


      FuncoesGlobal.verificarTecladoVirtualEditText(edtNome, edtSenha);


      view.findViewById(R.id.btnLogar).setOnClickListener(view12 -> {
         // The dialog is dismissed before checking the fields; the EditText references captured by
         // the lambdas stay readable after that.
         dialogNew.dismiss();
         // Empty login is checked before empty password; each shows its own toast and reopens the
         // dialog without any network call.
         if(edtNome.getText().toString().trim().equals("")){
            TransacaoPagSeguro.this.runOnUiThread(() -> {
               Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_login_obrigatorio, Toast.LENGTH_SHORT);
               toast2.show();
            });
            montarDialogConfirmaGerencia(acaoLogin);
         }
         else if(edtSenha.getText().toString().trim().equals("")){
            TransacaoPagSeguro.this.runOnUiThread(() -> {
               Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_senha_obrigatorio, Toast.LENGTH_SHORT);
               toast2.show();
            });
            montarDialogConfirmaGerencia(acaoLogin);
         }else{
            TransacaoPagSeguro.this.runOnUiThread(() -> {
               Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_carregando, Toast.LENGTH_SHORT);
               toast2.show();
            });
            // The HTTP call runs on a new thread, and every result, toast or reopened dialog is
            // posted back to the UI thread.
            new Thread(() -> {
               if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                  try {
                     List<Pair<String, String>> data = new ArrayList<>();
                     data.add(new Pair<>("metodo", "verificarLoginGerencia"));
                     data.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                     data.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                     data.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                     data.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                     data.add(new Pair<>("login", FuncoesGlobal.tratarApostrofe(edtNome.getText().toString().trim()).trim()));
                     data.add(new Pair<>("senha", edtSenha.getText().toString().trim()));
                     data.add(new Pair<>("imei_dispositivo", Constantes.imei));
                     data.add(new Pair<>("acao_login", Integer.toString(acaoLogin)));
                     data.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                     // Both timeouts are 60000 ms; a null reply is handled below as a server
                     // connection failure.
                     String conteudoDownload = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), data, 60000, 60000);
                     if (conteudoDownload != null) {
                        // A web server "not found" HTML page is caught by text match before JSON
                        // parsing, which would otherwise throw.
                        if(conteudoDownload.contains("<h1>Object not found!</h1>")){
                           FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                           TransacaoPagSeguro.this.runOnUiThread(() -> {
                              Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_url_inexistente+"\n URL: "+Constantes.getURLWebService(), Toast.LENGTH_SHORT);
                              toast2.show();
                           });
                           TransacaoPagSeguro.this.runOnUiThread(() -> montarDialogConfirmaGerencia(acaoLogin));
                        }else {
                           // The reply must be a JSON array whose first element is parsed again as
                           // a JSON object with an integer "valido"; "mensagem" is read only when
                           // the login is refused.
                           JSONArray json = new JSONArray(conteudoDownload);
                           JSONObject dadosJson = new JSONObject(json.getString(0));
                           // Only valido == 1 is accepted; any other number shows the server
                           // message and reopens the dialog.
                           if (dadosJson.getInt("valido") == 1) {
                              TransacaoPagSeguro.this.runOnUiThread(() -> {
                                 try {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    // The same login flow serves other action codes, but only 21
                                    // closes this screen.
                                    if(acaoLogin == 21){
                                       finish();
                                    }
                                    System.gc();
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                    TransacaoPagSeguro.this.runOnUiThread(() -> {
                                       Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_erro_webservice+" #010", Toast.LENGTH_SHORT);
                                       toast2.show();
                                    });
                                    montarDialogConfirmaGerencia(acaoLogin);
                                 }
                              });
                           } else {
                              TransacaoPagSeguro.this.runOnUiThread(() -> {
                                 try {
                                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                    runOnUiThread(() -> {
                                       try {
                                          Toast toast2 = Toast.makeText(getApplicationContext(), dadosJson.getString("mensagem"), Toast.LENGTH_SHORT);
                                          toast2.show();
                                       }catch (JSONException e){
                                          e.printStackTrace();
                                       }
                                    });
                                    montarDialogConfirmaGerencia(acaoLogin);
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                    TransacaoPagSeguro.this.runOnUiThread(() -> {
                                       Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_erro_webservice+" #011", Toast.LENGTH_SHORT);
                                       toast2.show();
                                    });
                                    montarDialogConfirmaGerencia(acaoLogin);
                                 }
                              });
                           }
                        }
                     } else {
                        // A null reply gets its own message instead of falling into the generic
                        // catch below.
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        TransacaoPagSeguro.this.runOnUiThread(() -> {
                           Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_falha_conexao_servidor, Toast.LENGTH_SHORT);
                           toast2.show();
                        });
                        TransacaoPagSeguro.this.runOnUiThread(() -> montarDialogConfirmaGerencia(acaoLogin));
                     }
                  } catch (Exception e) {
                     // Network or JSON exceptions reopen the dialog with no message of their own.
                     e.printStackTrace();
                     FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                     TransacaoPagSeguro.this.runOnUiThread(() -> montarDialogConfirmaGerencia(acaoLogin));
                  }

                  System.gc();
               } else {
                  // Without a connection no request is made; the user sees a combined no-internet
                  // and operation-not-allowed message.
                  FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                  TransacaoPagSeguro.this.runOnUiThread(() -> {
                     Toast toast2 = Toast.makeText(getApplicationContext(), TextosIdiomas.msg_sem_conexao_internet+" - "+TextosIdiomas.msg_operacao_nao_permitida, Toast.LENGTH_SHORT);
                     toast2.show();
                  });
                  TransacaoPagSeguro.this.runOnUiThread(() -> montarDialogConfirmaGerencia(acaoLogin));
               }
         }).start();
         }
      });
      dialogNew.show();
   }

   /**
    * Runs when the dialog is cancelled, whether by the user or by onDestroy. In self-service mode
    * it reveals the call-attendant label if it was found; the abort is sent only while an
    * operation is still marked as running.
    */
   DialogInterface.OnCancelListener cancelListener = di -> {
      di.dismiss();
      if(Constantes.flag_autoatendimento == 1){
         if(lblChameAtendente!=null){
            try {
               lblChameAtendente.setVisibility(View.VISIBLE);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      if (shouldShowDialog) {
         abortTransaction();
      }
   };

   /**
    * Checks terminal authentication first and switches to the operation only if the answer is
    * true. A false answer is dropped by the filter and opens the activation dialog; the operation
    * is not resubscribed after activation.
    */
   private void doAction(Observable<ActionResult> observable, int trnsactionAmount) {
      // The runnable is posted to the UI thread, and this assignment also runs there first, so the
      // dispose call below acts on this same subscription.
      mSubscribe = mUseCase.isAuthenticated().filter(isValid -> {
         if (!isValid) {
            runOnUiThread(() -> {
               showActivationDialog();
               mSubscribe.dispose();
            });
         }
         return isValid;
      }).flatMap(isValid -> observable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
         showTransactionSuccess();
         disposeDialog();
         System.gc();
      }).doOnDispose(() -> {
         // Disposal, including the one after a failed authentication check, also clears the flag.
         disposeDialog();
         System.gc();
      }).subscribe(actionResult -> {
         // Each event is logged to file when it carries both transaction code and id, then shown
         // as text.
         writeToFile(actionResult);
         // Event codes 16 (password digit) and 17 (no password) show the masked password prompt
         if (actionResult.getEventCode() != 17 && actionResult.getEventCode() != 16) {
            showMessage(checkMessage(actionResult.getMessage()));
         } else {
            showMessage(checkMessagePassword(actionResult.getEventCode(), trnsactionAmount));
         }
      }, throwable -> {
         // On error the message replaces the dialog text and the flag is cleared, so the dialog is
         // not reopened after onStop and cancelling no longer aborts.
         showMessage(throwable.getMessage());
         disposeDialog();
      });
   }

   /**
    * Events missing either the code or the id are not written.
    */
   private void writeToFile(ActionResult actionResult) {
      if (actionResult.getTransactionCode() != null && actionResult.getTransactionId() != null) {
         writeToFile(actionResult.getTransactionCode(), actionResult.getTransactionId());
      }
   }

   public void writeToFile(String transactionCode, String transactionId) {
      // Delegates to FileHelper with this activity as the context.
      FileHelper.writeToFile(transactionCode, transactionId, this);
   }

   public void showTransactionSuccess() {
      showMessage(getString(R.string.transactions_successful));
   }

   /**
    * Used by both receipt prints: shows the terminal's message, then closes the screen, and
    * onDestroy then cancels the dialog.
    */
   public void showTransactionSuccessPrint(String mensagem) {
      try {
         showMessage(mensagem);
         finish();
      }catch(Exception e){
         e.printStackTrace();
      }
   }

   /**
    * The code the user enters is handed to activate when the activation dialog is dismissed.
    */
   public void showActivationDialog() {
      ActivationDialog dialog = new ActivationDialog();
      dialog.setOnDismissListener(code -> {
         activate(code);
         System.gc();
      });
      dialog.show(getSupportFragmentManager(), "dialog");
   }

   /**
    * The dialog is shown only while shouldShowDialog is true, but its text is updated either way.
    * After onStop hides the dialog, the next message shows it again while shouldShowDialog is true.
    */
   public void showMessage(String message) {
      // Exceptions from showing or updating the dialog are swallowed so a terminal event never
      // breaks the subscriber.
      try {
         if (dialog != null) {
            if (shouldShowDialog && !dialog.isShowing()) {
               dialog.show();
            }
            dialog.setMessage(message);
         }
      } catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Activates the pinpad with the given code on the io scheduler. doOnSubscribe sits below
    * subscribeOn, so the progress indicator is shown on the UI thread that subscribes. Every
    * result stores the code in CaixaActivity.codigoAtivacaoPagseguro; an error clears it again and
    * shows the message.
    */
   public void activate(String code) {
      TransacaoPagSeguro.this.runOnUiThread(() -> {
         try {
            mSubscribe = mUseCase.initializeAndActivatePinpad(code).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> {
               showLoading(true);
               System.gc();
            }).doOnComplete(() -> {
               showLoading(false);
               disposeDialog();
               System.gc();
            }).doOnDispose(() -> {
               disposeDialog();
               System.gc();
            }).subscribe(result -> {
               showAuthProgress(result.getMessage());
               CaixaActivity.codigoAtivacaoPagseguro = code;
               System.gc();
            }, throwable -> {
               showLoading(false);
               CaixaActivity.codigoAtivacaoPagseguro = null;
               showError(throwable.getMessage());
               System.gc();
            });
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
   }

   /**
    * Errors open a separate UIFeedback dialog, not the transaction CustomDialog.
    */
   public void showError(String message) {
      try {
         UIFeedback.showDialog(this, message);
      } catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Only clears the flag; the dialog stays visible until it is dismissed or cancelled.
    */
   public void disposeDialog() {
      shouldShowDialog = false;
   }

   public void showAuthProgress(String message) {
      try {
         UIFeedback.showDialog(this, message);
      } catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * true shows the shared progress indicator and false dismisses it; each async operation pairs
    * them in its subscribe and terminate callbacks.
    */
   public void showLoading(boolean isLoading) {
      try {
         if (isLoading) {
            UIFeedback.showProgress(this);
         } else {
            UIFeedback.dismissProgress();
         }
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Builds the masked prompt from the event counter and an amount in hundredths. For 1050 after
    * three 16 events it gives "VALOR: 10.50\nSENHA: ***". String.format uses the default locale,
    * so the decimal separator follows the device settings.
    */
   private String checkMessagePassword(int eventCode, int trnsactionAmount) {
      StringBuilder sb = new StringBuilder();
      if (eventCode == 16) {
         countPassword++;
      }

      if (eventCode == 17) {
         countPassword = 0;
      }

      for (int i = countPassword; i > 0; i--) {
         sb.append("*");
      }

      return String.format("VALOR: %.2f\nSENHA: %s", (double) trnsactionAmount / 100, sb.toString());
   }

   /**
    * Keeps the text before the first "SENHA", trimmed; for example "VALOR 10,50 SENHA:" becomes
    * "VALOR 10,50". Null, empty or SENHA-free messages come back unchanged.
    */
   private String checkMessage(String message) {
      if (message == null || message.isEmpty() || !message.contains("SENHA")) {
         return message;
      } else {
         String[] splitResult = message.split("SENHA");
         return splitResult[0].trim();
      }
   }

   /**
    * Sends the abort on the io scheduler without result handlers and stores it as the current
    * subscription.
    */
   public void abortTransaction() {
      mSubscribe = mUseCase.abort().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
   }

   /**
    * PlugPag.isAuthenticated is called synchronously off the UI thread. Either answer produces a
    * toast and finishes; an exception leaves the screen open.
    */
   private void verificarAutenticacao(){
      new Thread(() -> {
         try {
            if (checkAuthentication(TransacaoPagSeguro.this)) {
               FuncoesGlobal.showToast("Autenticação realizada com sucesso!");
            } else {
               FuncoesGlobal.showToast("Não autenticado com o PagSeguro.");
            }
            finish();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }).start();
   }

   /**
    * The stored code is cleared first, so it stays null unless requestAuth reports success.
    */
   private void solicitarAutenticacao(String chaveAtivacao){
      new Thread(() -> {
         try {
            CaixaActivity.codigoAtivacaoPagseguro = null;
            if(requestAuth(TransacaoPagSeguro.this, chaveAtivacao)){
               CaixaActivity.codigoAtivacaoPagseguro = chaveAtivacao;
            }
            finish();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }).start();
   }

   /**
    * The worker thread only posts deactivate back to the UI thread, where the Rx chain itself
    * moves the work to the io scheduler.
    */
   public void solicitarDesativacao(Context context, final String ACTIVATION_CODE) {
      new Thread(() -> {
         try {
            deactivate(context, ACTIVATION_CODE);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }).start();
   }

   /**
    * Success and error both finish the screen; the progress indicator is hidden on either
    * termination.
    */
   public void deactivate(Context context, final String ACTIVATION_CODE) {
      TransacaoPagSeguro.this.runOnUiThread(() -> {
         try {
            PlugPag plugPag = new PlugPag(context);
            mUseCase = new DemoInternoUseCase(plugPag);
            mSubscribe = mUseCase.deactivate(ACTIVATION_CODE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                       showLoading(true);
                    })
                    .doOnTerminate(() -> {
                       showLoading(false);
                    })
                    .subscribe(integer -> {
                       try {
                          showDeactivatedSuccessfully();
                          System.gc();
                          finish();
                       }catch(Exception e){
                          e.printStackTrace();
                       }
                    }, throwable -> {
                       try {
                          FuncoesGlobal.showToast(throwable.getMessage());
                          System.gc();
                          finish();
                       }catch(Exception e){
                          e.printStackTrace();
                       }
                    });
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
   }

   private void showDeactivatedSuccessfully() {
      try {
         FuncoesGlobal.showToast("Desativado com sucesso");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Blocking call made from the worker thread of solicitarAutenticacao; a result of 0 counts as
    * success, and any other value shows the library's error message and returns false.
    */
   public boolean requestAuth(Context context, String ACTIVATION_CODE){
      boolean retorno = false;
      PlugPag plugPag = new PlugPag(context);
      PlugPagInitializationResult result = plugPag.initializeAndActivatePinpad(new PlugPagActivationData(ACTIVATION_CODE));

      if (result.getResult() == 0) {
         retorno = true;
      } else {
         FuncoesGlobal.showToast(result.getErrorMessage());
      }
      return retorno;
   }

   /**
    * A fresh PlugPag instance is asked synchronously, so this must not run on the UI thread in
    * this screen's flow.
    */
   public boolean checkAuthentication(Context context){
      boolean retorno = false;
      PlugPag plugPag = new PlugPag(context);
      retorno = plugPag.isAuthenticated();
      return retorno;
   }

   /**
    * The progress indicator is hidden on completion and on error; success closes the screen while
    * an error only shows a dialog.
    */
   private void printCustomerReceipt(Context context){
      TransacaoPagSeguro.this.runOnUiThread(() -> {
         try {
            PlugPag plugPag = new PlugPag(context);
            mUseCase = new DemoInternoUseCase(plugPag);
            mSubscribe = mUseCase.printCustomerReceipt()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(() -> {
                       showLoading(false);
                    }).doOnSubscribe(disposable -> {
                       showLoading(true);
                    })
                    .doOnError(throwable -> {
                       showLoading(false);
                    })
                    .subscribe(actionResult -> {
                       showTransactionSuccessPrint(actionResult.getMessage());
                       System.gc();
                    }, throwable -> {
                       showError(throwable.getMessage());
                       System.gc();
                    });
         } catch(Exception e){
            e.printStackTrace();
         }
      });
   }

   /**
    * Same flow as the customer receipt, except the progress indicator is hidden inside the error
    * handler.
    */
   public void printStablishmentReceipt(Context context) {
      TransacaoPagSeguro.this.runOnUiThread(() -> {
         try{
            PlugPag plugPag = new PlugPag(context);
            mUseCase = new DemoInternoUseCase(plugPag);
            mSubscribe = mUseCase.printStablishmentReceipt()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(() -> {
                       showLoading(false);
                    }).doOnSubscribe(disposable -> {
                       showLoading(true);
                    }).subscribe(actionResult -> {
                       showTransactionSuccessPrint(actionResult.getMessage());
                    }, throwable -> {
                       showLoading(false);
                       showError(throwable.getMessage());
                    });
         }catch(Exception e){
            e.printStackTrace();
         }
      });
   }

   /**
    * Left empty, so the back key does nothing; the screen closes only through its close button or
    * the long-press on the logo.
    */
   @Override
   public void onBackPressed() {
      //Obrigado a clicar no botão fechar acima para sair.
   }

   /**
    * Runs when the activity is hidden, which can happen while a terminal operation is still in
    * progress.
    */
   @Override
   protected void onStop() {
      super.onStop();
      try {
         if (dialog != null) {
            // dismiss does not fire the cancel listener, so stopping the activity never aborts the
            // transaction. The dialog is kept, so later showMessage calls show it again.
            dialog.dismiss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Also reached after every finish call in this screen.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      try {
         if (dialog != null) {
            // Unlike dismiss, cancel fires cancelListener, which sends an abort if
            // shouldShowDialog is still true. This runs even when onStop has already hidden
            // the dialog.
            dialog.cancel();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
