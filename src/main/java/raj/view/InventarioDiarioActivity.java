/*
 * Runs a daily stock count for one warehouse of the current store. onCreate first rebuilds the
 * static map listProdutoIventarioDiario (product code to Produto, with its child counts) from
 * unsent local rows. It then fetches the warehouse list on a worker thread; once a warehouse is
 * chosen, or the paused one is picked automatically, it fetches that warehouse's products grouped
 * by ordering group, merges the saved counts into them and lists them with a text filter. Pausing
 * writes the current user's counts to the parent table produto_contagem_inventario_diario and the
 * child table contagem_inventario_diario; confirming does that write first, then posts every count
 * of the warehouse as JSON and marks the rows the server reports as sent. Discarding sets situacao
 * '0' on every unsent row of the store, and every query here reads only rows with situacao '1' and
 * enviado_web '0', handing view changes from worker threads back through runOnUiThread.
 */
package raj.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.adapter.GrupoInventarioDiarioAdapter;
import raj.banco.BD;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.Armazem;
import raj.model.GrupoOrdenacaoInventario;
import raj.model.Produto;
import raj.model.ProdutoFilhoInventarioDiario;
import raj.model.ProdutoInventarioDiario;

import rajtecnologia.pdv.R;

public class InventarioDiarioActivity extends BloqueioTeclasActivitySemBack {

	/* ATRIBUTOS */
	private String mClienteConexao = null;
	/**
	 * Warehouse code, as text, of the unsent parent rows restored by getContagemInventarioPausada,
	 * or null when there are none. carregarComboArmazem uses it to select that warehouse by itself
	 * and lock the combo, so a paused count can only be resumed in its own warehouse.
	 */
	private String armazemContagemPausada = null;
	/**
	 * Warehouse the count belongs to, set from the combo or from the paused warehouse. Null or a
	 * code of 0 or less means none is chosen; then the pause button leaves without saving and
	 * finalizarContagemInventario stops with a warning.
	 */
	private Armazem armazemSelec = null;
	/**
	 * The filter listener now attached to edtFiltro, kept so that loading another warehouse can
	 * detach it first. Without that, each load would add one more watcher that still filters an
	 * older product list and resets the adapter to it.
	 */
	private TextWatcher filtroWatcher = null;

	/**
	 * Product code to Produto, including its list produtosFilhosContagem of child counts. It is
	 * static, so it outlives an activity instance; getContagemInventarioPausada replaces it on
	 * every onCreate, and a successful send replaces it with an empty map. Every key equals the
	 * codProduto of its value, since each put uses that code. It is written from the worker thread
	 * of consultarProdutosInventario and read on the UI thread.
	 */
	private static HashMap<String, Produto> listProdutoIventarioDiario = new HashMap<>();


	/**
	 * Builds the screen and wires its buttons, then restores the paused count before asking for
	 * warehouses, so armazemContagemPausada and the map are already filled when the warehouse list
	 * comes back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* DEFINE LAYOUT */
		setContentView(R.layout.activity_inventario_diario);

		/* DEFINE CONTEXT */
		Constantes.setCtxAtual(this);

		/* DEFINE ORIENTAÇÃO DA TELA */
		if (Constantes.flagOrientacaoTela == 0) {
			// flagOrientacaoTela 0 selects landscape; any other value selects portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// A null connection client becomes "" so that the POST parameter pairs built later carry
		// no null value.
		if (((mClienteConexao = Constantes.getClienteConexao()) == null)) {
			mClienteConexao = "";
		}

		// The same mode-5 call this class makes wherever an operation ends; here it runs before
		// anything else is shown.
		FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

		/* CARREGA REFERENCIAS DO LAYOUT */
		final RecyclerView areaInventario = findViewById(R.id.recyclerViewIventarioDiario);
		AutoCompleteTextView aucArmazem = findViewById(R.id.aucArmazem);

		// Keeps up to 20 off-screen rows built; the one-column grid lays the groups out as a plain
		// vertical list.
		areaInventario.setItemViewCacheSize(20);
		areaInventario.setLayoutManager(new GridLayoutManager(this, 1));

		/* CARREGA LOGO TIPO MARCA DO CLIENTE */
		if (Constantes.logoCliente.exists()) {
			ImageView logoImage = findViewById(R.id.ImageView01);
			// The client logo is loaded only when its file exists, and img_marca is shown if
			// loading fails.
			Glide.with(this).load(Constantes.logoCliente).error(R.drawable.img_marca).into(logoImage);
		}

		/* TEXTO USUARIO, NOME LOJA, HORA ATUAL */
		TextView txtUsuario = findViewById(R.id.textUsuario);
		txtUsuario.setText(Constantes.getLoginUsuario());

		TextView txtLoja = findViewById(R.id.txtLoja);
		txtLoja.setText(Constantes.getNomeLoja());

		TextView textDataHora = findViewById(R.id.textDataHora);
		textDataHora.setText(TextosIdiomas.str_data_hora + ": " + FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

		ImageView btnImgConfig = findViewById(R.id.imageViewConfig);
		btnImgConfig.setOnClickListener(v -> {

			// Opens the system settings screen in a new task, outside this app's back stack.
			Intent i2 = new Intent(Settings.ACTION_SETTINGS);
			i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i2);

		});


		Button btnVoltar = findViewById(R.id.btnVoltar);
		// Back button. The map is non-empty as soon as a warehouse's products are loaded, because
		// consultarProdutosInventario puts each of them in it even when uncounted, so from then on
		// leaving asks for a discard. "Sim" discards every unsent count of the store and goes to
		// the menu; "Não" stays here. With an empty map it goes straight to the menu.
		btnVoltar.setOnClickListener(v -> {
			try {

				if (((listProdutoIventarioDiario != null) && (listProdutoIventarioDiario.size() > 0))) {

					AlertDialog alertDialogBuilder = new AlertDialog.Builder(InventarioDiarioActivity.this)
							.setCancelable(false)
							.setTitle("Descartar.")
							.setMessage("Deseja descartar a contagem de inventário?\n" +
									"Ao descartar, os dados preenchidos serão removidos.")
							.setPositiveButton("Sim", (dialog, which) -> {

								limparContagemIventarioDiario();

								System.gc();
							})
							.setNegativeButton("Não", (dialog, which) -> System.gc())
							.show();

				} else {
					Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
					// CLEAR_TOP returns to an existing MenuActivity instead of stacking a new one
					// over it; finish() removes this screen and the slide-out animation plays.
					abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(abrirMainActivity);
					finish();
					overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		});



		Button btnPausar = findViewById(R.id.btnPausar);
		// Pause button. It asks only when there are products in the map and a warehouse is chosen.
		// "Sim" writes the counts and returns to the menu only if salvarDadosInventarioDiario
		// returned true, so after a failed write the user stays with the data on screen. Without
		// products or a warehouse it returns to the menu and writes nothing.
		btnPausar.setOnClickListener(v -> {
			try {

				if ((listProdutoIventarioDiario != null) && (listProdutoIventarioDiario.size() > 0)
						&& (armazemSelec!= null) && (armazemSelec.getCodigo() > 0)){

					AlertDialog alertDialogBuilder = new AlertDialog.Builder(InventarioDiarioActivity.this)
							.setCancelable(false)
							.setMessage("Deseja pausar a contagem realizada?")
							.setPositiveButton("Sim", (dialog, which) -> {

								if (salvarDadosInventarioDiario()) {
									Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
									abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(abrirMainActivity);
									finish();
									overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
									System.gc();
								}
							})
							.setNegativeButton("Não", (dialog, which) -> System.gc())
							.show();



				} else {
					Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
					abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(abrirMainActivity);
					finish();
					overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		});



		Button btnConfirmar = findViewById(R.id.btnConfirmar);
		// Finish button. The dialog opens with no precondition, because
		// finalizarContagemInventario checks the warehouse and products itself. The local write
		// must succeed first, because the server reply is applied by marking those local rows as
		// sent; without them nothing would be marked.
		btnConfirmar.setOnClickListener(v -> {
			try {


				AlertDialog alertDialogBuilder = new AlertDialog.Builder(InventarioDiarioActivity.this)
						.setCancelable(false)
						.setMessage("Deseja finalizar a contagem do inventário?")
						.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {

							if (salvarDadosInventarioDiario()) {

								finalizarContagemInventario(areaInventario);

							}
							System.gc();
						})
						.setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc())
						.show();



			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		});





		EditText edtFiltro = findViewById(R.id.edtFiltro);


		// Must run before carregarComboArmazem. It is synchronous and sets armazemContagemPausada,
		// which the warehouse callback reads.
		getContagemInventarioPausada();
		carregarComboArmazem(aucArmazem, areaInventario, edtFiltro);

		FuncoesGlobal.verificarTecladoVirtualAutoCompleteTextView(aucArmazem);
		FuncoesGlobal.verificarTecladoVirtualEditText(edtFiltro);

	}//FIM ONCREATE


	@Override
	protected void onResume() {
		super.onResume();

		// Set again on every resume, so Constantes points at this instance after returning from
		// another screen.
		Constantes.setCtxAtual(this);
		Constantes.setCtxVoltar(new MenuActivity());

	}//FIM ONRESUME




	/**
	 * Drops one product's count from local storage with two soft deletes. It returns false for a
	 * null argument or when either update throws, and true otherwise. The updates run one after
	 * the other with no transaction, so if the second throws, the first stays applied.
	 */
	public boolean removerLinhaContagemInventarioDiario(final Produto produtoParam, final ProdutoFilhoInventarioDiario produtoFilhoParam) {

		if ((produtoParam == null) || (produtoFilhoParam == null)) {
			return false;
		}

		// The handle from BD.AbreBanco is passed to BD.FechaBanco on both the failure return and
		// the success return.
		SQLiteDatabase dbLocal = BD.AbreBanco();

		try {

			// Soft delete: situacao '0' hides the row from every query in this class, since they
			// all filter on situacao '1'. Only the unsent row of this store with this protocol and
			// product is touched: it may be another user's count (removed after the manager
			// login), so neither the user nor the cash register of this session is a filter. The
			// in-memory map is left as it is.
			dbLocal.execSQL("UPDATE contagem_inventario_diario " +
					" SET situacao = '0' " +
					" WHERE situacao = '1' " +
					" AND codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
					" AND protocolo_contagem = ? " +
					" AND codigo_produto = ? " +
					" AND enviado_web = '0'; ",
					new Object[]{produtoFilhoParam.protocolo_contagem, produtoParam.codProduto});

			// A parent row left without any active count would come back as a paused count
			// (warehouse locked) the next time the screen opens, so it goes with its last count.
			dbLocal.execSQL("UPDATE produto_contagem_inventario_diario SET situacao = '0' " +
					" WHERE situacao = '1' AND enviado_web = '0' AND codigo_loja = ? AND codigo_produto = ? " +
					" AND ai NOT IN (SELECT ai_contagem_pai FROM contagem_inventario_diario " +
					" WHERE situacao = '1' AND ai_contagem_pai IS NOT NULL); ",
					new Object[]{String.valueOf(Constantes.codigo_loja), produtoParam.codProduto});

		} catch(Exception ex) {
			ex.printStackTrace();

			BD.FechaBanco(dbLocal);

			return false;
		}

		BD.FechaBanco(dbLocal);
		System.gc();

		return true;
	}//FIM REMOVER-LINHA-CONTAGEM-INVENTARIO-DIARIO




	/**
	 * Sends the counts of the chosen warehouse to the web service. It stops with a warning when no
	 * warehouse is chosen, the map is empty, or no child count passes the filters. Otherwise it
	 * builds the JSON on the calling thread and does the request, the local marking and the UI
	 * hand-off on a worker thread. Unlike salvarDadosInventarioDiario it does not filter by user,
	 * so counts restored from a pause by other users are sent too, each with its own usuario and
	 * caixa_venda.
	 */
	private void finalizarContagemInventario(RecyclerView areaInventario) {

		if (((armazemSelec == null) || (armazemSelec.getCodigo() <= 0))) {

			FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
					"Atenção!", "Selecione o armazém para continuar.", 2,
					5000);

			return;
		}

		// An empty map means no products were restored from a pause or loaded for a warehouse.
		if ((listProdutoIventarioDiario == null) || (listProdutoIventarioDiario.size() <= 0)) {

			FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
					"Atenção!", "Nenhum produto foi adicionado a contagem.", 2,
					5000);

			return;
		}


		final JSONArray arrProduto = new JSONArray();

		if (((armazemSelec != null) && (armazemSelec.getCodigo() > 0))) {

			for (final String keyProduto : listProdutoIventarioDiario.keySet()) {
				if (keyProduto == null) {
					continue;
				}

				final Produto produtoLoop = listProdutoIventarioDiario.get(keyProduto);
				if (produtoLoop == null) {
					continue;
				}

				// Skips products still in the map from another warehouse, for example ones loaded
				// when a different warehouse was selected earlier in this session.
				if (produtoLoop.codigo_armazem != armazemSelec.getCodigo()) {
					continue;
				}

				for (final ProdutoFilhoInventarioDiario produtoFilhoLoop : produtoLoop.produtosFilhosContagem) {
					if (produtoFilhoLoop == null) {
						continue;
					}


					//VERIFICA SE O CODIGO DO PRODUTO CONTAGEM É IGUAL AO CODIGO DO PRODUTO PAI
					//SE POSSUI O MESMO ARMAZEM
					if ((!produtoFilhoLoop.codigo_produto.equals(produtoLoop.codProduto)) ||
							(produtoLoop.codigo_armazem != armazemSelec.getCodigo())) {

						continue;
					}


					// One object per child count. For example, 12.5 closed units and 0.5 open
					// under protocol P for product "10" become
					// {"codigo_produto":"10","protocolo":"P","qtd_fechado":12.5,"qtd_aberto":0.5,...},
					// followed by time, note, user and cash register.
					final JSONObject produto = new JSONObject();

					try {


						produto.put("codigo_produto", produtoLoop.codProduto);
						produto.put("protocolo", produtoFilhoLoop.protocolo_contagem);
						produto.put("qtd_fechado", produtoFilhoLoop.qtd_inventario_loja);
						produto.put("qtd_aberto", produtoFilhoLoop.qtd_inventario_aberto_loja);
						produto.put("data_hora", produtoFilhoLoop.data_hora_contagem);
						produto.put("obs", produtoFilhoLoop.observacao);
						produto.put("usuario", produtoFilhoLoop.codigo_usuario);
						produto.put("caixa_venda", produtoFilhoLoop.codigo_caixa_venda);

						arrProduto.put(produto);

					} catch (JSONException e) {
						e.printStackTrace();

						FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
								"Ops!", "Falha ao validar produtos.", 0, 5000);

						// A single value that JSONObject rejects aborts the whole send before any
						// request is made.
						return;
					}

				}


			}//FIM FOR INTEM_PRODUTOS

		}

		// Reached when products are loaded but none has a child count, for example a warehouse
		// opened and confirmed without counting anything.
		if (arrProduto.length() <= 0) {

			FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
					"Ops!", "Não encontramos os produtos associado ao inventário.", 0, 5000);

			return;
		}

		// Serialised before the thread starts, so the worker only reads a finished string.
		final String arrProdutosString = arrProduto.toString();

		FuncoesGlobal.AtivaDialogHandler(2,
				TextosIdiomas.str_aguarde, "Salvando contagem de inventário...", 0, 0);

		/** CHAMA THREAD PARA GERENCIAR REQUISIÇÃO WEBSERVICE */
		new Thread(() -> {

			// Connectivity is checked on the worker thread. Without it only a toast is shown, and
			// the local rows stay unsent.
			if (FuncoesGlobal.verificaConexao(InventarioDiarioActivity.this)) {

				try {

					// Time of sending, separate from the data_hora that each count carries.
					String data = FuncoesGlobal.getDataAtual("yyyy-MM-dd HH:mm:ss");
					String response;

					/**LISTA DE PARAMETROS (POST)*/
					List<Pair<String, String>> nameValuePairs = new ArrayList<>();
					nameValuePairs.add(new Pair<>("metodo", "SalvarContagemInventarioDiario"));
					nameValuePairs.add(new Pair<>("cliente_conexao", mClienteConexao));
					nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
					nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					nameValuePairs.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					nameValuePairs.add(new Pair<>("imei", Constantes.imei));

					nameValuePairs.add(new Pair<>("data_hora", data));
					nameValuePairs.add(new Pair<>("json_produtos", arrProdutosString));
					// armazemSelec is read on the worker thread at the moment the request is
					// built.
					nameValuePairs.add(new Pair<>("codigo_armazem", Integer.toString(armazemSelec.getCodigo())));


					/** EXECUTA REQUISIÇÃO */
					response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(),
							nameValuePairs, 120000, 120000);

					// A null response is reported as a connection problem with code #001. Blank
					// text or the literal "null" at the next check gets #002 in a dialog instead
					// of a toast.
					if (response == null) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

						FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
								"Ops!", TextosIdiomas.msg_falha_conexao_servidor +" "+ TextosIdiomas.msg_verifique_internet +" #001", 0, 5000);

						return;
					}

					/** SE STRING RETORNADA INVÁLIDA, EXIBE MENSAGEM */
					if ((response.trim().equals("") || (response.trim().toLowerCase().equals("null")))) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
								TextosIdiomas.msg_falha_conexao_servidor +" #002", 0, 0);

						return;
					}

					/**URL INEXISTENTE*/
					if (response.contains("<h1>Object not found!</h1>")) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
								TextosIdiomas.msg_url_inexistente, 0, 0);

						return;
					}

					/** OBJETO JSON VINDO DA STRING RETORNADA */
					JSONArray respostaJson = new JSONArray(response);

					// getString followed by a new JSONObject accepts the element whether it
					// arrives as an object or as a string of JSON. Every nested value in this
					// class is read this way.
					JSONObject jsonPedido = new JSONObject(respostaJson.getString(0));

					/** STATUS RETORNADO PELO WEBSERVICE*/
					int isValida = jsonPedido.getInt("valido");
					final String msgRetornada = jsonPedido.getString("mensagem");

					// Only valido 1 counts as success here, while the warehouse query accepts any
					// non-zero value. On any other value the server's message is shown and the
					// local rows stay unsent, so they come back as a paused count on the next
					// visit.
					if (isValida == 1) {

						// Each entry names a product, a protocol and the server's
						// codigo_inventario_contagem. The child row is matched by product and
						// protocol, and the parent by product alone. Setting enviado_web '1' takes
						// both out of every query in this class.
						if (jsonPedido.has("arr_contagens_inseridas")) {

							final SQLiteDatabase dbLocal = BD.AbreBanco();

							try {

								final JSONArray arrlistVendaSalva = new JSONArray(jsonPedido.getString("arr_contagens_inseridas"));

								for (int i = 0; i < arrlistVendaSalva.length(); i++) {
									try {

										JSONObject regVendaCaixa = new JSONObject(arrlistVendaSalva.getString(i));

										final String codigoProduto = regVendaCaixa.getString("codigo_produto");
										final String codigoInventario = regVendaCaixa.getString("codigo_inventario_contagem");
										final String protocoloContagem = regVendaCaixa.getString("protocolo_contagem");

										dbLocal.execSQL("UPDATE contagem_inventario_diario " +
												" SET enviado_web = '1', " +
												" codigo_inventario_contagem = ? " +
												" WHERE situacao = '1' " +
												" AND codigo_loja = "+ "'" + Constantes.codigo_loja + "' " +
												" AND codigo_produto = ? " +
												" AND protocolo_contagem = ? " +
												" AND enviado_web = '0'; ",
												new Object[]{codigoInventario, codigoProduto, protocoloContagem});



										dbLocal.execSQL("UPDATE produto_contagem_inventario_diario " +
												" SET enviado_web = '1', " +
												" codigo_inventario_contagem = ? " +
												" WHERE situacao = '1' " +
												" AND codigo_loja = "+ "'" + Constantes.codigo_loja + "' " +
												" AND codigo_produto = ? " +
												" AND enviado_web = '0'; ",
												new Object[]{codigoInventario, codigoProduto});


									} catch(Exception ex) {
										ex.printStackTrace();
									}
									System.gc();
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}

							// Reached whether or not the entries parsed.
							BD.FechaBanco(dbLocal);
						}

						// The in-memory counts are dropped once the server accepts them, even if
						// some local rows could not be marked.
						listProdutoIventarioDiario = new HashMap<>();

						runOnUiThread(() -> {
							try {
								// The dialog cannot be cancelled, so the only way on is OK, which
								// goes to the menu.
								final AlertDialog alertDialogBuilder = new AlertDialog.Builder(InventarioDiarioActivity.this)
										.setCancelable(false)
										.setMessage(msgRetornada)
										.setPositiveButton("OK", (dialog, which) -> {

											Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
											abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(abrirMainActivity);
											finish();
											overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

											System.gc();
										})
										.show();

							} catch(Exception ex) {
								ex.printStackTrace();
							}


							// The rows are cleared at once, while the dialog stays until OK.
							if (areaInventario != null) {
								areaInventario.removeAllViews();
							}

							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
							System.gc();
						});

					} else {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

						FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
								null, msgRetornada, 0, 6000);

					}

				} catch (Exception e) {
					e.printStackTrace();

					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

					FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
							"Ops!", TextosIdiomas.msg_erro_webservice +" #002", 0, 5000);

				}

			} else {

				FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

				FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
						"Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 5000);

			}

		}).start();

	}//FIM FINALIZAR-CONTAGEM-INVENTARIO




	/**
	 * Shows the groups and installs the filter. itensSearch holds, at the same index as each group
	 * in arrProdutosInventario, that group's description followed by "###code###description" for
	 * each of its products; getMatchingStringsProdutos relies on that alignment. The caller is
	 * already on the UI thread, so the first runOnUiThread runs at once.
	 */
	private void exibirProdutosContagem(final RecyclerView areaInventario,
										final ArrayList<ProdutoInventarioDiario> arrProdutosInventario,
										final AutoCompleteTextView aucArmazem,
										final EditText edtFiltro) {

		if (areaInventario == null) {
			return;
		}

		try {

			runOnUiThread(() -> {

				try {
					areaInventario.removeAllViews();

					// With an empty list only the view is cleared, and this return leaves the
					// lambda, not the method. The index built below then has length 0, and the
					// filter never shows anything.
					if (((arrProdutosInventario == null) || (arrProdutosInventario.size() <= 0))) {
						return;
					}

					GrupoInventarioDiarioAdapter adapter = new GrupoInventarioDiarioAdapter(InventarioDiarioActivity.this, arrProdutosInventario, aucArmazem);
					areaInventario.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			final String[] itensSearch = new String[arrProdutosInventario.size()];
			int count = 0;

			for (ProdutoInventarioDiario invent : arrProdutosInventario) {
				// The counter moves before the null checks, so a skipped group still takes its
				// slot as "" and later entries stay aligned with the list.
				itensSearch[count++] = "";

				if (invent == null) {
					continue;
				}

				if (invent.getGrupoOrdenacaoInventario() == null) {
					continue;
				}

				if (invent.getArrProdutos() == null) {
					continue;
				}


				// Example: group "Bebidas" with products 10 "Agua" and 11 "Suco" gives
				// "Bebidas###10###Agua###11###Suco".
				itensSearch[count - 1] = invent.getGrupoOrdenacaoInventario().getDescricao();

				for (int i = 0; i < invent.getArrProdutos().size(); i++) {

					itensSearch[count - 1] += "###"+ invent.getArrProdutos().get(i).codProduto +
							"###"+ invent.getArrProdutos().get(i).descricao_produto;

				}
			}


			// Detaches the watcher of an earlier load before attaching the new one.
			if (filtroWatcher != null) {
				edtFiltro.removeTextChangedListener(filtroWatcher);
			}

			filtroWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {

					try {

						final String letraDigitada = FuncoesGlobal.tratarApostrofe(edtFiltro.getText().toString().trim()).trim();


						// The whole entry is tested, so when the pattern built from the typed text
						// matches the entry, the entire group is kept with all its products.
						final ArrayList<ProdutoInventarioDiario> arrItensFiltro = getMatchingStringsProdutos(itensSearch, arrProdutosInventario, letraDigitada);

						InventarioDiarioActivity.this.runOnUiThread(() -> {

							try {

								// A new adapter is built on each change. The Produto objects it
								// receives are the same instances held in the static map.
								GrupoInventarioDiarioAdapter adapter = new GrupoInventarioDiarioAdapter(InventarioDiarioActivity.this, arrItensFiltro, aucArmazem);
								areaInventario.setAdapter(adapter);

							} catch (Exception e) {
								e.printStackTrace();
							}


						});

					} catch(Exception ex) {
						ex.printStackTrace();
					}
					System.gc();
				}
			};
			edtFiltro.addTextChangedListener(filtroWatcher);

		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}//FIM EXIBIR -PRODUTOS -CONTAGEM




	/**
	 * Rebuilds the map from the unsent rows of this store, whichever user wrote them. Parent rows
	 * come ordered by warehouse, and only those of the first warehouse read are kept: rows in
	 * warehouses 2, 2 and 5 give armazemContagemPausada "2" and two products. Child rows are then
	 * attached to the parent with the same product code. Two parent rows with the same code, such
	 * as two users' rows for one product, leave only the later one in the map, and the children of
	 * both attach to it. On a read error it shows a dialog and keeps whatever was read so far.
	 */
	private void getContagemInventarioPausada() {

		// Replaced before reading, so counts held by an earlier instance are dropped and the
		// database is the only source.
		listProdutoIventarioDiario = new HashMap<>();

		final SQLiteDatabase dbLocal = BD.AbreBanco();

		/**PRODUTO PAI DA CONTAGEM*/
		Cursor cursor;

		try {
			cursor = dbLocal.rawQuery(" SELECT pcid.* " +
					" FROM produto_contagem_inventario_diario pcid " +
					" WHERE pcid.situacao = '1' " +
					" AND pcid.enviado_web = '0' " +
					" AND pcid.codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
					" ORDER BY pcid.codigo_armazem ASC; ", null);

			cursor.moveToFirst();
		} catch(Exception e) {
			e.printStackTrace();
			FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
					"Ops! Falha ao carregar contagens. #001", 0, 0);

			BD.FechaBanco(dbLocal);
			return;
		}


		try {

			if(cursor.moveToFirst()){

				do{

					Produto prodLoja = new Produto();
					prodLoja.ai_contagem_pai = cursor.getInt(cursor.getColumnIndex("ai"));
					prodLoja.codProduto = cursor.getString(cursor.getColumnIndex("codigo_produto"));
					prodLoja.descricao_produto = cursor.getString(cursor.getColumnIndex("descricao_produto"));
					prodLoja.unidade_medida = cursor.getString(cursor.getColumnIndex("un_produto"));
					prodLoja.qtd_inventario_loja = cursor.getDouble(cursor.getColumnIndex("qtd_loja"));
					prodLoja.qtd_inventario_aberto_loja = cursor.getDouble(cursor.getColumnIndex("qtd_aberta_loja"));
					prodLoja.qtd_estoque_loja = cursor.getDouble(cursor.getColumnIndex("qtd_estoque"));
					prodLoja.qtd_divergente = cursor.getDouble(cursor.getColumnIndex("qtd_divergente"));
					prodLoja.codigo_armazem = cursor.getInt(cursor.getColumnIndex("codigo_armazem"));
					prodLoja.preenchido = 1;
					prodLoja.flag_aberto = cursor.getInt(cursor.getColumnIndex("flag_aberto"));

					String codArmazem = cursor.getString(cursor.getColumnIndex("codigo_armazem"));

					// The first row read fixes the warehouse. Rows of any other warehouse are left
					// out of the map but stay in the database.
					if ((armazemContagemPausada == null) || (armazemContagemPausada.equals(codArmazem))) {

						armazemContagemPausada = cursor.getString(cursor.getColumnIndex("codigo_armazem"));

						listProdutoIventarioDiario.put(prodLoja.codProduto, prodLoja);

					}

				}while(cursor.moveToNext());

			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

			FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
					"Ops! Falha ao carregar contagens. #002", 0, 0);

			BD.FechaBanco(dbLocal);
			return;
		}



		/**PRODUTO FILHO DA CONTAGEM*/
		try {
			cursor = dbLocal.rawQuery(" SELECT cid.* " +
					" FROM contagem_inventario_diario cid " +
					" WHERE cid.situacao = '1' " +
					" AND cid.enviado_web = '0' " +
					" AND cid.codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
					" ORDER BY cid.protocolo_contagem ASC; ", null);

			cursor.moveToFirst();
		} catch(Exception e) {
			e.printStackTrace();

			FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
					"Ops! Falha ao carregar contagens. #001", 0, 0);

			BD.FechaBanco(dbLocal);
			System.gc();
			return;
		}


		try {

			if(cursor.moveToFirst()){

				do{

					// Rows arrive in protocolo_contagem order, so each product's child list keeps
					// that order. Children whose product is not in the map are dropped.
					ProdutoFilhoInventarioDiario prodLojaContagem = new ProdutoFilhoInventarioDiario();
					prodLojaContagem.codigo_produto = cursor.getString(cursor.getColumnIndex("codigo_produto"));
					prodLojaContagem.descricao = cursor.getString(cursor.getColumnIndex("descricao_produto"));
					prodLojaContagem.unidade_medida = cursor.getString(cursor.getColumnIndex("un_produto"));
					prodLojaContagem.qtd_inventario_loja = cursor.getDouble(cursor.getColumnIndex("qtd_loja"));
					prodLojaContagem.qtd_inventario_aberto_loja = cursor.getDouble(cursor.getColumnIndex("qtd_aberta_loja"));
					prodLojaContagem.qtd_estoque_loja = cursor.getDouble(cursor.getColumnIndex("qtd_estoque"));
					prodLojaContagem.qtd_divergente = cursor.getDouble(cursor.getColumnIndex("qtd_divergente"));
					prodLojaContagem.codigo_armazem = cursor.getInt(cursor.getColumnIndex("codigo_armazem"));
					prodLojaContagem.preenchido = 1;
					prodLojaContagem.protocolo_contagem = cursor.getString(cursor.getColumnIndex("protocolo_contagem"));
					prodLojaContagem.observacao = cursor.getString(cursor.getColumnIndex("observacao_contagem"));
					prodLojaContagem.data_hora_contagem = cursor.getString(cursor.getColumnIndex("data_hora"));
					prodLojaContagem.codigo_usuario = cursor.getInt(cursor.getColumnIndex("codigo_usuario"));
					prodLojaContagem.codigo_caixa_venda = cursor.getInt(cursor.getColumnIndex("codigo_caixa_venda"));


					//Se for encontrado na lista de produto então adiciona.
					if ((listProdutoIventarioDiario.get(prodLojaContagem.codigo_produto) != null)) {

						Objects.requireNonNull(listProdutoIventarioDiario.get(prodLojaContagem.codigo_produto)).produtosFilhosContagem.add(prodLojaContagem);

					}


				}while(cursor.moveToNext());

			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

			FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
					"Ops! Falha ao carregar contagens. #002", 0, 0);
		}


		BD.FechaBanco(dbLocal);

		System.gc();

	}//FIM CONSULTAR -PRODUTOS -CONTAGEM -SALVAS




	/**
	 * FUNÇÃO RESPONSAVEL POR LIMPAR A CONTAGEM DIÁRIA.
	 */
	private void limparContagemIventarioDiario() {

		// Discards every unsent count of the store, for any user and warehouse, parent rows first.
		// If the parent update throws, nothing has changed; if only the child update throws, the
		// parent rows are already hidden and the other message is shown. In both cases the user
		// stays here. The static map is not cleared; the next onCreate replaces it.
		final SQLiteDatabase dbLocal = BD.AbreBanco();

		/**REMOVE OS DADOS DA CONTAGEM*/
		try {

			dbLocal.execSQL("UPDATE produto_contagem_inventario_diario " +
					" SET situacao = '0' " +
					" WHERE situacao = '1' " +
					" AND codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
					" AND enviado_web = '0'; ");


			try {

				dbLocal.execSQL("UPDATE contagem_inventario_diario " +
						" SET situacao = '0' " +
						" WHERE situacao = '1' " +
						" AND codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
						" AND enviado_web = '0'; ");

			} catch(Exception ex) {
				ex.printStackTrace();

				BD.FechaBanco(dbLocal);

				FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
						"Ops!", "Falha ao remover a contagem diaria.", 0, 5000);

				return;
			}

		} catch(Exception ex) {
			ex.printStackTrace();

			BD.FechaBanco(dbLocal);

			FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
					"Ops!", "Falha ao descartar a contagem diaria.", 0, 5000);

			return;
		}

		BD.FechaBanco(dbLocal);

		System.gc();


		// Called from a dialog button on the UI thread, so the navigation runs at once.
		runOnUiThread(() -> {

			Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
			abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(abrirMainActivity);
			finish();
			overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

			System.gc();
		});

	}//FIM LIMPAR CONTAGEM INVENTARIO DIARIO




	/**
	 * FUNÇÃO RESPONSAVEL POR SALVAR OS DADOS DA CONTAGEM DO PRODUTO
	 * @return - BOLEANO
	 */
	private boolean salvarDadosInventarioDiario() {

		// Writes each child count of the current user, for products of the chosen warehouse,
		// through pausarContagemInventarioDiario, with one database open per count. At the first
		// result other than 1 it closes the wait dialog, shows a message and returns false; counts
		// written before that stay written. Result 0 means the parent insert failed, -1 that the
		// parent was not found after it, and -2 that the parent lookup failed. -3 and -4 fall to
		// the last message. With no warehouse chosen nothing is written, and it returns true.
		FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde,
				"Salvando contagem de inventário...", 0, 0);

		try {


			if (((armazemSelec != null) && (armazemSelec.getCodigo() > 0))) {

				for (final String keyProduto : listProdutoIventarioDiario.keySet()) {
					if (keyProduto == null) {
						continue;
					}

					final Produto produtoLoop = listProdutoIventarioDiario.get(keyProduto);
					if (produtoLoop == null) {
						continue;
					}

					if (produtoLoop.codigo_armazem != armazemSelec.getCodigo()) {
						continue;
					}

					for (final ProdutoFilhoInventarioDiario produtoFilhoLoop : produtoLoop.produtosFilhosContagem) {
						if (produtoFilhoLoop == null) {
							continue;
						}


						//VERIFICA SE O CODIGO DO PRODUTO CONTAGEM É IGUAL AO CODIGO DO PRODUTO PAI,
						//SE POSSUI O MESMO ARMAZEM E SE É DO USUARIO ATUAL
						if ((!produtoFilhoLoop.codigo_produto.equals(produtoLoop.codProduto)) ||
								(produtoLoop.codigo_armazem != armazemSelec.getCodigo()) ||
								(produtoFilhoLoop.codigo_usuario != Constantes.getCodUsuario())) {

							continue;
						}

						final int returnPausaLoop = pausarContagemInventarioDiario(produtoLoop, produtoFilhoLoop);

						//Prossegue para a próxima contagem.
						if ((returnPausaLoop == 1)) {

						} else {

							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

							if ((returnPausaLoop == 0)) {

								FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
										"Ops!", "Falha ao salvar a contagem do produto: "
												+ produtoLoop.descricao_produto.toUpperCase() +".", 0, 5000);


							} else if ((returnPausaLoop == -1)) {

								FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
										"Ops!", "Falha ao verificar dados da contagem do produto: "
												+ produtoLoop.descricao_produto.toUpperCase() +".", 0, 5000);


							} else if ((returnPausaLoop == -2)) {

								FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
										"Ops!", "Falha ao verificar a contagem do produto: "
												+ produtoLoop.descricao_produto.toUpperCase() +".", 0, 5000);

							} else {


								FuncoesGlobal.customToastCrouton(InventarioDiarioActivity.this, R.id.areaCustomToastCrouton,
										"Ops!", "Falha ao validar a contagem do produto: "
												+ produtoLoop.descricao_produto.toUpperCase() +".", 0, 5000);

							}

							return false;
						}


						System.gc();

					}




				}//FIM FOR INTEM_PRODUTOS

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

		System.gc();

		return true;
	}//FIM SALVAR DADOS INVENTARIO DIARIO




	/**
	 * Upserts one child count. It first gets the ai of the parent row for this product, warehouse,
	 * store and current user, inserting that row when there is none. It then updates the child row
	 * with the same product, warehouse, protocol and user, or inserts one linked to the parent
	 * through ai_contagem_pai. Returns 1 on success, 0 if the parent insert throws, -1 if the
	 * parent is still not found after it, -2 if the parent lookup fails, -3 if reading the child
	 * id fails and -4 if the child write fails. Each of these returns passes dbLocal to
	 * BD.FechaBanco.
	 */
	private int pausarContagemInventarioDiario(final Produto produtoParam, final ProdutoFilhoInventarioDiario produtoFilhoParam) {

		final SQLiteDatabase dbLocal = BD.AbreBanco();

		// The child's ordering group is stored on both rows.
		final int grupoOrdem = produtoFilhoParam.codigo_grupo_ordenacao;
		int aiInsertProdutoPai = getAiProdutoPai(dbLocal, produtoParam.codProduto, produtoParam.codigo_armazem);

		// 0 means there is no parent row yet. A negative value is a lookup failure, handled by the
		// else branch.
		if (aiInsertProdutoPai == 0) {


			try {

				// The parent row holds product data, stock, divergence, user, cash register, store
				// and warehouse, with enviado_web '0', situacao '1' and the device's local time.
				// This insert writes no counted quantities; those go into the child row.
				dbLocal.execSQL("INSERT INTO produto_contagem_inventario_diario (" +
						"codigo_produto, " +
						"descricao_produto, " +
						"un_produto, " +
						"codigo_ordenacao, " +
						"flag_aberto, " +
						"qtd_estoque, " +
						"qtd_divergente, " +
						"codigo_usuario, " +
						"codigo_caixa_venda, " +
						"codigo_loja, " +
						"codigo_armazem, " +
						"enviado_web, " +
						"data_hora, " +
						"situacao " +
						") VALUES (?, ?, ?, '" +
						grupoOrdem + "', '" +
						produtoParam.flag_aberto + "', '" +
						produtoParam.qtd_estoque_loja + "', '" +
						produtoParam.qtd_divergente + "', '" +
						Constantes.getCodUsuario() + "', '" +
						Constantes.codigo_caixa_venda + "', '" +
						Constantes.codigo_loja + "', '" +
						produtoParam.codigo_armazem + "', " +
						"'0', " +
						"datetime('now', 'localtime'), " +
						"'1' " +
						");",
						new Object[]{produtoParam.codProduto, produtoParam.descricao_produto, produtoParam.unidade_medida});

			} catch(Exception ex) {
				ex.printStackTrace();

				BD.FechaBanco(dbLocal);
				return 0;
			}


			// The new id is read back with the same lookup, so the row found is the one the child
			// will point to.
			aiInsertProdutoPai = getAiProdutoPai(dbLocal, produtoParam.codProduto, produtoParam.codigo_armazem);

			if (aiInsertProdutoPai <= 0) {

				BD.FechaBanco(dbLocal);
				return -1;
			}

		} else if (aiInsertProdutoPai < 0) {

			BD.FechaBanco(dbLocal);
			return -2;
		}



		/**
		 * PARA EVITAR DUPLICIDADE NO PRODUTO FILHO, VERIFICA SE O MESMO JÁ FOI INSERIDO.
		 */
		final Cursor cursor = dbLocal.rawQuery(" SELECT cid.ai " +
				" FROM contagem_inventario_diario cid " +
				" WHERE cid.situacao = '1' " +
				" AND cid.enviado_web = '0' " +
				" AND cid.codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
				" AND cid.codigo_produto = ? " +
				" AND cid.codigo_armazem = " + "'" + produtoParam.codigo_armazem + "' " +
				" AND cid.protocolo_contagem = ? " +
				" AND cid.codigo_usuario = " + "'" + Constantes.getCodUsuario() + "' " +
				" LIMIT 1; ", new String[]{produtoFilhoParam.codigo_produto, produtoFilhoParam.protocolo_contagem});

		cursor.moveToFirst();

		int aiProdutoFilho = 0;

		try {

			if(cursor.moveToFirst()){

				do{

					// With LIMIT 1 the loop reads at most one row; 0 remains when there is none.
					aiProdutoFilho = cursor.getInt(cursor.getColumnIndex("ai"));

				}while(cursor.moveToNext());

			}

			cursor.close();

		} catch(Exception ex) {
			ex.printStackTrace();

			BD.FechaBanco(dbLocal);
			return -3;
		}


		try {

			// Numbers and codes are written as quoted literals, a double such as 12.5 as '12.5'.
			// The text fields and the protocol go through the ? arguments in argsInsert, in the
			// order of the placeholders. ordem and enviado_web start at '0'.
			final String queryInsert = "INSERT INTO contagem_inventario_diario (" +
					"codigo_produto, " +
					"descricao_produto, " +
					"un_produto, " +
					"qtd_loja, " +
					"qtd_aberta_loja, " +
					"codigo_ordenacao, " +
					"flag_aberto, " +
					"qtd_estoque, " +
					"qtd_divergente, " +
					"codigo_usuario, " +
					"codigo_caixa_venda, " +
					"codigo_loja, " +
					"codigo_armazem, " +
					"permite_remover, " +
					"enviado_web, " +
					"ordem, " +
					"data_hora, " +
					"protocolo_contagem, " +
					"observacao_contagem, " +
					"ai_contagem_pai, " +
					"situacao " +
					") VALUES (?, ?, ?, '" +
					produtoFilhoParam.qtd_inventario_loja + "', '" +
					produtoFilhoParam.qtd_inventario_aberto_loja + "', '" +
					grupoOrdem + "', '" +
					produtoParam.flag_aberto + "', '" +
					produtoFilhoParam.qtd_estoque_loja + "', '" +
					produtoFilhoParam.qtd_divergente + "', '" +
					Constantes.getCodUsuario() + "', '" +
					Constantes.codigo_caixa_venda + "', '" +
					Constantes.codigo_loja + "', '" +
					produtoFilhoParam.codigo_armazem + "', '" +
					produtoFilhoParam.permite_remover_inventario + "', " +
					"'0', " +
					"'0', " +
					"datetime('now', 'localtime'), " +
					"?, " +
					"?, " +
					"'"+ aiInsertProdutoPai +"', " +
					"'1' );";

			final Object[] argsInsert = new Object[]{
					produtoFilhoParam.codigo_produto,
					produtoFilhoParam.descricao,
					produtoFilhoParam.unidade_medida,
					produtoFilhoParam.protocolo_contagem,
					FuncoesGlobal.tratarApostrofe(produtoFilhoParam.observacao)};


			// For an existing row, data_hora, protocolo_contagem, user and cash register keep
			// their first values, so pausing again refreshes quantities and note but not the time
			// of the count.
			if (aiProdutoFilho > 0) {

				dbLocal.execSQL("UPDATE contagem_inventario_diario SET " +
						"codigo_produto = ?, " +
						"descricao_produto = ?, " +
						"un_produto = ?, " +
						"qtd_loja = '" + produtoFilhoParam.qtd_inventario_loja + "', " +
						"qtd_aberta_loja = '" + produtoFilhoParam.qtd_inventario_aberto_loja + "', " +
						"codigo_ordenacao = '" + grupoOrdem + "', " +
						"flag_aberto = '" + produtoParam.flag_aberto + "', " +
						"qtd_estoque = '" + produtoFilhoParam.qtd_estoque_loja + "', " +
						"qtd_divergente = '" + produtoFilhoParam.qtd_divergente + "', " +
						"ai_contagem_pai = '"+ aiInsertProdutoPai +"', " +
						"observacao_contagem = ?, " +
						"permite_remover = '" + produtoFilhoParam.permite_remover_inventario + "' " +
						"WHERE ai = '" + aiProdutoFilho + "'; ",
						new Object[]{produtoFilhoParam.codigo_produto, produtoFilhoParam.descricao,
								produtoFilhoParam.unidade_medida,
								FuncoesGlobal.tratarApostrofe(produtoFilhoParam.observacao)});

			} else {

				dbLocal.execSQL(queryInsert, argsInsert);
			}

		} catch(Exception ex) {
			ex.printStackTrace();

			BD.FechaBanco(dbLocal);
			return -4;
		}


		BD.FechaBanco(dbLocal);

		System.gc();

		return 1;
	}//FIM PAUSAR -CONTAGEM -INVENTARIO -DIARIO



	/**
	 * Returns the ai of the matching unsent parent row of the current user. It returns 0 when none
	 * exists, -2 when reading the cursor fails and -1 when the query itself throws. Callers treat
	 * any negative value as a failure.
	 */
	private int getAiProdutoPai(SQLiteDatabase dbLocal, final String codigoProduto, final int codigoArmazem) {
		/**
		 * PARA EVITAR DUPLICIDADE NO PRODUTO PAI, VERIFICA SE O MESMO JÁ FOI INSERIDO.
		 */
		try {

			final Cursor cursor = dbLocal.rawQuery(" SELECT cid.ai " +
					" FROM produto_contagem_inventario_diario cid " +
					" WHERE cid.situacao = '1' " +
					" AND cid.enviado_web = '0' " +
					" AND cid.codigo_loja = " + "'" + Constantes.codigo_loja + "' " +
					" AND cid.codigo_produto = ? " +
					" AND cid.codigo_armazem = " + "'" + codigoArmazem + "' " +
					" AND cid.codigo_usuario = " + "'" + Constantes.getCodUsuario() + "' " +
					" LIMIT 1; ", new String[]{codigoProduto});

			cursor.moveToFirst();

			int aiProdutoPai = 0;

			try {

				if(cursor.moveToFirst()){

					do{

						aiProdutoPai = cursor.getInt(cursor.getColumnIndex("ai"));

					}while(cursor.moveToNext());

				}

				cursor.close();

			} catch(Exception ex) {
				ex.printStackTrace();

				return -2;
			}

			return aiProdutoPai;

		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}//FIM GET AI PRODUTO PAI




	/**
	 * FUNÇÃO RESPONSAVEL POR CARREGAR O COMBO DE ARMAZEM LISTANDO OS ITENS RETORNADO DO WEBSERVICE.
	 *
	 * @param aucArmazem - VIEW DO AUTOCOMPLETE TEXT VIEW
	 */
	private void carregarComboArmazem(final AutoCompleteTextView aucArmazem, final RecyclerView areaInventario,
									  final EditText edtFiltro) {

		try {

			/** EXIBE DIALOG */
			FuncoesGlobal.AtivaDialogHandler(2, "", "Buscando armazens...", 0, 0);

			/** CHAMA THREAD PARA GERENCIAR REQUISIÇÃO WEBSERVICE */
			new Thread(() -> {

				// Every failure on this path goes through mensagemErroConsultarProduto, whose OK
				// leaves the screen, so the count cannot go on without a warehouse list.
				if (FuncoesGlobal.verificaConexao(InventarioDiarioActivity.this)) {

					try {
						/**LISTA DE PARAMETROS (POST)*/
						final List<Pair<String, String>> nameValuePairs = new ArrayList<>();

						nameValuePairs.add(new Pair<String, String>("metodo", "ConsultarArmazemInventario"));
						nameValuePairs.add(new Pair<String, String>("cliente_conexao", mClienteConexao));
						nameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						nameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						nameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						nameValuePairs.add(new Pair<String, String>("imei", Constantes.imei));


						/**RESPOSTA RETORNADA PELO SERVIDOR (JSON)*/
						String response;


						/** EXECUTA REQUISIÇÃO */
						response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(),
								nameValuePairs, 30000, 30000);


						/** SE STRING RETORNADA FOR NULA, EXIBE MENSAGEM */
						if (response == null) {

							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
							mensagemErroConsultarProduto(TextosIdiomas.msg_falha_conexao_servidor
									+" "+ TextosIdiomas.msg_verifique_internet);
							return;

						}

						/** SE STRING RETORNADA VAZIA, EXIBE MENSAGEM */
						if (response.trim().equals("")) {

							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
							mensagemErroConsultarProduto(TextosIdiomas.msg_verifique_internet);
							return;

						}

						/**URL INEXISTENTE*/
						if (response.contains("<h1>Object not found!</h1>")) {

							FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
							mensagemErroConsultarProduto(TextosIdiomas.msg_url_inexistente);
							return;

						}

						// The wait dialog closes once a usable text is in hand, before parsing;
						// parse failures still reach the catch below.
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);


						/** OBJETO JSON VINDO DA STRING RETORNADA */
						final JSONArray respostaJson = new JSONArray(response);

						/** OBJETO PEDIDO */
						final JSONObject jsonPedido = new JSONObject(respostaJson.getString(0));

						/** STATUS RETORNADO PELO WEBSERVICE */
						final int isValida = jsonPedido.getInt("valido");

						/** RETORNA A MENSAGEM DO WEBSERVICE */
						final String msgRetornada = jsonPedido.getString("mensagem");

						/** CASO NÃO RETORNADO FALSE, PROSSEGUE */
						if (isValida != 0) {

							final ArrayList<Armazem> listArmazemItens = new ArrayList<>();
							final ArrayList<String> listSpinnerItens = new ArrayList<>();

							final JSONArray arrItens = new JSONArray(jsonPedido.getString("arr_armazem"));

							for (int i = 0; i < arrItens.length(); i++) {
								// A malformed entry is skipped, and because neither list gets an
								// item, both stay aligned.
								try {

									JSONObject arrProdutoAtual = new JSONObject(arrItens.getString(i));

									final int codigoArmazem = arrProdutoAtual.getInt("codigo_armazem");
									final String descricao = arrProdutoAtual.getString("descricao");


									Armazem produtoTemp = new Armazem();
									produtoTemp.setCodigo(codigoArmazem);
									produtoTemp.setDescricao(descricao);

									listArmazemItens.add(produtoTemp);
									listSpinnerItens.add(produtoTemp.getDescricao());

								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}


							runOnUiThread(() -> {


								try {

									/**INSTACIA O ADAPTER, PERSONALIZADO LAYOUT DO COMBO.*/
									ArrayAdapter<String> aucColaborador = new ArrayAdapter<>(InventarioDiarioActivity.this,
											android.R.layout.simple_spinner_dropdown_item, listSpinnerItens);

									aucArmazem.setAdapter(aucColaborador);
									aucArmazem.setOnClickListener(v -> {

										aucArmazem.showDropDown();

										System.gc();
									});

									// The chosen text is mapped back to its Armazem by its
									// position in the parallel description list, so if two
									// descriptions are equal, the first wins. Picking a warehouse
									// reloads its products.
									aucArmazem.setOnItemClickListener((parent, view1, position, id) -> {
										String selection = aucArmazem.getText().toString();
										int pos = listSpinnerItens.indexOf(selection);

										Armazem pr = listArmazemItens.get(pos);

										armazemSelec = pr;

										if ((armazemSelec != null)) {

											consultarProdutosInventario(areaInventario, armazemSelec.getCodigo(), aucArmazem, edtFiltro);

											FuncoesGlobal.hideSoftKeyBoard(InventarioDiarioActivity.this);
										}

									});


									// When a paused count exists, its warehouse is selected, its
									// products are loaded and the combo is disabled, so the user
									// cannot switch warehouse. If that warehouse is missing from
									// the server's list, the combo stays enabled and nothing is
									// loaded.
									if (armazemContagemPausada != null) {

										for (int i = 0; i < listArmazemItens.size(); i++) {
											Armazem arm = listArmazemItens.get(i);
											if ((arm == null)) {
												continue;
											}

											// The stored text code is parsed, so "2" matches a
											// getCodigo() of 2.
											if (Integer.parseInt(armazemContagemPausada)
													!= arm.getCodigo()) {
												continue;
											}


											armazemSelec = arm;
											consultarProdutosInventario(areaInventario, armazemSelec.getCodigo(), aucArmazem, edtFiltro);

											// Already on the UI thread, so this runs at once.
											runOnUiThread(() -> {
												aucArmazem.setText(armazemSelec.getDescricao());
												aucArmazem.setEnabled(false);
											});

											break;

										}

									}

								} catch (Exception e1) {
									e1.printStackTrace();
								}

								System.gc();
							});


						} else {
							// With valido 0 the server's message goes to the same dialog, which
							// leaves the screen.
							mensagemErroConsultarProduto(msgRetornada);
						}

					} catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						mensagemErroConsultarProduto(TextosIdiomas.msg_erro_webservice+" #002");
					}


				} else {
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

					mensagemErroConsultarProduto(TextosIdiomas.msg_sem_conexao_internet);
				}

			}).start();

		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}//FIM CARREGAR-COMBO-ARMAZEM




	/**
	 * Fetches the products of one warehouse on a worker thread. The reply carries grupos, a list
	 * of ordering groups, and produtos, an object keyed by group code whose values are product
	 * arrays. Each key becomes a ProdutoInventarioDiario holding its group and a Produto list.
	 * Each product is put into the static map, taking over the counts of a saved entry with the
	 * same code, and the groups are then shown through exibirProdutosContagem.
	 */
	private void consultarProdutosInventario(final RecyclerView areaInventario, final int codigoArmazem,
			final AutoCompleteTextView aucArmazem, final EditText edtFiltro) {

		FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Validando produtos de inventário...", 0, 0);


		/** CHAMA THREAD PARA GERENCIAR REQUISIÇÃO WEBSERVICE */
		new Thread(() -> {

			if (FuncoesGlobal.verificaConexao(InventarioDiarioActivity.this)) {

				try {

					/**LISTA DE PARAMETROS (POST)*/
					final List<Pair<String, String>> nameValuePairs = new ArrayList<>();

					nameValuePairs.add(new Pair<String, String>("metodo", "ConsultarProdutosInventario"));
					nameValuePairs.add(new Pair<String, String>("cliente_conexao", mClienteConexao));
					nameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					nameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					nameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					nameValuePairs.add(new Pair<String, String>("imei", Constantes.imei));
					nameValuePairs.add(new Pair<String, String>("codigo_armazem", Integer.toString(codigoArmazem)));
					//Informa que o inventário é diário.
					nameValuePairs.add(new Pair<String, String>("flag_diario", "1"));


					String response;

					/** EXECUTA REQUISIÇÃO */
					response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(),
							nameValuePairs, 60000, 60000);


					/** SE STRING RETORNADA FOR NULA, EXIBE MENSAGEM */
					if (response == null) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						mensagemErroConsultarProduto(TextosIdiomas.msg_falha_conexao_servidor
								+" "+ TextosIdiomas.msg_verifique_internet);
						return;

					}

					/**URL INEXISTENTE*/
					if (response.contains("<h1>Object not found!</h1>")) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						mensagemErroConsultarProduto(TextosIdiomas.msg_url_inexistente);
						return;

					}


					/** OBJETO JSON VINDO DA STRING RETORNADA */
					final JSONArray respostaJson = new JSONArray(response);

					/** OBJETO PEDIDO */
					final JSONObject jsonPedido = new JSONObject(respostaJson.getString(0));

					/** STATUS RETORNADO PELO WEBSERVICE */
					final int isValida = jsonPedido.getInt("valido");

					/** RETORNA A MENSAGEM DO WEBSERVICE */
					final String msgRetornada = jsonPedido.getString("mensagem");

					/** CASO RETORNADO FALSE, EXIBE A MENSAGEM */
					if (isValida == 0) {

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						mensagemErroConsultarProduto(msgRetornada);

						return;
					}

					//ADICIONAR OS GRUPO DE ORDENAÇÃO.
					final ArrayList<GrupoOrdenacaoInventario> listGroups = new ArrayList<>();

					final JSONArray arrGroups = new JSONArray(jsonPedido.getString("grupos"));

					for (int i = 0; i < arrGroups.length(); i++) {

						final JSONObject jsonObject = new JSONObject(arrGroups.getString(i));

						// A code that does not parse as an int after
						// tratarStringCodigoGrupoOrdenacaoInventario throws and ends the whole
						// load in the outer catch.
						final int codigoOrdenacao = Integer.parseInt(FuncoesGlobal.tratarStringCodigoGrupoOrdenacaoInventario(jsonObject.getString("codigo")));
						final String descricao = jsonObject.getString("descricao");


						GrupoOrdenacaoInventario group = new GrupoOrdenacaoInventario();
						group.setCodigo(codigoOrdenacao);
						group.setDescricao(descricao);

						listGroups.add(group);
					}


					//ADICIONAR OS PRODUTOS DENTRO DOS GRUPOS DE ORDENAÇÃO.
					final ArrayList<ProdutoInventarioDiario> listProdutos = new ArrayList<>();

					//Em falha de leitura dos produtos, avisa e exibe os grupos já carregados.
					try {

						final JSONObject jsonProdutos = new JSONObject(jsonPedido.getString("produtos"));
						final Iterator<String> keysGroup = jsonProdutos.keys();

						while (keysGroup.hasNext()) {
							final String keyGroup = keysGroup.next();
							// Keys that are blank or the text "null" are skipped.
							if ((keyGroup == null) || (keyGroup.trim().toLowerCase().equals(""))
									|| (keyGroup.trim().toLowerCase().equals("null"))) {
								continue;
							}

							Object valueGroup = jsonProdutos.get(keyGroup);
							if (((valueGroup == null))) {
								continue;
							}

							final ProdutoInventarioDiario produtoInventario = new ProdutoInventarioDiario();
							// The group is looked up in listGroups by the key text.
							produtoInventario.setGrupoOrdenacaoInventario(
									FuncoesGlobal.getGrupoOrdenacaoInventarioInList(keyGroup, listGroups));

							ArrayList<Produto> listProdutosAdd = new ArrayList<>();

							// String.valueOf followed by a new JSONArray accepts the value whether
							// it came as an array or as a string of JSON.
							JSONArray arrValue = new JSONArray(String.valueOf(valueGroup));

							for (int i = 0; i < arrValue.length(); i++) {
								try {

									final JSONObject jsonObject = new JSONObject(arrValue.getString(i));

									final String codigoProd = jsonObject.getString("codigo_produto");
									final String descricaoProd = jsonObject.getString("descricao");
									final double quantEstoque = jsonObject.getDouble("qtd_estoque");
									String unMedida = jsonObject.getString("unidade_medida");
									int flagAberto = jsonObject.getInt("flag_aberto");
									// A null, blank or "null" unit becomes "".
									if ((unMedida == null) || (unMedida.toLowerCase().trim().equals("null")) || (unMedida.toLowerCase().trim().equals(""))) {
										unMedida = "";
									}


									Produto produto = new Produto();
									produto.codProduto = codigoProd;
									produto.descricao_produto = descricaoProd;
									produto.qtd_estoque_loja = quantEstoque;
									produto.unidade_medida = unMedida;
									produto.flag_aberto = flagAberto;
									// Tagged with the queried warehouse, so the warehouse filters
									// of the save and send paths keep it.
									produto.codigo_armazem = codigoArmazem;


									if (listProdutoIventarioDiario == null) {
										listProdutoIventarioDiario = new HashMap<>();
									}

									boolean isExiste = false;

									// Products are matched by code only. When a match is found,
									// the freshly loaded one takes the saved object's place in the
									// map, keeping its counts.
									for (final String keyProd : listProdutoIventarioDiario.keySet()) {
										if (keyProd == null)  {
											continue;
										}

										final Produto produtoSalvo = listProdutoIventarioDiario.get(keyProd);
										if ((produtoSalvo == null)) {
											continue;
										}

										//Verifica se o código do produto é igual ao do produto carregado, garantindo
										// exibição dos dados armazenados localmente
										if ((produtoSalvo.codProduto.equals(produto.codProduto))) {

											// Since every key equals its value's code, at most one
											// entry matches, and it is replaced under the same
											// key.
											produto.qtd_inventario_loja = produtoSalvo.qtd_inventario_loja;
											produto.qtd_inventario_aberto_loja = produtoSalvo.qtd_inventario_aberto_loja;
											produto.qtd_divergente = produtoSalvo.qtd_divergente;

											produto.preenchido = produtoSalvo.preenchido;
											produto.produtosFilhosContagem = produtoSalvo.produtosFilhosContagem;

											listProdutoIventarioDiario.put(keyProd, produto);

											isExiste = true;
										}

									}

									if (!isExiste) {
										listProdutoIventarioDiario.put(codigoProd, produto);
									}


									// The group list and the map hold the same instance.
									listProdutosAdd.add(produto);

									System.gc();

								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}


							produtoInventario.setArrProdutos(listProdutosAdd);

							// A group whose items all failed is still added, with an empty list.
							listProdutos.add(produtoInventario);


						}//FIM FOR JSON PRODUTOS

					} catch (JSONException e) {
						e.printStackTrace();

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						mensagemErroConsultarProduto("Ops! Falha ao exibir dados da contagem.");
					}


                    // Runs even after a product parse error, and shows whatever groups were built.
                    runOnUiThread(() -> {

                        try {
                            exibirProdutosContagem(areaInventario, listProdutos, aucArmazem, edtFiltro);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            mensagemErroConsultarProduto("Ops! Falha ao transmitir dados da contagem.");
                        }

                        System.gc();
                    });



                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);


				} catch (Exception e) {
                    e.printStackTrace();

					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					mensagemErroConsultarProduto(TextosIdiomas.msg_erro_webservice+" #002");
				}


			} else {
				FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

				mensagemErroConsultarProduto(TextosIdiomas.msg_sem_conexao_internet);
			}

		}).start();

	}//FIM CONSULTAR-PRODUTOS-INVENTARIO




	/**
	 * EXIBE A MENSAGEM DE ERRO
	 *
	 * @param msgRetornada - A MSG RETORNADA DO SERVER
	 */
	private void mensagemErroConsultarProduto(final String msgRetornada) {

		// Shows msgRetornada in a dialog that cannot be cancelled. Its OK returns to the menu and
		// finishes this screen, so every error routed here ends the count screen. It can be called
		// from worker threads because the dialog is built inside runOnUiThread.
		try {

			runOnUiThread(() -> {

				try {

					AlertDialog alertDialogBuilder = new AlertDialog.Builder(InventarioDiarioActivity.this)
							.setCancelable(false)
							.setMessage(msgRetornada)
							.setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {
								try {

									Intent abrirMainActivity = new Intent(InventarioDiarioActivity.this, MenuActivity.class);
									abrirMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(abrirMainActivity);
									finish();

								} catch(Exception ex) {
									ex.printStackTrace();
								}
							})
							.show();

				} catch(Exception ex) {
					ex.printStackTrace();
				}


			});

			System.gc();

		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}//FIM MENSAGEM ERRO CONSULTAR PRODUTOS




	/**
	 * Keeps the groups whose search entry matches a pattern that FuncoesGlobal.buildRegex builds
	 * from the typed text. data[i] must describe listProd.get(i), as exibirProdutosContagem builds
	 * it. The output keeps list order and leaves out null groups.
	 */
	private static ArrayList<ProdutoInventarioDiario> getMatchingStringsProdutos(String[] data,
                                                                                 ArrayList<ProdutoInventarioDiario> listProd,
                                                                                 String searchString) {

		//To store the search patterns
		ArrayList<String> patternList = new ArrayList<>();

		//Matching pattern
		patternList.add(searchString);
		Pattern pattern = Pattern.compile(FuncoesGlobal.buildRegex(patternList));


		ArrayList<ProdutoInventarioDiario> output = new ArrayList<>();

		for (int i = 0; i < data.length; i++) {
			// matches() requires the pattern to cover the whole entry, not just a part of it.
			if (pattern.matcher(data[i]).matches()) {
				if (listProd.get(i) != null) {
					output.add(listProd.get(i));
				}

			}
		}

		System.gc();

		return output;
	}




}//FIM CLASS
