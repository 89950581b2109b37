/*
 * Runs the sales report screen and the static routines that query, show and print sales through
 * the web service. onCreate builds the filter form, resets the static filters and loads the seller
 * list. The filter button copies the form into static fields and calls filtrar, which posts them
 * on a worker thread and fills the RecyclerView with cards on the UI thread.
 * consultarDetalhesVenda opens one sale's details, either in DetalhesVendaActivity or in an HTML
 * dialog. gerarResumoVenda fetches print text and routes it to kitchen or delivery printers, an
 * email, a confirmation dialog or a direct print. The static connection value and filters are
 * shared state: every request reads them, and gerarResumoVenda also overwrites the connection
 * value.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.AutoCompleteVendedorAdapter;
import raj.adapter.VendasCardAdapter;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.Mask;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextCPF_CNPJ2;
import raj.model.Cliente;
import raj.model.Endereco;
import raj.model.ImpressoraRede;
import raj.model.Venda;
import raj.model.Vendedor;

import rajtecnologia.pdv.R;

/**
 * The static members stay alive between instances of this screen. That lets the static entry
 * points (filtrar, consultarDetalhesVenda, gerarResumoVenda) be called without an instance, and
 * they reach the UI through Constantes.getCtxAtual() instead of through this object.
 */
public class RelatorioActivity extends BloqueioTeclasActivitySemBack {
    /**
     * Kept static so the filter button can pass it to filtrar. filtrar sets the new adapter on
     * whichever view it receives, so the call must hand it the list of the screen that is
     * currently shown.
     */
    private static RecyclerView recyclerVendas;
    /**
     * Filter values sent by filtrar and the connection key used by every request. onCreate and the
     * back button reset them to empty strings, because a static value would otherwise carry over
     * into the next visit to this screen.
     */
    private static String mClienteConexao = null, filtroNomeCliente = "", filtroCpfCnpj = "", filtroNota = "", filtroFormaPag = "", filtroCodigoCliente = "";

    EditText edtCodigoClienteFiltro = null, edtNomeCliente = null;
    EditTextCPF_CNPJ2 edtCPF = null;
    EditText edtNota = null;
    Spinner spinnerFormaPagamento = null;

    /**
     * Used for the date range when the text date fields are absent. The filter handler always
     * reads these pickers first and then lets the text fields override them.
     */
    private DatePicker dpInicial, dpFinal;
    /**
     * Assigned only in the portrait branch of onCreate. In landscape they stay null, and the
     * filter handler and the date-dialog setup test for null to pick the picker-based path
     * instead.
     */
    private EditText edtDataInicial, edtDataFinal;

    /**
     * Holds the date last chosen in the start-date dialog. It starts at the current instant, so
     * the first dialog opens on today.
     */
    private final Calendar calendarInicio = Calendar.getInstance();
    /**
     * Copies the chosen year, month and day into calendarInicio, then rewrites the start text
     * field from it. Flag 0 selects the start field in updateEditTextData.
     */
    private final DatePickerDialog.OnDateSetListener dateInicial = (view, year, month, dayOfMonth) -> {
        calendarInicio.set(Calendar.YEAR, year);
        calendarInicio.set(Calendar.MONTH, month);
        calendarInicio.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateEditTextData(0);
    };

    private final Calendar calendarFinal = Calendar.getInstance();
    /**
     * Same as the start listener but for the end date; flag 1 routes the formatted text to
     * edtDataFinal.
     */
    private final DatePickerDialog.OnDateSetListener dateFinal = (view, year, month, dayOfMonth) -> {
        calendarFinal.set(Calendar.YEAR, year);
        calendarFinal.set(Calendar.MONTH, month);
        calendarFinal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateEditTextData(1);
    };

    /**
     * Optional amount range. It is sent to the server as raw text, so an empty field sends an
     * empty string.
     */
    private EditText valorInicial, valorFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The current context is set before any FuncoesGlobal call, because the dialog helpers and
        // the static request methods read it to find this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_smart);
        Constantes.setCtxAtual(this);

        // Orientation flag 0 forces landscape; any other value forces portrait and also binds the
        // two text date fields prefilled with today's date in dd/MM/yyyy. That pattern is the one
        // the filter handler splits on.
        if (Constantes.flagOrientacaoTela == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            try {
                edtDataInicial = findViewById(R.id.edtDataInicial);
                edtDataInicial.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy"));

                edtDataFinal = findViewById(R.id.edtDataFinal);
                edtDataFinal.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy"));
            } catch (Exception erro) {
                erro.printStackTrace();
            }
        }

        // Clears the shared filters so a fresh screen never sends the previous visit's values.
        // filtroFormaPag becomes an empty string here, not "0", until the filter button is
        // pressed.
        try {
            filtroNomeCliente = "";
            filtroCpfCnpj = "";
            filtroNota = "";
            filtroFormaPag = "";
            filtroCodigoCliente = "";
        } catch (Exception erro) {
            erro.printStackTrace();
        }

        // Read before carregarVendedores runs, because that request sends this static value. A
        // null from Constantes becomes an empty string so the request pair never carries null.
        mClienteConexao = Constantes.getClienteConexao();

        if (mClienteConexao == null) mClienteConexao = "";

        // The logo is loaded only when the file exists. Glide falls back to the bundled brand
        // drawable if loading fails.
        if (Constantes.logoCliente.exists()) {
            ImageView ImageViewLogo = findViewById(R.id.ImageView01);
            Glide.with(Constantes.getCtxAtual()).load(Constantes.logoCliente).error(R.drawable.img_marca).into(ImageViewLogo);
        }

        ((TextView) findViewById(R.id.textUsuario)).setText(Constantes.getLoginUsuario());
        ((TextView) findViewById(R.id.txtLoja)).setText(Constantes.getNomeLoja());

        TextView textDataHora = findViewById(R.id.textDataHora);
        textDataHora.setText(TextosIdiomas.str_data_hora + ": " + FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

        // The dialog handler is called with code 5 and empty texts. Every request path in this
        // class makes the same call before it reports a result.
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

        recyclerVendas = findViewById(R.id.recyclerVendas);

        dpInicial = findViewById(R.id.dpInicial);
        dpFinal = findViewById(R.id.dpFinal);

        try {
            edtNomeCliente = findViewById(R.id.edtNomeCliente);
            edtCodigoClienteFiltro = findViewById(R.id.edtCodigoClienteFiltro);

            edtCPF = findViewById(R.id.edtCPF);
            edtNota = findViewById(R.id.edtNota);

            // Seven entries, so spinner positions 0 to 6 exist. Position 0 is the "Forma
            // pagamento" label entry, and the filter handler sends each position as its own
            // number.
            List<String> list = new ArrayList<String>();

            list.add("Forma pagamento");
            list.add(TextosIdiomas.str_debito);
            list.add(TextosIdiomas.str_credito);
            list.add("Voucher");
            list.add("PIX");
            list.add("POS");
            list.add("DINHEIRO");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(Constantes.getCtxAtual(), R.layout.spinner_list, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Focus is requested on the spinner, which is the last view in this block to ask for
            // it.
            spinnerFormaPagamento = (Spinner) findViewById(R.id.spinnerFormaPagamento);
            spinnerFormaPagamento.setAdapter(dataAdapter);
            spinnerFormaPagamento.setFocusable(true);
            spinnerFormaPagamento.requestFocus();
        } catch (Exception erro) {
            erro.printStackTrace();
        }

        EditText edtCodigoVenda = findViewById(R.id.edtCodigoVenda);
        // Applies a pattern of fifteen '#' placeholders to the sale code field. The field's text
        // is passed unchanged to filtrar as codigo_venda.
        edtCodigoVenda.addTextChangedListener(Mask.insert("###############", edtCodigoVenda));
        FuncoesGlobal.verificarTecladoVirtualEditText(edtCodigoVenda);

        valorInicial = findViewById(R.id.valorInicial);
        valorFinal = findViewById(R.id.valorFinal);

        AutoCompleteTextView aucVendedor = findViewById(R.id.aucVendedor);
        ImageView ivClear = findViewById(R.id.clearAutocompleteVendedor);

        // Starts the asynchronous seller lookup. When it finishes, AutoCompleteVendedorAdapter is
        // wired to the field, and filtrar later reads vendedorSelecionado from that adapter.
        carregarVendedores(aucVendedor, ivClear);
        FuncoesGlobal.verificarTecladoVirtualAutoCompleteTextView(aucVendedor);

        Button btnVoltar = findViewById(R.id.btnVoltar);
        Button btnFiltrar = findViewById(R.id.btnFiltrar);

        // A one-column grid, so each sale card takes a full row.
        recyclerVendas.setLayoutManager(new GridLayoutManager(Constantes.getCtxAtual(), 1));

        // Reads every filter into the static fields before calling filtrar. filtrar reads those
        // fields inside its worker thread, so this order matters. An exception while reading the
        // form is logged, and the request is still sent with whatever values were set so far.
        btnFiltrar.setOnClickListener(view -> {
            try {
                filtroCodigoCliente = edtCodigoClienteFiltro.getText().toString();
                filtroNomeCliente = edtNomeCliente.getText().toString();
                filtroCpfCnpj = edtCPF.getText().toString();
                filtroNota = edtNota.getText().toString();

                // Text holding "CPF/CNPJ", blank text, or text of five or fewer characters after
                // trimming is treated as no filter. For example "12.34" (5 chars) is cleared,
                // while "123.456" (7 chars) is sent as typed.
                if (filtroCpfCnpj.contains("CPF/CNPJ") || filtroCpfCnpj.trim().equals("") || filtroCpfCnpj.trim().length() <= 5)
                    filtroCpfCnpj = "";

                // The spinner position maps directly to a code string: position 0 gives "0" and
                // position 4 (PIX) gives "4". All seven positions of the list are covered.
                if (spinnerFormaPagamento.getSelectedItemPosition() == 0)
                    filtroFormaPag = "0";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 1)
                    filtroFormaPag = "1";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 2)
                    filtroFormaPag = "2";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 3)
                    filtroFormaPag = "3";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 4)
                    filtroFormaPag = "4";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 5)
                    filtroFormaPag = "5";
                else if (spinnerFormaPagamento.getSelectedItemPosition() == 6)
                    filtroFormaPag = "6";
            } catch (Exception erro) {
                erro.printStackTrace();
            }

            // Builds year-month-day from the pickers. The month index is zero-based, so it is
            // shifted by one, and no zero padding is added: month index 2 and day 5 give "-3-5"
            // after the year.
            String dataInicial = dpInicial.getYear() + "-" + (dpInicial.getMonth() + 1) + "-" + dpInicial.getDayOfMonth(),
                    dataFinal = dpFinal.getYear() + "-" + (dpFinal.getMonth() + 1) + "-" + dpFinal.getDayOfMonth();

            // In portrait the text field replaces the picker value. Text of exactly ten characters
            // is split on '/' and rebuilt from DD/MM/YYYY as YYYY-MM-DD. Other lengths are sent as
            // typed, and an empty field sends an empty string.
            if (edtDataInicial != null) {
                dataInicial = edtDataInicial.getText().toString();

                if (!dataInicial.trim().equals("") && dataInicial.length() == 10) {
                    String[] dataFormatada = edtDataInicial.getText().toString().split("/");
                    dataInicial = (dataFormatada[2] + "-" + dataFormatada[1] + "-" + dataFormatada[0]);
                }
            }
            if (edtDataFinal != null) {
                dataFinal = edtDataFinal.getText().toString();

                if (!dataFinal.trim().equals("") && dataFinal.length() == 10) {
                    String[] dataFormatada = edtDataFinal.getText().toString().split("/");
                    dataFinal = (dataFormatada[2] + "-" + dataFormatada[1] + "-" + dataFormatada[0]);
                }
            }

            // A null field becomes an empty string, so filtrar always gets non-null range values.
            String valor_inicial = "";
            if (valorInicial != null) {
                valor_inicial = valorInicial.getText().toString();
            }

            String valor_final = "";
            if (valorFinal != null) {
                valor_final = valorFinal.getText().toString();
            }

            // Flag "1" is passed as flag_relatorio_caixa for every search started from this
            // button.
            filtrar(dataInicial, dataFinal, edtCodigoVenda.getText().toString(), recyclerVendas, "1", valor_inicial, valor_final);
        });

        // Resets the shared filters before leaving so the next visit starts empty. It then opens
        // MenuActivity with CLEAR_TOP and finishes the activity held as the current context, using
        // a slide-right transition.
        btnVoltar.setOnClickListener(view -> {
            try {
                filtroCodigoCliente = "";
                filtroNomeCliente = "";
                filtroCpfCnpj = "";
                filtroNota = "";
                filtroFormaPag = "";
            } catch (Exception erro) {
                erro.printStackTrace();
            }

            Intent intent = new Intent(Constantes.getCtxAtual(), MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Constantes.getCtxAtual().startActivity(intent);

            ((Activity) Constantes.getCtxAtual()).finish();
            ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
        });

        // Each date field opens a DatePickerDialog on its own calendar, so reopening it shows the
        // date picked last. Only portrait binds these fields, so landscape never creates these
        // dialogs.
        if (edtDataInicial != null) {
            edtDataInicial.setOnClickListener(v -> new DatePickerDialog(RelatorioActivity.this, dateInicial, calendarInicio.get(Calendar.YEAR), calendarInicio.get(Calendar.MONTH), calendarInicio.get(Calendar.DAY_OF_MONTH)).show());
        }

        if (edtDataFinal != null) {
            edtDataFinal.setOnClickListener(v -> new DatePickerDialog(RelatorioActivity.this, dateFinal, calendarFinal.get(Calendar.YEAR), calendarFinal.get(Calendar.MONTH), calendarFinal.get(Calendar.DAY_OF_MONTH)).show());
        }
    }

    /**
     * Restores the current context to this screen after returning from another activity. The
     * static request methods post their UI work to whatever activity that context holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // setCtxVoltar receives a new MenuActivity object rather than a running screen.
        Constantes.setCtxAtual(this);
        Constantes.setCtxVoltar(new MenuActivity());
    }

    /**
     * Flag 0 writes the start calendar into edtDataInicial; any other value writes the end
     * calendar into edtDataFinal. Both use dd/MM/yyyy, the ten-character form the filter handler
     * converts.
     */
    private void updateEditTextData(int flagInicialFinal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

        if (flagInicialFinal == 0) {
            edtDataInicial.setText(dateFormat.format(calendarInicio.getTime()));
        } else {
            edtDataFinal.setText(dateFormat.format(calendarFinal.getTime()));
        }
    }

    /**
     * Queries sales for the given range and filters and shows them as cards in recyclerVendas. The
     * static filter fields must already hold the form values. The wait dialog opens on the calling
     * thread; the network call, parsing and error dialogs run on a new thread, and only adapter
     * creation goes to the UI thread.
     */
    public static void filtrar(String dataInicial, String dataFinal, String codigoVenda, RecyclerView recyclerVendas, String flagRelatorioCaixa, String valorInicial, String valorFinal) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_filtrando_dados + "...", 0, 0);

        new Thread(() -> {
            // Without a connection, no request is built; the user gets the no-internet message
            // instead.
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                try {
                    final String str_vendedor;

                    // Sends the selected seller's code, or "0" when nothing is selected in the
                    // autocomplete.
                    if (AutoCompleteVendedorAdapter.vendedorSelecionado != null) {
                        str_vendedor = String.valueOf(AutoCompleteVendedorAdapter.vendedorSelecionado.getCodigo());
                    } else {
                        str_vendedor = "0";
                    }

                    // The connection value is read again here because gerarResumoVenda may have
                    // overwritten the shared static since onCreate.
                    mClienteConexao = Constantes.getClienteConexao();

                    if (mClienteConexao == null) mClienteConexao = "";

                    // Ordered name/value pairs for the POST. Besides the caller's arguments, the
                    // static filters are included, and so are device, printer, language, user and
                    // store values from Constantes.
                    List<Pair<String, String>> list = new ArrayList<>();
                    list.add(new Pair<>("metodo", "consultarVendas"));
                    list.add(new Pair<>("cliente_conexao", mClienteConexao));
                    list.add(new Pair<>("versao_app", "4.0.25"));
                    list.add(new Pair<>("imei_dispositivo", Constantes.imei));
                    list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    list.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    list.add(new Pair<>("data_inicial", dataInicial));
                    list.add(new Pair<>("data_final", dataFinal));
                    list.add(new Pair<>("codigo_venda", codigoVenda));
                    list.add(new Pair<>("codigo_vendedor", str_vendedor));
                    list.add(new Pair<>("flag_relatorio_caixa", flagRelatorioCaixa));
                    list.add(new Pair<>("flag_gerar_nota_fiscal", Integer.toString(Constantes.flag_gerar_nota_fiscal)));
                    list.add(new Pair<>("valor_inicial", valorInicial));
                    list.add(new Pair<>("valor_final", valorFinal));
                    list.add(new Pair<>("filtroNomeCliente", filtroNomeCliente));
                    list.add(new Pair<>("filtroCodigoCliente", filtroCodigoCliente));
                    list.add(new Pair<>("filtroCpfCnpj", filtroCpfCnpj));
                    list.add(new Pair<>("filtroNota", filtroNota));
                    list.add(new Pair<>("filtroFormaPag", filtroFormaPag));

                    // The two timeout arguments are 60000 here, against 20000 for the detail and
                    // seller lookups.
                    String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 60000, 60000);

                    // Each failure case ends the call early with its own notice: null (#001),
                    // blank or the literal "null" (#002), or an HTTP "Object not found" page. The
                    // "null" comparison here is case-sensitive.
                    if (resultado == null) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);
                        return;
                    } else if (resultado.trim().equals("") || resultado.trim().equals("null")) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #002", 0, 0);
                        return;
                    } else if (resultado.contains("<h1>Object not found!</h1>")) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        return;
                    }

                    // The response is a JSON array whose first element is itself a JSON text. That
                    // text is parsed again to get the object holding "valido".
                    JSONArray jsonArray = new JSONArray(resultado);
                    JSONObject jsonResultado = new JSONObject(jsonArray.getString(0));

                    int valido = jsonResultado.getInt("valido");

                    // Only valido 1 has a sale list, stored as a JSON text under json_venda that
                    // needs one more parse. Any other value shows the server's "mensagem" text.
                    if (valido == 1) {
                        JSONArray jsonArrayResultado = new JSONArray(jsonResultado.getString("json_venda"));

                        ArrayList<Venda> vendas = new ArrayList<>();

                        // Each sale is parsed inside its own try, so a sale missing a required key
                        // is logged and skipped while the rest still appear.
                        for (int i = 0; i < jsonArrayResultado.length(); i++) {
                            try {
                                JSONObject jsonResultadoVenda = new JSONObject(jsonArrayResultado.getString(i));

                                Venda venda = new Venda();

                                venda.setCodigoVenda(jsonResultadoVenda.getString("codigo_venda"));
                                venda.setData(jsonResultadoVenda.getString("data_hora"));
                                venda.setValor(jsonResultadoVenda.getDouble("valor"));
                                venda.setDescricaoStatus(jsonResultadoVenda.getString("status_exb"));
                                venda.setDescricaoTipoVenda(jsonResultadoVenda.getString("descricao_tipo_venda"));
                                venda.setNf(jsonResultadoVenda.getString("numero_nf"));
                                venda.setDescricaoStatusNf(jsonResultadoVenda.getString("status_nf_descricao"));
                                venda.setCorStatus(jsonResultadoVenda.getString("cor_label"));
                                venda.setCorStatusNF(jsonResultadoVenda.getString("cor_status_nf"));
                                venda.setStatus(jsonResultadoVenda.getInt("status"));
                                venda.setPermiteEditar(jsonResultadoVenda.getInt("permite_editar"));
                                venda.setBloqueiaGerarNF(jsonResultadoVenda.getInt("bloqueia_gerar_nf"));

                                String codigoClienteJaAdicionadoVenda = null;

                                // A client is attached only when codigo_cliente exists and is
                                // neither "" nor "0"; nome_cliente must then be present too, or
                                // the whole sale is skipped.
                                if (jsonResultadoVenda.has("codigo_cliente") && jsonResultadoVenda.getString("codigo_cliente") != null && !jsonResultadoVenda.getString("codigo_cliente").equals("") && !jsonResultadoVenda.getString("codigo_cliente").equals("0")) {
                                    codigoClienteJaAdicionadoVenda = jsonResultadoVenda.getString("codigo_cliente");

                                    Cliente clienteTemp = new Cliente();
                                    clienteTemp.codigo_cliente = jsonResultadoVenda.getString("codigo_cliente");
                                    clienteTemp.nome = jsonResultadoVenda.getString("nome_cliente");

                                    venda.setCliente(clienteTemp);
                                }

                                // An address is built only when a client was attached and
                                // codigo_endereco_cliente is present and neither "" nor "0". The
                                // address carries the client code read above.
                                if (codigoClienteJaAdicionadoVenda != null && !codigoClienteJaAdicionadoVenda.equals("") && !codigoClienteJaAdicionadoVenda.equals("0")) {
                                    if (jsonResultadoVenda.has("codigo_endereco_cliente") && jsonResultadoVenda.getString("codigo_endereco_cliente") != null && !jsonResultadoVenda.getString("codigo_endereco_cliente").equals("") && !jsonResultadoVenda.getString("codigo_endereco_cliente").equals("0")) {
                                        Endereco enderecoTemp = new Endereco();
                                        enderecoTemp.setCodigoEndereco(jsonResultadoVenda.getInt("codigo_endereco_cliente"));
                                        enderecoTemp.setCodigoCliente(codigoClienteJaAdicionadoVenda);
                                        enderecoTemp.setLogradouro(jsonResultadoVenda.getString("logradouro"));
                                        enderecoTemp.setNumero(jsonResultadoVenda.getString("numero_endereco"));
                                        enderecoTemp.setBairro(jsonResultadoVenda.getString("bairro"));

                                        venda.setEnderecoCliente(enderecoTemp);
                                    }
                                }

                                vendas.add(venda);
                            } catch (Exception erro) {
                                erro.printStackTrace();
                            }
                        }

                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            // The adapter is created on the UI thread with list mode 0, the shared
                            // connection value and a null last argument. The result replaces any
                            // list from an earlier search.
                            VendasCardAdapter adapter = new VendasCardAdapter(vendas, Constantes.getCtxAtual(), 0, mClienteConexao, null);
                            recyclerVendas.setAdapter(adapter);

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            // An empty result still installs an empty adapter, which clears the
                            // previous cards, and then shows the no-records notice.
                            if (jsonArrayResultado.length() == 0) {
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nenhum_registro, 0, 0);
                            }
                        });
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonResultado.getString("mensagem"), 0, 0);
                    }
                } catch (Exception erro) {
                    // Parse failures such as a non-JSON body or a missing "valido" end here with
                    // the #002 webservice message.
                    erro.printStackTrace();

                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002.", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        }).start();
    }

    /**
     * Loads one sale's details in one of two ways, chosen by flag_usar_views_nativa. Both open the
     * wait dialog first and do the request on a new thread. This method uses the connection passed
     * in, not the static field.
     */
    public static void consultarDetalhesVenda(int codigoVenda, String mClienteConexao) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_info_venda + "...", 0, 0);

        // With flag 1 the server returns JSON, and the raw text is handed to
        // DetalhesVendaActivity. Otherwise the server returns HTML, which is shown in a WebView
        // dialog.
        if (Constantes.flag_usar_views_nativa == 1) {
            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        List<Pair<String, String>> list = new ArrayList<>();

                        list.add(new Pair<>("metodo", "consultarDetalhesVendaNoHtml"));
                        list.add(new Pair<>("cliente_conexao", mClienteConexao));
                        list.add(new Pair<>("versao_app", "4.0.25"));
                        list.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                        list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        list.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
                        list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));

                        // The JSON variant requests consultarDetalhesVendaNoHtml with 20000 for
                        // both timeouts. Its empty-response check lowercases the text, so "NULL"
                        // also counts as empty.
                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);

                        if (resultado == null) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #023", 0, 0);
                            return;
                        } else if (resultado.trim().equals("") || resultado.trim().toLowerCase().equals("null")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #024", 0, 0);
                            return;
                        } else if (resultado.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            return;
                        }

                        try {
                            // Unlike the other responses, this one is a plain JSON object, not an
                            // array holding a JSON text.
                            JSONObject jsonObject = new JSONObject(resultado);
                            int status = jsonObject.getInt("valido");

                            if (status == 1) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                // The full response string travels as the json_data extra, so
                                // DetalhesVendaActivity parses the same object again.
                                // startActivity is called from the worker thread through the
                                // current context.
                                Intent intent = new Intent(Constantes.getCtxAtual(), DetalhesVendaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("json_data", resultado);
                                intent.putExtras(bundle);

                                Constantes.getCtxAtual().startActivity(intent);
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                            }

                            System.gc();
                        } catch (Exception erro) {
                            erro.printStackTrace();

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "#2315 Falha ao buscar detalhes da venda", 0, 0);
                        }

                        System.gc();
                    } catch (Exception erro) {
                        erro.printStackTrace();

                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #2315.", 0, 0);
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } else {
            // The HTML variant adds the esconderFormasPagamentoDialogConsultaPedido setting to its
            // request.
            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        List<Pair<String, String>> list = new ArrayList<>();

                        list.add(new Pair<>("metodo", "consultarDetalhesVenda"));
                        list.add(new Pair<>("cliente_conexao", mClienteConexao));
                        list.add(new Pair<>("versao_app", "4.0.25"));
                        list.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                        list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        list.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
                        list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        list.add(new Pair<>("esconderFormasPagamentoDialogConsultaPedido", Integer.toString(Constantes.esconderFormasPagamentoDialogConsultaPedido)));

                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);

                        // Only null is rejected here, so a blank or error page would still be
                        // shown as HTML in the dialog.
                        if (resultado == null) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #003", 0, 0);
                            return;
                        }

                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            try {
                                // Built on the UI thread. The WebView is the only child of a
                                // centred vertical layout, and OK only closes the dialog.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                builder.setTitle(TextosIdiomas.str_detalhe_venda);

                                final LinearLayout lay = new LinearLayout(Constantes.getCtxAtual());
                                lay.setOrientation(LinearLayout.VERTICAL);
                                lay.setGravity(Gravity.CENTER);

                                WebView wv = new WebView(Constantes.getCtxAtual());
                                // A null base URL and null history URL load the response as
                                // standalone HTML in UTF-8.
                                wv.loadDataWithBaseURL(null, resultado, "text/html", "utf-8", null);

                                lay.addView(wv);
                                builder.setView(lay);
                                builder.setPositiveButton(TextosIdiomas.str_ok, (dialog, arg1) -> {
                                    System.gc();
                                });

                                builder.show();
                            } catch (Exception erro) {
                                erro.printStackTrace();
                            }

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        });

                        System.gc();
                    } catch (Exception erro) {
                        erro.printStackTrace();

                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #003.", 0, 0);
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        }
    }

    /**
     * Asks the server for a sale's print summary, then, depending on the response, asks for the
     * number of people, cancels a table, prints to kitchen or delivery printers, offers email, or
     * prints. When flagPermitePreVisualizacaoGerarResumoVenda is false, every wait and error
     * dialog in this method is skipped, so failures are only logged.
     */
    public static void gerarResumoVenda(int codVendaSelecionado, String mClienteConexao, int flagRequestMesa, boolean flagPermitePreVisualizacaoGerarResumoVenda, int flagDesbloqueiaNF, int flagForcarImpressao, int flag_cancelar_mesa) {
        // A null connection ends the call before any dialog or thread is started.
        if (mClienteConexao == null) return;

        // Cancel mode (flag_cancelar_mesa 1) shows a cancelling text; other calls show the
        // printing text. Both only appear when previews are allowed.
        if (flagPermitePreVisualizacaoGerarResumoVenda) {
            if (flag_cancelar_mesa == 1)
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Cancelando mesa...", 0, 0);
            else
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);
        }

        new Thread(() -> {
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                try {
                    List<Pair<String, String>> list = new ArrayList<>();

                    list.add(new Pair<>("metodo", "gerarResumoVenda"));
                    list.add(new Pair<>("cliente_conexao", mClienteConexao));
                    list.add(new Pair<>("versao_app", "4.0.25"));
                    list.add(new Pair<>("imei_dispositivo", Constantes.imei));
                    list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    list.add(new Pair<>("codigo_venda", Integer.toString(codVendaSelecionado)));
                    list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    list.add(new Pair<>("tipo_ambiente", "A"));
                    list.add(new Pair<>("flag_gerar_nota_fiscal", Integer.toString(Constantes.flag_gerar_nota_fiscal)));
                    list.add(new Pair<>("flag_request_mesa", Integer.toString(flagRequestMesa)));
                    list.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    list.add(new Pair<>("flag_desbloqueia_nf", Integer.toString(flagDesbloqueiaNF)));
                    list.add(new Pair<>("flag_forcar_impressao", Integer.toString(flagForcarImpressao)));
                    list.add(new Pair<>("flag_obrigatorio_informar_pessoas_mesa", Integer.toString(Constantes.flag_obrigatorio_informar_pessoas_mesa)));
                    list.add(new Pair<>("flag_cancelar_mesa", Integer.toString(flag_cancelar_mesa)));

                    // All caller flags go out as "0"/"1" style text, plus the
                    // mandatory-people-count setting from Constantes.
                    String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 60000, 60000);

                    // The same three rejection checks as filtrar (codes #004 and #005, then the
                    // not-found page). Each one returns silently unless previews are allowed.
                    if (resultado == null) {
                        if (flagPermitePreVisualizacaoGerarResumoVenda) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004", 0, 0);
                        }

                        return;
                    } else if (resultado.trim().toLowerCase().equals("") || resultado.trim().toLowerCase().equals("null")) {
                        if (flagPermitePreVisualizacaoGerarResumoVenda) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005", 0, 0);
                        }

                        return;
                    } else if (resultado.contains("<h1>Object not found!</h1>")) {
                        if (flagPermitePreVisualizacaoGerarResumoVenda) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        }

                        return;
                    }

                    // Same nested encoding as the sales query: the first array element is a JSON
                    // text holding the result object.
                    JSONArray jsonArray = new JSONArray(resultado);
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                    int valido = jsonObject.getInt("valido");

                    // valido 2 asks for the number of people at the table. It casts the current
                    // context to CaixaActivity, so this case needs that screen to be current;
                    // otherwise the cast throws and the outer catch reports #001.
                    if (valido == 2) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        ((CaixaActivity) (Constantes.getCtxAtual())).consultarQtdPessoas(codVendaSelecionado, false);

                        FuncoesGlobal.showToast(jsonObject.getString("mensagem"));
                    } else if (valido == 1) {
                        // In cancel mode a successful reply only shows the server message and
                        // closes and clears the stored cancel dialog; nothing is printed.
                        if (flag_cancelar_mesa == 1) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);

                            if (Constantes.dialogCancelarMesa != null) {
                                Constantes.dialogCancelarMesa.dismiss();
                            }

                            Constantes.dialogCancelarMesa = null;

                            return;
                        }

                        // textoImprimir is required, and a missing key throws to the outer catch.
                        // The QR text and the logo flag are optional: the QR text defaults to
                        // empty, and the logo is turned off only when logoImprimir is exactly 0.
                        String textoImprimir = jsonObject.getString("textoImprimir"), QrCodeImprimir = "";
                        boolean gerarLogo = true;

                        if (jsonObject.has("QrCodeImprimir")) {
                            QrCodeImprimir = jsonObject.getString("QrCodeImprimir");

                            if (QrCodeImprimir == null) QrCodeImprimir = "";
                        }

                        if (jsonObject.has("logoImprimir")) {
                            if (jsonObject.getInt("logoImprimir") == 0)
                                gerarLogo = false;
                        }

                        // The kitchen text is optional and wrapped in its own try, so a bad value
                        // leaves it empty and the normal print path runs instead of the kitchen
                        // path.
                        String textoImprimirPedidoTotalCozinha = "";
                        try {
                            if (jsonObject.has("textoImprimirPedidoTotalCozinha")) {
                                textoImprimirPedidoTotalCozinha = jsonObject.getString("textoImprimirPedidoTotalCozinha");

                                if (textoImprimirPedidoTotalCozinha == null) textoImprimirPedidoTotalCozinha = "";
                            }
                        } catch (Exception erro) {
                            erro.printStackTrace();
                        }

                        // Each size is kept only when it is present and positive; otherwise it
                        // stays 0. For example a value of 1.5 becomes 1.5f, and -2 leaves 0.
                        float tamanhoTextoDelivery = 0, tamanhoTextoDelivery2 = 0;

                        try {
                            if (jsonObject.has("tamanho_texto_destaque_delivery"))
                                if (jsonObject.getDouble("tamanho_texto_destaque_delivery") > 0)
                                    tamanhoTextoDelivery = (float) jsonObject.getDouble("tamanho_texto_destaque_delivery");
                        } catch (Exception erro) {
                            erro.printStackTrace();
                        }

                        try {
                            if (jsonObject.has("tamanho_texto_destaque_delivery2"))
                                if (jsonObject.getDouble("tamanho_texto_destaque_delivery2") > 0)
                                    tamanhoTextoDelivery2 = (float) jsonObject.getDouble("tamanho_texto_destaque_delivery2");
                        } catch (Exception erro) {
                            erro.printStackTrace();
                        }

                        boolean flagFaturar = false;
                        String textoDelivery = "";

                        int flagMenorTextoImprimirPedidoTotalCozinha = 0;

                        // Any positive flagMenorTextoImprimirPedidoTotalCozinha turns on the
                        // small-text layout and zeroes the second size, so the later non-marker
                        // print passes 0 for it.
                        try {
                            if (jsonObject.has("flagMenorTextoImprimirPedidoTotalCozinha"))
                                if (jsonObject.getDouble("flagMenorTextoImprimirPedidoTotalCozinha") > 0) {
                                    flagMenorTextoImprimirPedidoTotalCozinha = 1;
                                    tamanhoTextoDelivery2 = 0;
                                }
                        } catch (Exception erro) {
                            erro.printStackTrace();
                        }

                        try {
                            // The kitchen path runs only when there is kitchen text and a printer
                            // list, and at least one of three holds: a delivery equipment code
                            // above 0, an NF delivery equipment code above 0, or the release-all
                            // flag set to 1.
                            if (!textoImprimirPedidoTotalCozinha.isEmpty() && (Constantes.codigo_equipamento_delivery > 0 || Constantes.codigo_equipamento_nf_delivery > 0 || Constantes.flag_libera_todos_pedidos_impressao_cozinha == 1) && Constantes.impressorasDisponivies != null) {
                                // The delivery highlight needs destaque_delivery equal to 1 and a
                                // non-empty texto_destaque_delivery. If the text is missing, the
                                // flag is turned back off and no highlight text is sent.
                                if (jsonObject.has("destaque_delivery")) {
                                    try {
                                        flagFaturar = jsonObject.getInt("destaque_delivery") == 1;
                                    } catch (Exception erro) {
                                        erro.printStackTrace();
                                    }
                                }

                                if (flagFaturar) {
                                    try {
                                        if (jsonObject.has("texto_destaque_delivery") && jsonObject.getString("texto_destaque_delivery") != null && !jsonObject.getString("texto_destaque_delivery").equals("")) {
                                            textoDelivery = jsonObject.getString("texto_destaque_delivery");

                                            if (jsonObject.has("tamanho_texto_destaque_delivery")) {
                                                if (jsonObject.getDouble("tamanho_texto_destaque_delivery") > 0) {
                                                    tamanhoTextoDelivery = (float) jsonObject.getDouble("tamanho_texto_destaque_delivery");
                                                }
                                            }
                                        } else {
                                            flagFaturar = false;
                                        }
                                    } catch (Exception erro) {
                                        erro.printStackTrace();
                                    }
                                }

                                // These copies are effectively final so the UI-thread lambda and
                                // the print calls can capture them; several of the originals were
                                // reassigned above.
                                String finalTextoImprimirPedidoTotalCozinha = textoImprimirPedidoTotalCozinha;

                                boolean finalFlagFaturar = flagFaturar;
                                String finalQrCodeImprimir = QrCodeImprimir;

                                final String finalTextoDelivery = textoDelivery;
                                final float finalTamanhoTextoDelivery = tamanhoTextoDelivery, finalTamanhoTextoDelivery2 = tamanhoTextoDelivery2;
                                final int finalFlagMenorTextoImprimirPedidoTotalCozinha = flagMenorTextoImprimirPedidoTotalCozinha;

                                // Prints to each listed printer whose equipment code equals either
                                // the delivery or the NF delivery code. A printer matching both is
                                // still printed to only once per pass.
                                for (ImpressoraRede impressoraRede : Constantes.impressorasDisponivies) {
                                    if (Constantes.codigo_equipamento_delivery == impressoraRede.getcodigoEquipamento() || Constantes.codigo_equipamento_nf_delivery == impressoraRede.getcodigoEquipamento()) {
                                        String mac = impressoraRede.getMac();
                                        // One-element array so the flag could be read from inside
                                        // a lambda; it records whether the mac text holds the
                                        // marker "RAJ".
                                        boolean[] flagRaj = {mac.contains("RAJ")};

                                        // The address sent is the mac text with every "RAJ"
                                        // removed.
                                        String ip = mac;
                                        ip = ip.replace("RAJ", "");

                                        JSONObject objetoImpressao = new JSONObject();
                                        objetoImpressao.put("ip", ip);
                                        objetoImpressao.put("txt_imprimir", finalTextoImprimirPedidoTotalCozinha);
                                        objetoImpressao.put("textoDelivery", finalTextoDelivery);
                                        objetoImpressao.put("qr_code_nota", finalQrCodeImprimir);

                                        // The small-text layout fixes height and width 1 with no
                                        // bold for the body, and 2/2 with bold for the delivery
                                        // block. Otherwise all six values come from the thermal
                                        // printer settings in Constantes.
                                        if (finalFlagMenorTextoImprimirPedidoTotalCozinha == 1) {
                                            objetoImpressao.put("impressora_termica_txt_altura", "1");
                                            objetoImpressao.put("impressora_termica_txt_largura", "1");
                                            objetoImpressao.put("impressora_termica_txt_bold", "0");

                                            objetoImpressao.put("impressora_termica_txt_altura_delivery", "2");
                                            objetoImpressao.put("impressora_termica_txt_largura_delivery", "2");
                                            objetoImpressao.put("impressora_termica_txt_bold_delivery", "1");
                                        } else {
                                            objetoImpressao.put("impressora_termica_txt_altura", Constantes.impressora_termica_txt_altura);
                                            objetoImpressao.put("impressora_termica_txt_largura", Constantes.impressora_termica_txt_largura);
                                            objetoImpressao.put("impressora_termica_txt_bold", Constantes.impressora_termica_txt_bold);

                                            objetoImpressao.put("impressora_termica_txt_altura_delivery", Constantes.impressora_termica_txt_altura_delivery);
                                            objetoImpressao.put("impressora_termica_txt_largura_delivery", Constantes.impressora_termica_txt_largura_delivery);
                                            objetoImpressao.put("impressora_termica_txt_bold_delivery", Constantes.impressora_termica_txt_bold_delivery);
                                        }

                                        // Marker printers get the JSON payload through the
                                        // printText method on Constantes.channel, posted to the UI
                                        // thread. The worker thread then sleeps before moving to
                                        // the next printer.
                                        if (flagRaj[0]) {
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                Constantes.channel.invokeMethod("printText", objetoImpressao.toString());
                                            });

                                            try {
                                                // This sleep runs on the worker thread after each send is posted,
                                                // so posted sends to several RAJ printers are spaced
                                                // by at least delay_milisegundos_impressao_delivery.
                                                Thread.sleep(Constantes.delay_milisegundos_impressao_delivery);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Non-marker printers print directly from this worker
                                            // thread. The second highlight size is passed only
                                            // when positive and is 0 otherwise.
                                            if (finalTamanhoTextoDelivery2 > 0) {
                                                FuncoesGlobal.impressaoNotaCozinhaDelivery(ip, finalTextoImprimirPedidoTotalCozinha, finalFlagFaturar, finalTextoDelivery, finalTamanhoTextoDelivery, true, "", finalTamanhoTextoDelivery2, finalQrCodeImprimir);
                                            } else {
                                                FuncoesGlobal.impressaoNotaCozinhaDelivery(ip, finalTextoImprimirPedidoTotalCozinha, finalFlagFaturar, finalTextoDelivery, finalTamanhoTextoDelivery, true, "", 0, finalQrCodeImprimir);
                                            }
                                        }
                                    }
                                }

                                // Impressão do delivery na cozinha concluída: não segue para a impressão do resumo
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                return;
                            }
                        } catch (Exception erro) {
                            // An exception anywhere in the kitchen block, even after some printers
                            // were sent to, falls through to the normal summary print below
                            // instead of returning.
                            erro.printStackTrace();
                        }

                        // Effectively final copies for the dialog and its lambdas; QrCodeImprimir
                        // and gerarLogo were reassigned above, so they cannot be captured
                        // directly.
                        String finalTextoImprimir = textoImprimir;
                        boolean finalGerarLogo = gerarLogo;
                        String finalQrCodeImprimir = QrCodeImprimir;

                        // The print/email choice dialog appears only when email is enabled and the
                        // caller did not force printing. Otherwise printing starts straight away.
                        if (Constantes.permiteEnvioEmailImpressao == 1 && flagForcarImpressao == 0) {
                            if (flagPermitePreVisualizacaoGerarResumoVenda) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            }

                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Inflated and shown on the UI thread through the current
                                    // context activity. All three buttons are LinearLayouts taken
                                    // from the inflated view.
                                    View dialogView = ((Activity) Constantes.getCtxAtual()).getLayoutInflater().inflate(R.layout.dialog_envio_email_impressao, null);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                    builder.setView(dialogView);
                                    // Not cancelable, so the dialog only closes through the print,
                                    // skip or email buttons.
                                    builder.setCancelable(false);

                                    AlertDialog dialog = builder.create();

                                    EditText edtEmail = dialogView.findViewById(R.id.edtEmail);

                                    LinearLayout btnImprimir = dialogView.findViewById(R.id.btnImprimir);
                                    LinearLayout btnNaoImprimir = dialogView.findViewById(R.id.btnNaoImprimir);
                                    LinearLayout btnEnviarEmail = dialogView.findViewById(R.id.btnEnviarEmail);

                                    // Print closes the dialog, optionally shows the printing wait,
                                    // and prints in virtual or direct mode. It runs on the UI
                                    // thread, unlike the no-dialog branch below, which prints from
                                    // the worker thread.
                                    btnImprimir.setOnClickListener(v -> {
                                        System.gc();

                                        dialog.dismiss();

                                        if (flagPermitePreVisualizacaoGerarResumoVenda)
                                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);

                                        // Virtual mode stores this call's connection in the static
                                        // field first, because confirmDialogImpressaoVirtualVenda
                                        // reads only the static value.
                                        if (Constantes.flagImpressaoVirtual == 1) {
                                            RelatorioActivity.mClienteConexao = mClienteConexao;
                                            confirmDialogImpressaoVirtualVenda(codVendaSelecionado);
                                        } else
                                            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", finalTextoImprimir, -1, finalGerarLogo, finalQrCodeImprimir, jsonObject);

                                        if (flagPermitePreVisualizacaoGerarResumoVenda)
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    });

                                    btnNaoImprimir.setOnClickListener(v -> {
                                        System.gc();

                                        dialog.dismiss();
                                    });

                                    // Email requires a non-empty address; otherwise a toast asks
                                    // for it and the dialog stays open. The address is not
                                    // otherwise checked here.
                                    btnEnviarEmail.setOnClickListener(v -> {
                                        System.gc();

                                        String email = edtEmail.getText().toString();

                                        if (email.equals("")) {
                                            FuncoesGlobal.showToast("Informe o Email para prosseguir.");
                                        } else {
                                            dialog.dismiss();

                                            if (flagPermitePreVisualizacaoGerarResumoVenda)
                                                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando Email...", 0, 0);

                                            // The request runs on its own thread because this
                                            // listener runs on the UI thread. Its local gerarLogo
                                            // and jsonObject are separate from the outer variables
                                            // of the same names.
                                            new Thread(() -> {
                                                String gerarLogo = "0";

                                                if (finalGerarLogo) gerarLogo = "1";

                                                List<Pair<String, String>> list = new ArrayList<>();

                                                list.add(new Pair<>("metodo", "impressaoEmail"));
                                                list.add(new Pair<>("cliente_conexao", mClienteConexao));
                                                list.add(new Pair<>("versao_app", "4.0.25"));
                                                list.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                                list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                                                list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                                list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                list.add(new Pair<>("tipo_ambiente", "A"));
                                                list.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                                // The subject is the reprint text followed by the
                                                // store name from Constantes.
                                                list.add(new Pair<>("assunto", "Reimpressão Venda - " + Constantes.getNomeLoja()));
                                                list.add(new Pair<>("email", email));
                                                list.add(new Pair<>("texto_impressao", finalTextoImprimir));
                                                list.add(new Pair<>("qr_code", finalQrCodeImprimir));
                                                list.add(new Pair<>("gerar_logo", gerarLogo));

                                                // The reply is checked like the summary request,
                                                // with #004 and #005 codes and the not-found page.
                                                // On success the server's mensagem is shown as a
                                                // toast, whatever valido says.
                                                String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 60000, 60000);

                                                if (resultado == null) {
                                                    if (flagPermitePreVisualizacaoGerarResumoVenda) {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004", 0, 0);
                                                    }

                                                    return;
                                                } else if (resultado.trim().toLowerCase().equals("") || resultado.trim().toLowerCase().equals("null")) {
                                                    if (flagPermitePreVisualizacaoGerarResumoVenda) {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005", 0, 0);
                                                    }

                                                    return;
                                                } else if (resultado.contains("<h1>Object not found!</h1>")) {
                                                    if (flagPermitePreVisualizacaoGerarResumoVenda) {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                                    }

                                                    return;
                                                }

                                                try {
                                                    if (flagPermitePreVisualizacaoGerarResumoVenda)
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                    JSONArray jsonArray = new JSONArray(resultado);
                                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                                    FuncoesGlobal.showToast(jsonObject.getString("mensagem"));
                                                } catch (Exception erro) {
                                                    erro.printStackTrace();

                                                    if (flagPermitePreVisualizacaoGerarResumoVenda) {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #001.", 0, 0);
                                                    }
                                                }
                                            }).start();
                                        }
                                    });

                                    dialog.show();
                                }
                            });
                        } else {
                            // With no email option, virtual mode asks for confirmation before
                            // sending to the PDV printer; otherwise the text, QR code, logo flag
                            // and whole response object go to the direct print call with -1 as its
                            // fourth argument.
                            if (Constantes.flagImpressaoVirtual == 1) {
                                RelatorioActivity.mClienteConexao = mClienteConexao;
                                confirmDialogImpressaoVirtualVenda(codVendaSelecionado);
                            } else
                                FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", finalTextoImprimir, -1, finalGerarLogo, finalQrCodeImprimir, jsonObject);
                        }

                        // This runs right after the dialog or print call is started, not after it
                        // finishes.
                        if (flagPermitePreVisualizacaoGerarResumoVenda)
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    } else {
                        // Any valido other than 1 or 2 shows the server's mensagem, but only when
                        // previews are allowed.
                        if (flagPermitePreVisualizacaoGerarResumoVenda) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                        }
                    }

                    System.gc();
                } catch (Exception erro) {
                    // Catches parse failures and missing required keys such as textoImprimir; the
                    // notice carries code #001.
                    erro.printStackTrace();

                    if (flagPermitePreVisualizacaoGerarResumoVenda) {
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #001.", 0, 0);
                    }
                }
            } else {
                // With no connection the request is never made; the notice appears only when
                // previews are allowed.
                if (flagPermitePreVisualizacaoGerarResumoVenda) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }

                System.gc();
            }
        }).start();
    }

    /**
     * Asks before pushing the sale to the PDV printer. The request uses the class's static
     * mClienteConexao, which gerarResumoVenda sets to its own connection before calling here.
     */
    private static void confirmDialogImpressaoVirtualVenda(int codVendaSelecionado) {
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            // The dialog is built on the UI thread, so this method can be called from the worker
            // thread of gerarResumoVenda.
            try {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(Constantes.getCtxAtual());
                dialog.setMessage("Deseja enviar o comprovante da venda, para a impressora do PDV?");

                // Yes sends the print request on a new thread. The response is not shown to the
                // user, and failures are only logged.
                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialogInterface, arg1) -> {
                    try {
                        new Thread(() -> {
                            try {
                                List<Pair<String, String>> list = new ArrayList<>();

                                // The request includes codigo_caixa_venda from Constantes, which
                                // the other requests in this class do not send.
                                list.add(new Pair<>("metodo", "sendFCMImpressaoVendas"));
                                list.add(new Pair<>("cliente_conexao", mClienteConexao));
                                list.add(new Pair<>("versao_app", "4.0.25"));
                                list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                                list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                list.add(new Pair<>("codigo_venda", Integer.toString(codVendaSelecionado)));
                                list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                list.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                list.add(new Pair<>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                                list.add(new Pair<>("imei_dispositivo", Constantes.imei));

                                String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 30000, 30000);

                                if (resultado != null) {
                                    System.gc();
                                }
                            } catch (Exception erro) {
                                erro.printStackTrace();
                            }
                        }).start();
                    } catch (Exception erro) {
                        erro.printStackTrace();
                    }

                    System.gc();
                });

                // No only closes the dialog. The dialog is not cancelable, so one of the two
                // buttons must be pressed.
                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, arg1) -> {
                    System.gc();
                });

                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception erro) {
                erro.printStackTrace();
            }
        });
        System.gc();
    }

    /**
     * Loads the seller list for the autocomplete on a new thread and then wires the adapter on the
     * UI thread. It sends the static connection value, so onCreate must set that value first.
     */
    private void carregarVendedores(AutoCompleteTextView autoCompleteTextView, ImageView ivClear) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_dados + "...", 0, 0);

        new Thread(() -> {
            // Checks the connection through this activity instance, while the static methods use
            // the current context.
            if (FuncoesGlobal.verificaConexao(RelatorioActivity.this)) {
                List<Pair<String, String>> list = new ArrayList<>();

                list.add(new Pair<>("metodo", "consultarVendedorPDV"));
                list.add(new Pair<>("cliente_conexao", mClienteConexao));
                list.add(new Pair<>("versao_app", "4.0.25"));
                list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                list.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                list.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                list.add(new Pair<>("imei_dispositivo", Constantes.imei));

                // Blank text is rejected here, but unlike filtrar the literal "null" is not
                // treated as empty.
                String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);

                if (resultado == null) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #006", 0, 0);
                    return;
                } else if (resultado.trim().equals("")) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #007", 0, 0);
                    return;
                } else if (resultado.contains("<h1>Object not found!</h1>")) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(resultado);
                    JSONObject jsonResposta = new JSONObject(jsonArray.getString(0));

                    int valido = jsonResposta.getInt("valido");

                    // The wait handler is called as soon as valido is read, before either branch
                    // runs.
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    if (valido == 1) {
                        ArrayList<Vendedor> data = new ArrayList<>();
                        JSONArray jsonArrayResultado = new JSONArray(jsonResposta.getString("vendedores"));

                        // Any seller missing codigo_usuario, nome or cpf_cnpj throws out of the
                        // loop, so the whole list is dropped and "Falha ao carregar vendedores!"
                        // is shown.
                        for (int i = 0; i < jsonArrayResultado.length(); i++) {
                            JSONObject jsonResult = new JSONObject(jsonArrayResultado.getString(i));

                            Vendedor vendedor = new Vendedor();
                            vendedor.setCodigo(jsonResult.getInt("codigo_usuario"));
                            vendedor.setNome(jsonResult.getString("nome"));
                            vendedor.setCpf(jsonResult.getString("cpf_cnpj"));

                            data.add(vendedor);
                        }

                        // The adapter setup touches views, so it is posted to the UI thread. It
                        // receives the clear icon along with the field and the seller list.
                        runOnUiThread(() -> {
                            try {
                                AutoCompleteVendedorAdapter.setupAutoCompleteVendedor(autoCompleteTextView, data, RelatorioActivity.this, ivClear);
                            } catch (Exception erro) {
                                erro.printStackTrace();
                            }
                        });

                        System.gc();
                    } else {
                        // The server's mensagem is shown, and the autocomplete stays without an
                        // adapter.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonResposta.getString("mensagem"), 0, 0);
                    }
                } catch (Exception erro) {
                    erro.printStackTrace();

                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao carregar vendedores!", 0, 0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        }).start();

        System.gc();
    }
}
