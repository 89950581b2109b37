package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;

import rajtecnologia.pdv.R;

/**
 * Login screen. Its settings dialog reads and writes static fields in Constantes and persists
 * changes through FuncoesGlobal.salvarTXTConfiguracoes.
 */
public class LoginActivity extends BloqueioTeclasActivityLogin {

   private void dialogConfiguracoesApp() {
      try {
         // Constantes.getCtxAtual() must be an Activity. Any other Context fails this cast, the
         // outer catch only prints the error, and no dialog is shown.
         View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                 .inflate(R.layout.dialog_config_login, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
         builder.setView(view);
         builder.setCancelable(true);
         // The dialog is created before any listener is attached, so each lambda can capture it
         // and dismiss it.
         AlertDialog dialog = builder.create();
         ((LinearLayout) view.findViewById(R.id.btConfig)).setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the system settings screen. The config dialog is dismissed first so it does
            // not stay over the login screen on return.
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         });
         LinearLayout btVersao = (LinearLayout) view.findViewById(R.id.btVersao);
         LinearLayout operadoraTefView = (LinearLayout) view.findViewById(R.id.operadoraTefView);
         LinearLayout campoSuporte = (LinearLayout) view.findViewById(R.id.campoSuporte);
         campoSuporte.setVisibility(View.GONE);
         btVersao.setOnClickListener(v -> avisarAtualizacaoPagseguro(dialog, v));
         btVersao.setVisibility(View.GONE);
         operadoraTefView.setVisibility(View.GONE);
         // Only the last visibility call counts. campoSuporte ends up visible even though it was
         // hidden above, while btVersao and operadoraTefView stay hidden.
         campoSuporte.setVisibility(View.VISIBLE);
         ((LinearLayout) view.findViewById(R.id.btFecharPdv))
                 .setOnClickListener(v -> montarDialogLoginFecharCaixa());

         CheckBox checkPagamentoAutoatendimento = (CheckBox) view.findViewById(R.id.checkPagamentoAutoatendimento);
         // These options are stored as ints, where 1 means on and anything else means off. The
         // checkbox starts from the current value.
         if (Constantes.flag_pagamento_autoatendimento == 1) {
            checkPagamentoAutoatendimento.setChecked(true);
         } else {
            checkPagamentoAutoatendimento.setChecked(false);
         }
         // Every click writes the whole configuration file at once, so there is no separate save
         // step for this dialog.
         checkPagamentoAutoatendimento.setOnClickListener(v -> {
            if (checkPagamentoAutoatendimento.isChecked()) {
               Constantes.flag_pagamento_autoatendimento = 1;
            } else {
               Constantes.flag_pagamento_autoatendimento = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         CheckBox checkModoTefRapido = (CheckBox) view.findViewById(R.id.checkModoTefRapido);
         if (Constantes.flag_modo_tef_rapido == 1) {
            checkModoTefRapido.setChecked(true);
         } else {
            checkModoTefRapido.setChecked(false);
         }
         checkModoTefRapido.setOnClickListener(v -> {
            if (checkModoTefRapido.isChecked()) {
               Constantes.flag_modo_tef_rapido = 1;
            } else {
               Constantes.flag_modo_tef_rapido = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         CheckBox checkPagamentoMatricula = (CheckBox) view.findViewById(R.id.checkPagamentoMatricula);
         if (Constantes.flag_pagamento_matricula == 1) {
            checkPagamentoMatricula.setChecked(true);
         } else {
            checkPagamentoMatricula.setChecked(false);
         }
         checkPagamentoMatricula.setOnClickListener(v -> {
            if (checkPagamentoMatricula.isChecked()) {
               Constantes.flag_pagamento_matricula = 1;
            } else {
               Constantes.flag_pagamento_matricula = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         CheckBox checkUsarImpressoraIntegrada = (CheckBox) view.findViewById(R.id.checkUsarImpressoraIntegrada);
         // This option is a boolean, unlike the int 0/1 flags above.
         if (Constantes.flagUsarImpressaoEmbarcadaTecToy) {
            checkUsarImpressoraIntegrada.setChecked(true);
         } else {
            checkUsarImpressoraIntegrada.setChecked(false);
         }
         checkUsarImpressoraIntegrada.setOnClickListener(v -> {
            if (checkUsarImpressoraIntegrada.isChecked()) {
               Constantes.flagUsarImpressaoEmbarcadaTecToy = true;
            } else {
               Constantes.flagUsarImpressaoEmbarcadaTecToy = false;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         ((LinearLayout) view.findViewById(R.id.btEncerrar))
                 .setOnClickListener(v -> new AlertDialog.Builder(Constantes.getCtxAtual())
                 .setIcon(android.R.drawable.ic_dialog_alert).setTitle(TextosIdiomas.str_pergunta)
                 .setMessage("Deseja finalizar o aplicativo?")
                 .setPositiveButton(TextosIdiomas.str_sim, (di, i) -> System.exit(0))
                 .setNegativeButton(TextosIdiomas.str_nao, (di, i) -> {}).show());

         // Escolha do tipo de servidor: "7", "5" ou "7e"
         ((LinearLayout) view.findViewById(R.id.btServidor))
                 .setOnClickListener(v -> new AlertDialog.Builder(Constantes.getCtxAtual())
                 .setIcon(android.R.drawable.ic_dialog_alert).setTitle(TextosIdiomas.str_pergunta)
                 .setMessage("Definir servidor:")
                 .setPositiveButton("7", (di, i) -> Constantes.flagTipoServidor = "7")
                 .setNegativeButton("5", (di, i) -> Constantes.flagTipoServidor = "5")
                 .setNeutralButton("7e", (di, i) -> Constantes.flagTipoServidor = "7e").show());

         TextView lblHideShowKeyboard = (TextView) view.findViewById(R.id.lblHideShowKeyboard);
         LinearLayout btHideShowKeyboard = (LinearLayout) view.findViewById(R.id.btHideShowKeyboard);
         if (Constantes.tecladoVirtual == 0) {
            lblHideShowKeyboard.setText("Exibir Teclado Virtual");
         } else {
            lblHideShowKeyboard.setText("Ocultar Teclado Virtual");
         }
         // This listener does not touch Constantes.tecladoVirtual. It hides the soft keyboard,
         // starts a new LoginActivity and finishes this one, so the screen is rebuilt.
         btHideShowKeyboard.setOnClickListener(v -> {
            FuncoesGlobal.hideSoftKeyboard(this, 1);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            dialog.dismiss();
         });

         TextView lblOrientacaoTela = (TextView) view.findViewById(R.id.lblOrientacaoTela);
         LinearLayout btOrientacaoTela = (LinearLayout) view.findViewById(R.id.btOrientacaoTela);
         if (Constantes.flagOrientacaoTela == 0) {
            lblOrientacaoTela.setText("Tela Vertical");
         } else {
            lblOrientacaoTela.setText("Tela Horizontal");
         }
         // Alterna a orientação da tela e reinicia pelo fluxo de permissões
         btOrientacaoTela.setOnClickListener(v -> {
            // Only 0 and 1 are toggled. Any other value is saved unchanged, yet the label above
            // shows "Tela Horizontal" for it.
            if (Constantes.flagOrientacaoTela == 0) {
               Constantes.flagOrientacaoTela = 1;
            } else if (Constantes.flagOrientacaoTela == 1) {
               Constantes.flagOrientacaoTela = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
         });

         ((LinearLayout) view.findViewById(R.id.btImprimirUltimoFechamento)).setOnClickListener(v -> {
            try {
               modalImprimirUltimoFechamentoCaixa();
               System.gc();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });

         TextView lblSitef = (TextView) view.findViewById(R.id.lblSitef);
         LinearLayout btnSitef = (LinearLayout) view.findViewById(R.id.btnSitef);
         TextView lblPagseguro = (TextView) view.findViewById(R.id.lblPagseguro);
         LinearLayout btnPagseguro = (LinearLayout) view.findViewById(R.id.btnPagseguro);
         TextView lblPaygo = (TextView) view.findViewById(R.id.lblPaygo);
         LinearLayout btnPaygo = (LinearLayout) view.findViewById(R.id.btnPaygo);
         // Highlight the current TEF operator before wiring the buttons, so the dialog opens
         // showing the saved choice.
         FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
         btnSitef.setOnClickListener(v -> selecionarOperadorSitef(btnSitef, lblSitef,
                 btnPaygo, lblPaygo, btnPagseguro, lblPagseguro, v));
         btnPaygo.setOnClickListener(v -> {
            try {
               // Set the flag before refreshing the highlight, because checkCustomOperadorTEF
               // reads Constantes.flagCartao. Persist only after both steps have succeeded.
               Constantes.flagCartao = "paygo";
               FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         btnPagseguro.setOnClickListener(v -> {
            try {
               Constantes.flagCartao = "pagseguro";
               FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });

         ((LinearLayout) view.findViewById(R.id.btnTestarSom)).setOnClickListener(v -> {
            // Click handlers already run on the UI thread, so runOnUiThread runs the sound at once
            // rather than queueing it. A failure in playSound is only printed.
            runOnUiThread(() -> {
               try {
                  FuncoesGlobal.playSound(R.raw.sino);
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            System.gc();
         });
         ((LinearLayout) view.findViewById(R.id.btnImpressora))
                 .setOnClickListener(v -> dialogSelecionarImpressora());
         ((LinearLayout) view.findViewById(R.id.btnInformarGaveta))
                 .setOnClickListener(v -> dialogInformarGaveta());
         try {
            LinearLayout btnInformarCodigoJusta = (LinearLayout) view.findViewById(R.id.btnInformarCodigoJusta);
            // This id may be absent from the layout, so null is checked before hiding the button.
            if (btnInformarCodigoJusta != null) {
               btnInformarCodigoJusta.setVisibility(View.GONE);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         ((ImageView) view.findViewById(R.id.imgFechar)).setOnClickListener(v -> dialog.dismiss());

         TextView lblPermiteEnvioEmailSim = (TextView) view.findViewById(R.id.lblPermiteEnvioEmailSim);
         LinearLayout btnPermiteEnvioEmailSim = (LinearLayout) view.findViewById(R.id.btnPermiteEnvioEmailSim);
         TextView lblPermiteEnvioEmailNao = (TextView) view.findViewById(R.id.lblPermiteEnvioEmailNao);
         LinearLayout btnPermiteEnvioEmailNao = (LinearLayout) view.findViewById(R.id.btnPermiteEnvioEmailNao);
         btnPermiteEnvioEmailSim.setOnClickListener(v -> {
            try {
               Constantes.permiteEnvioEmailImpressao = 1;
               FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                       btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         btnPermiteEnvioEmailNao.setOnClickListener(v -> {
            try {
               Constantes.permiteEnvioEmailImpressao = 0;
               FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                       btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         // Initial highlight of the e-mail option. It runs after the listeners are set and before
         // the dialog is shown.
         FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                 btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
         // Shown last, so every listener and initial state is already in place when the user sees
         // the dialog.
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
      System.gc();
   }

   /**
    * The config dialog is closed first so the crouton is not hidden behind it.
    */
   private void avisarAtualizacaoPagseguro(AlertDialog dialog, View view) {
      dialog.dismiss();
      FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Aten\u00e7\u00e3o!",
              "Realize a atualiza\u00e7\u00e3o do RAJ PDV na loja de apps do pagseguro.", 2, 8000);
   }

   private void atualizarVersao() {
      FuncoesGlobal.updateVersao(this);
      runOnUiThread(() -> System.gc());
   }

   /**
    * Selects "sitef" as the card operator, refreshes the three operator buttons and persists the
    * choice. Errors are printed, not rethrown. The view argument is not read.
    */
   void selecionarOperadorSitef(LinearLayout btnSitef, TextView lblSitef,
           LinearLayout btnPaygo, TextView lblPaygo, LinearLayout btnPagseguro, TextView lblPagseguro, View view) {
      try {
         Constantes.flagCartao = "sitef";
         FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
         FuncoesGlobal.salvarTXTConfiguracoes();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void abrirInformarCodigoJusta(View view) {
      dialogInformarCodigoJusta();
   }

   /**
    * Builds the dialog inside runOnUiThread, so this method can be called from any thread.
    */
   private void dialogSelecionarImpressora() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_selecionar_impressora, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.imgFechar)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            LinearLayout btnEpsonTMT20 = (LinearLayout) view.findViewById(R.id.btnEpsonTMT20);
            TextView lblEpsonTMT20 = (TextView) view.findViewById(R.id.lblEpsonTMT20);
            LinearLayout btnPrinoliaMP4200TH = (LinearLayout) view.findViewById(R.id.btnPrinoliaMP4200TH);
            TextView lblPrinoliaMP4200TH = (TextView) view.findViewById(R.id.lblPrinoliaMP4200TH);
            LinearLayout btnImpressaoVirtualPDV = (LinearLayout) view.findViewById(R.id.btnImpressaoVirtualPDV);
            TextView lblImpressaoVirtualPDV = (TextView) view.findViewById(R.id.lblImpressaoVirtualPDV);
            // Highlight the saved printer before wiring the buttons.
            checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
                    btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
            btnEpsonTMT20.setOnClickListener(v -> {
               // Choosing Epson also clears the MAC, the Prinolia network printer and the virtual
               // flag. This stops settings from an earlier choice from being saved alongside it.
               Constantes.impressora_utilizada = 0;
               Constantes.macImpressora = "";
               Constantes.printerPrinoliaRede = null;
               Constantes.flagImpressaoVirtual = 0;
               FuncoesGlobal.salvarTXTConfiguracoes();
               checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
                       btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
               System.gc();
            });
            // This handler does not change impressora_utilizada. It hands off to
            // parearImpressoraPrinoliaRede and closes the dialog instead of refreshing the
            // highlight.
            btnPrinoliaMP4200TH.setOnClickListener(v -> {
               FuncoesGlobal.parearImpressoraPrinoliaRede(this, null);
               dialog.dismiss();
               System.gc();
            });
            btnImpressaoVirtualPDV.setOnClickListener(v -> selecionarImpressaoVirtual(btnEpsonTMT20, lblEpsonTMT20,
                    btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV, v));
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      // This runs right after the UI work is posted. If the caller is not on the UI thread, it can
      // run before the dialog exists.
      System.gc();
   }

   void selecionarImpressaoVirtual(LinearLayout btnEpsonTMT20, TextView lblEpsonTMT20,
           LinearLayout btnPrinoliaMP4200TH, TextView lblPrinoliaMP4200TH, LinearLayout btnImpressaoVirtualPDV,
           TextView lblImpressaoVirtualPDV, View view) {
      // Value 2 goes with flagImpressaoVirtual = 1, and the Epson handler pairs 0 with
      // flagImpressaoVirtual = 0. Keep both fields in step when adding printer types.
      Constantes.impressora_utilizada = 2;
      Constantes.macImpressora = "";
      Constantes.printerPrinoliaRede = null;
      Constantes.flagImpressaoVirtual = 1;
      FuncoesGlobal.salvarTXTConfiguracoes();
      checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
              btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
      System.gc();
   }

   /**
    * Lets the user edit Constantes.ip_gaveta and persists it on save. The dialog closes only if
    * saving succeeds.
    */
   private void dialogInformarGaveta() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_informar_gaveta, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.btnFecharDialog)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            EditText edtIp = (EditText) view.findViewById(R.id.edtIp);
            LinearLayout btnSalvar = (LinearLayout) view.findViewById(R.id.btnSalvar);
            // Prefill only when a value exists, so the EditText otherwise keeps the layout's
            // default text.
            if (Constantes.ip_gaveta != null && !Constantes.ip_gaveta.isEmpty()) {
               edtIp.setText(Constantes.ip_gaveta);
            }
            btnSalvar.setOnClickListener(v -> {
               try {
                  // The text is stored as typed, with no format check. An empty field is saved as
                  // an empty string and replaces the previous IP.
                  Constantes.ip_gaveta = edtIp.getText().toString();
                  FuncoesGlobal.salvarTXTConfiguracoes();
                  FuncoesGlobal.showToast("Salvo com sucesso");
                  dialog.dismiss();
                  System.gc();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   /**
    * Same flow as dialogInformarGaveta, but for Constantes.justa_activation_code.
    */
   private void dialogInformarCodigoJusta() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_informar_codigo_justa, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.btnFecharDialog)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            EditText edtCodigoJusta = (EditText) view.findViewById(R.id.edtCodigoJusta);
            LinearLayout btnSalvar = (LinearLayout) view.findViewById(R.id.btnSalvar);
            // Prefill only when a code exists. Otherwise the field keeps the layout's default.
            if (Constantes.justa_activation_code != null && !Constantes.justa_activation_code.isEmpty()) {
               edtCodigoJusta.setText(Constantes.justa_activation_code);
            }
            btnSalvar.setOnClickListener(v -> {
               try {
                  // The code is stored as typed, with no check. An empty field overwrites the
                  // previous activation code with an empty string.
                  Constantes.justa_activation_code = edtCodigoJusta.getText().toString();
                  FuncoesGlobal.salvarTXTConfiguracoes();
                  FuncoesGlobal.showToast("Salvo com sucesso");
                  dialog.dismiss();
                  System.gc();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   // Destaca o botão da impressora selecionada (0 = Epson, 1 = Prinolia, 2 = impressão virtual)
   public static void checkCustomImpressora(Context context, int impressora, LinearLayout btnEpson, TextView lblEpson,
           LinearLayout btnPrinolia, TextView lblPrinolia, LinearLayout btnVirtual, TextView lblVirtual) {
      ((Activity) context).runOnUiThread(() -> {
         try {
            // Negative values also highlight Epson. Values above 2 match no branch, so the
            // previous highlight stays as it was.
            if (impressora <= 0) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblEpson.setTextColor(context.getResources().getColor(R.color.white));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblPrinolia.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblVirtual.setTextColor(context.getResources().getColor(com.library.R.color.black));
            } else if (impressora == 1) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblEpson.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblPrinolia.setTextColor(context.getResources().getColor(R.color.white));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblVirtual.setTextColor(context.getResources().getColor(com.library.R.color.black));
            } else if (impressora == 2) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblEpson.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblPrinolia.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblVirtual.setTextColor(context.getResources().getColor(R.color.white));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   private void defineHomeAppCaixa() {}
}
