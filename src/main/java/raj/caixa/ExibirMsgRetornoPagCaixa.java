package raj.caixa;

import android.app.Activity;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;

/**
 * Turns a numeric return code, received as text, into a fixed Portuguese message and shows it in a
 * warning dialog. Non-negative and negative codes have separate tables, each with its own generic
 * fallback.
 */
public class ExibirMsgRetornoPagCaixa {
	
	// Sucesso na execução da função.
	private static String msg_0 = "Sucesso na execução da função."; 
	// Endereço IP inválido ou não resolvido
	private static String msg_1 = "Endereço IP inválido ou não resolvido";
	// Código da loja inválido
	private static String msg_2 = "Código da loja inválido";
	// Código de terminal inválido
	private static String msg_3 = "Código de terminal inválido";
	// Erro na inicialização do Tcp/Ip
	private static String msg_6 = "Erro na inicialização do Tcp/Ip";
	// Falta de memória
	private static String msg_7 = "Falta de memória";
	// Não encontrou a CliSiTef ou ela está com problemas
	private static String msg_8 = "Não encontrou a CliSiTef ou ela está com problemas";
	// Configuração de servidores SiTef foi excedida.
	private static String msg_9 = "Configuração de servidores SiTef foi excedida.";
	// Erro de acesso na pasta CliSiTef (possível falta de permissão para escrita)
	private static String msg_10 = "Erro de acesso na pasta CliSiTef (possível falta de permissão para escrita";
	// Dados inválidos passados pela automação.
	private static String msg_11 = "Dados inválidos passados pela automação.";	
	// Modo seguro não ativo
	private static String msg_12 = "Modo seguro não ativo";
	// Caminho DLL inválido (o caminho completo das bibliotecas está muito grande)
	private static String msg_13 = "Caminho DLL inválido (o caminho completo das bibliotecas está muito grande";	
	
	// Erros detectados internamente pela rotina - Generica para erros não listados
	private static String msg_generica_negativa = "Erros detectados internamente pela rotina";
	// Negada pelo autorizador - Generica para erros não listados
	private static String msg_generica_positiva = "Negada pelo autorizador";
	
	
	// Módulo não inicializado. O PDV tentou chamar alguma rotina sem antes executar a função configura.
	private static String msg_neg_1 = "Módulo não inicializado. O PDV tentou chamar alguma rotina sem antes executar a função configura.";
	// Operação cancelada pelo operador.
	private static String msg_neg_2 = "Operação cancelada pelo operador.";
	// O parâmetro função / modalidade é inexistente/inválido.
	private static String msg_neg_3 = "O parâmetro função / modalidade é inexistente/inválido.";
	// Falta de memória no PDV.
	private static String msg_neg_4 = "Falta de memória no PDV.";
	// Sem comunicação com o SiTef.
	private static String msg_neg_5 = "Sem comunicação com o SiTef.";
	// Operação cancelada pelo usuário (no pinpad).
	private static String msg_neg_6 = "Operação cancelada pelo usuário (no pinpad).";
	// A automação chamou a rotina ContinuaFuncaoSiTefInterativo sem antes iniciar uma função iterativa.
	private static String msg_neg_9 = "A automação chamou a rotina ContinuaFuncaoSiTefInterativo sem antes iniciar uma função iterativa.";
	// Algum parâmetro obrigatório não foi passado pela automação comercial.
	private static String msg_neg_10 = "Algum parâmetro obrigatório não foi passado pela automação comercial.";
	// Erro na execução da rotina iterativa. Provavelmente o processo iterativo anterior não foi executado até o final (enquanto o retorno for igual a 10000).
	private static String msg_neg_12 = "Erro na execução da rotina iterativa. Provavelmente o processo iterativo anterior não foi executado até o final (enquanto o retorno for igual a 10000).";
	// Documento fiscal não encontrado nos registros da CliSiTef. Retornado em funções de consulta tais como ObtemQuantidadeTransaçõesPendentes.
	private static String msg_neg_13 = "Documento fiscal não encontrado nos registros da CliSiTef. Retornado em funções de consulta tais como ObtemQuantidadeTransaçõesPendentes.";
	// Operação cancelada pela automação comercial.
	private static String msg_neg_15 = "Operação cancelada pela automação comercial.";
	// Parâmetro inválido passado para a função.
	private static String msg_neg_20 = "Parâmetro inválido passado para a função.";
	// Erro no Correspondente Bancário: Deve realizar sangria.
	private static String msg_neg_25 = "Erro no Correspondente Bancário: Deve realizar sangria.";
	// Erro de acesso ao arquivo. Certifique-se que o usuário que roda a aplicação tem direitos de leitura/escrita.
	private static String msg_neg_30 = "Erro de acesso ao arquivo. Certifique-se que o usuário que roda a aplicação tem direitos de leitura/escrita.";
	// Transação negada pelo servidor SiTef.
	private static String msg_neg_40 = "Transação negada pelo servidor SiTef.";
	// Dados inválidos.
	private static String msg_neg_41 = "Dados inválidos.";
	// Problema na execução de alguma das rotinas no pinpad.
	private static String msg_neg_43 = "Problema na execução de alguma das rotinas no pinpad.";
	// Transação não segura
	private static String msg_neg_50 = "Transação não segura";
	// Erro interno do módulo.
	private static String msg_neg_100 = "Erro interno do módulo.";

	/**
	 * Dialogs are shown on the UI thread, so the work is posted there. Constantes.getCtxAtual()
	 * must be an Activity; otherwise the cast throws before anything is posted.
	 */
	private static void exibirDialogMsg(final  String msg){
		((Activity)Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The call with 5 and empty texts always runs before the warning call with 1.
					// Exceptions from either call are printed and dropped, so they never reach the
					// caller.
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
							msg, 0, 0);	
				} catch (final Exception e) { e.printStackTrace(); }				
			}
		});					
	}	
	
	
	// Exibe a mensagem correspondente ao código de retorno recebido
	public static void exbibirMsg(String caixa_pag_msg){		
		// Parse errors and a failing context cast are printed and ignored, so a bad code never
		// raises an exception and simply shows no dialog.
		try {
			// Null, empty or non-numeric text, text with surrounding spaces, or a number outside
			// the int range throws NumberFormatException here.
			int cod_msg = Integer.parseInt(caixa_pag_msg);
			
			// Codes 0 to 13 and -1 to -100 are matched one by one. Values left out of the list get
			// the generic message of their sign.
			if(cod_msg == 0)
				exibirDialogMsg(msg_0);
			else if(cod_msg == 1)
				exibirDialogMsg(msg_1);
			else if(cod_msg == 2)
				exibirDialogMsg(msg_2);
			else if(cod_msg == 3)
				exibirDialogMsg(msg_3);
			else if(cod_msg == 6)
				exibirDialogMsg(msg_6);
			else if(cod_msg == 7)
				exibirDialogMsg(msg_7);
			else if(cod_msg == 8)
				exibirDialogMsg(msg_8);
			else if(cod_msg == 9)
				exibirDialogMsg(msg_9);
			else if(cod_msg == 10)
				exibirDialogMsg(msg_10);
			else if(cod_msg == 11)
				exibirDialogMsg(msg_11);	
			else if(cod_msg == 12)
				exibirDialogMsg(msg_12);
			else if(cod_msg == 13)
				exibirDialogMsg(msg_13);	
            else if(cod_msg > 0) {
            	((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
            		// Any other positive code, such as 4, 5 or above 13, gets the generic
            		// authorizer-denial message. This runnable repeats the steps of exibirDialogMsg,
            		// so a change to one has to be copied to the other.
            		public void run() {
            			try {
            				FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
            						msg_generica_positiva, 0, 0);	
            			} catch (final Exception e) { e.printStackTrace(); }				
            		}
            	});
            }

			else if(cod_msg == -1)
				exibirDialogMsg(msg_neg_1);
			else if(cod_msg == -2)
				exibirDialogMsg(msg_neg_2);
			else if(cod_msg == -3)
				exibirDialogMsg(msg_neg_3);
			else if(cod_msg == -4)
				exibirDialogMsg(msg_neg_4);
			else if(cod_msg == -5)
				exibirDialogMsg(msg_neg_5);
			else if(cod_msg == -6)
				exibirDialogMsg(msg_neg_6);	
			else if(cod_msg == -9)
				exibirDialogMsg(msg_neg_9);	
			else if(cod_msg == -10)
				exibirDialogMsg(msg_neg_10);	
			else if(cod_msg == -12)
				exibirDialogMsg(msg_neg_12);	
			else if(cod_msg == -13)
				exibirDialogMsg(msg_neg_13);	
			else if(cod_msg == -15)
				exibirDialogMsg(msg_neg_15);	
			else if(cod_msg == -20)
				exibirDialogMsg(msg_neg_20);	
			else if(cod_msg == -25)
				exibirDialogMsg(msg_neg_25);	
			else if(cod_msg == -30)
				exibirDialogMsg(msg_neg_30);					
			else if(cod_msg == -40)
				exibirDialogMsg(msg_neg_40);	
			else if(cod_msg == -41)
				exibirDialogMsg(msg_neg_41);	
			else if(cod_msg == -43)
				exibirDialogMsg(msg_neg_43);	
			else if(cod_msg == -50)
				exibirDialogMsg(msg_neg_50);	
			else if(cod_msg == -100)
				exibirDialogMsg(msg_neg_100);                       
            else if(cod_msg < 0) {
				((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
					// Negative codes without their own entry get the generic internal-error message;
					// -100 itself keeps its own text. For example, -7 or -101 lands here.
					public void run() {
						try {
							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
							FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
									msg_generica_negativa, 0, 0);	
						} catch (final Exception e) { e.printStackTrace(); }				
					}
				});
            }	
			 		
		} catch (Exception e) { e.printStackTrace(); }	
		
	}

}
