/*
 * Shows a customer's addresses as cards in a RecyclerView and lets the user pick one, edit it or
 * remove it. Each card has a checkbox that behaves as a single-choice selector. The selection
 * lives in two places: the static checkedEndereco holds the chosen address, and the instance field
 * lastChecked holds the checkbox widget currently showing a tick. Both onBindViewHolder and
 * setCheckedRadioEndereco update them. Editing opens a dialog that can fill its fields from a
 * postal-code (CEP) lookup run on a background thread, checks required fields, and passes the
 * values to CaixaActivity.editarEnderecoCliente. Removal asks for confirmation and then calls
 * CaixaActivity.removerEnderecoCliente.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextCep;
import raj.model.Cliente;
import raj.model.Endereco;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * The adapter keeps the caller's list by reference rather than copying it. getItemCount and each
 * bind therefore read whatever that list holds at the moment they run.
 */
public class RadioEnderecoAdapter extends RecyclerView.Adapter<RadioEnderecoAdapter.ViewHolder> {

    /**
     * Used to build dialogs. It is also cast to Activity and CaixaActivity by the edit and remove
     * actions, so those actions only work when the adapter is created with that activity.
     */
    private final Context mCtx;
    /**
     * Passed unchanged to the edit and remove callbacks in CaixaActivity.
     */
    private final Cliente cliente;
    private final List<Endereco> enderecosList;
    /**
     * Holds the checkbox widget currently shown as ticked, so a new selection can untick it
     * directly. Holders are recycled, so the same widget may later display a different address.
     */
    private CheckBox lastChecked = null;
    /**
     * Sent as the cliente_conexao parameter of the CEP lookup request.
     */
    private final String mClienteConexao;

    /**
     * Static, so the selection is shared by every instance of this adapter and outlives any one of
     * them. Rows match it by getCodigoEndereco, not by object identity, so a reloaded list with
     * new Endereco objects still shows the right row ticked.
     */
    public static Endereco checkedEndereco = null;

    public RadioEnderecoAdapter(Context mCtx, Cliente _cliente, List<Endereco> _enderecosList, String ClienteConexao) {
        this.mCtx = mCtx;
        cliente = _cliente;
        enderecosList = _enderecosList;
        mClienteConexao = ClienteConexao;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing the
        // parent still gives the inflated card its layout parameters.
        View view = inflater.inflate(R.layout.card_radio_endereco, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Endereco endereco = enderecosList.get(position);

        if(endereco != null) {
            //Populando os dados na View
            holder.lblLogradouro.setText(endereco.getLogradouro());
            // Number and district share one label, e.g. number "120" and district "Centro" show as
            // "120, Centro".
            holder.lblNumero.setText(endereco.getNumero() + ", " + endereco.getBairro());
            holder.lblCidade.setText(endereco.getCidade() + " - " + endereco.getEstado());

            // The complement line is hidden when the value is null, empty or only spaces.
            // Otherwise it is shown with a prefix.
            if (endereco.getComplemento() != null && !endereco.getComplemento().trim().equals("")) {
                holder.lblComplemento.setText("Complemento: " + endereco.getComplemento());
                holder.lblComplemento.setVisibility(View.VISIBLE);
            } else {
                holder.lblComplemento.setVisibility(View.GONE);
            }

            // Unlike the complement, the CEP is not trimmed, so only null or an exactly empty
            // string hides it.
            if (endereco.getCEP() != null && !endereco.getCEP().equals("")) {
                holder.lblCEP.setText(endereco.getCEP());
                holder.lblCEP.setVisibility(View.VISIBLE);
            } else {
                holder.lblCEP.setVisibility(View.GONE);
            }

            // The tick is recomputed from checkedEndereco on every bind instead of being kept in
            // the holder. Otherwise a recycled checkbox would carry the previous row's state.
            // Example: with address code 7 selected, only the row whose address has code 7 binds
            // as checked and becomes lastChecked.
            if (checkedEndereco != null && checkedEndereco.getCodigoEndereco() == endereco.getCodigoEndereco()) {
                holder.checkBox.setChecked(true);
                lastChecked = holder.checkBox;
            } else {
                holder.checkBox.setChecked(false);
                // If this widget was the remembered ticked box but now shows another address, the
                // reference is dropped. A later selection then cannot untick a row that is no
                // longer the selected one.
                if (lastChecked == holder.checkBox) {
                    lastChecked = null;
                }
            }

            // By the time this click listener runs, the checkbox has already toggled itself.
            // Action type 0 makes setCheckedRadioEndereco read that new state, so tapping a ticked
            // box clears the selection.
            holder.checkBox.setOnClickListener(v -> {
                try {
                    setCheckedRadioEndereco(holder.checkBox, endereco, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });

            // Action type 1 is a tap on the text area. It forces the box ticked before the update,
            // so it can select but never deselect.
            holder.areaTextos.setOnClickListener(v -> {
                try {
                    setCheckedRadioEndereco(holder.checkBox, endereco,1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });

            // The row's labels are passed along so that a successful edit can refresh this card's
            // text without rebinding the whole list.
            holder.btnEditar.setOnClickListener(v -> {
                try {
                    modalEditarEndereco(endereco, cliente,
                            holder.lblLogradouro,
                            holder.lblCEP,
                            holder.lblNumero,
                            holder.lblCidade,
                            holder.lblComplemento);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });

            //removerEnderecoCliente
            holder.btnRemover.setOnClickListener(v -> {
                try {

                    // Removal is not cancelable by tapping outside. Only the positive button calls
                    // CaixaActivity, passing the card view together with the address and customer.
                    new AlertDialog.Builder(mCtx).setCancelable(false).setMessage("Deseja remover o endereço?")
                            .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                                try {
                                    ((CaixaActivity) (mCtx)).removerEnderecoCliente(endereco,
                                            cliente,holder.card_endereco);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                System.gc();
                            }).setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                        System.gc();
                    }).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        }

        System.gc();
    }

    @Override
    public int getItemCount() {
        // Null entries still count as items. onBindViewHolder only skips filling them.
        return enderecosList.size();
    }

    /**
     * Enforces one selection across all rows. Example: row A is ticked and the user taps row B's
     * text. B's box is forced on, A's box is unticked, lastChecked becomes B's box and
     * checkedEndereco becomes B's address. If the user then taps B's box, it toggles off before
     * this runs, and the else branch clears both fields. Calling setChecked on the old box does
     * not fire its click listener, so this does not recurse.
     */
    private void setCheckedRadioEndereco(CheckBox checkBoxTemporario, Endereco enderecoTemporario, int tipoAcao) {

        if (checkBoxTemporario != null && enderecoTemporario != null) {
            try {
                //Validação para saber se o usuário clicou no endereço ou no checkBox
                if (tipoAcao == 1 && !checkBoxTemporario.isChecked()) {//Clicou em algum lugar do endereço
                    checkBoxTemporario.setChecked(true);
                }
                //Validação para saber se o checkBox está marcado ou desmarcado
                if (checkBoxTemporario.isChecked()) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                    }
                    lastChecked = checkBoxTemporario;
                    checkedEndereco = enderecoTemporario;
                } else {
                    lastChecked = null;
                    checkedEndereco = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    /**
     * Builds the edit dialog, fills it from the address, wires the CEP lookup and the save button,
     * then shows it. The dialog is not cancelable. It closes through the close icon, or through
     * the dialog reference handed to editarEnderecoCliente on save.
     */
    private void modalEditarEndereco(Endereco enderecoTemporario, Cliente clienteTemporario, TextView lblLogradouro_temp, TextView lblCEP_temp, TextView lblNumero_temp, TextView lblCidade_temp, TextView lblComplemento_temp) {

        if (enderecoTemporario != null && clienteTemporario != null) {

            try {

                // Inflated without a parent because the view becomes the dialog's content, not
                // part of an existing layout.
                final View viewInflanter = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.dialog_cliente_endereco, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mCtx);
                alertDialog.setView(viewInflanter);
                alertDialog.setCancelable(false);

                // The dialog is created before the listeners are wired so the close and save
                // lambdas can capture it.
                final AlertDialog alertDialogAux = alertDialog.create();

                ImageView btnFecharDialog = viewInflanter.findViewById(R.id.btnFecharDialog);
                btnFecharDialog.setOnClickListener(view -> {
                    System.gc();
                    alertDialogAux.dismiss();
                });

                final EditTextCep edtCEP = viewInflanter.findViewById(R.id.edtCEP);
                final EditText edtLogradouro = viewInflanter.findViewById(R.id.edtLogradouro);
                final EditText edtNumero = viewInflanter.findViewById(R.id.edtNumero);
                final EditText edtComplemento = viewInflanter.findViewById(R.id.edtComplemento);
                final EditText edtBairro = viewInflanter.findViewById(R.id.edtBairro);
                final EditText edtCidade = viewInflanter.findViewById(R.id.edtCidade);
                final Spinner spnEstado = viewInflanter.findViewById(R.id.spnEstado);
                TextView txtCEP = viewInflanter.findViewById(R.id.txtCEP);
                TextView txtLogradouro = viewInflanter.findViewById(R.id.txtLogradouro);
                TextView txtNumeroEndereco = viewInflanter.findViewById(R.id.txtNumeroEndereco);
                TextView txtComplemento = viewInflanter.findViewById(R.id.txtComplemento);
                TextView txtBairro = viewInflanter.findViewById(R.id.txtBairro);

                // Index 0 is reserved for the "Selecione" placeholder, so a map with n entries
                // yields an array of n+1 slots. Spinner position p then shows the value at map
                // iteration index p-1. The +1 and -1 shifts applied below depend on this layout.
                int tamanho = Constantes.getMapEstados().size();
                final String[] array = new String[tamanho + 1];
                array[0] = "Selecione";

                int posicao = 1;

                Iterator it = Constantes.getMapEstados().entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    String key = (String) e.getKey();
                    String value = (String) e.getValue();

                    // posicao only advances for non-null keys. Any null-keyed entry therefore
                    // leaves an unused null slot at the end of the array.
                    if (key != null) {
                        array[posicao] = value;
                        posicao++;
                    }
                }

                ArrayAdapter adapterEstados = new ArrayAdapter(mCtx, android.R.layout.simple_spinner_dropdown_item, array);


                spnEstado.setAdapter(adapterEstados);
                // Selecting an item shrinks the text of the shown selection view.
                spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        //Seleciona o tamanho da letra dentro do item
                        ((TextView) view).setTextSize(12.0F);
                        //Chamando o garbagecolor do Android, para liberar a memória RAM não utilizada no momento
                        System.gc();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                // An asterisk marks a field as required when its flag equals 1. The save button
                // checks the same flags, so the labels and the validation stay in step.
                if (Constantes.obrigatorio_cliente_cep == 1) {
                    txtCEP.setText("CEP *");
                } else {
                    txtCEP.setText("CEP");
                }

                if (Constantes.obrigatorio_cliente_logradouro == 1) {
                    txtLogradouro.setText("Logradouro *");
                } else {
                    txtLogradouro.setText("Logradouro");
                }

                if (Constantes.obrigatorio_cliente_num_endereco == 1) {
                    txtNumeroEndereco.setText("Número *");
                } else {
                    txtNumeroEndereco.setText("Número");
                }

                if (Constantes.obrigatorio_cliente_complemento_endereco == 1) {
                    txtComplemento.setText("Complemento *");
                } else {
                    txtComplemento.setText("Complemento");
                }

                if (Constantes.obrigatorio_cliente_bairro == 1) {
                    txtBairro.setText("Bairro *");
                } else {
                    txtBairro.setText("Bairro");
                }


                // The lookup runs when the CEP field loses focus, not while typing. An empty CEP
                // triggers nothing.
                edtCEP.setOnFocusChangeListener((view, hasFocus) -> {
                    //Ao perder o foco é disparado o método
                    if (!hasFocus) {
                        try {

                            final String codigoCEP = edtCEP.getText().toString();

                            if (!codigoCEP.equals("")) {
                                //Limpando os campos ao consultar novamente
                                edtLogradouro.setText("");
                                edtBairro.setText("");
                                edtCidade.setText("");
                                spnEstado.setSelection(0);//Selecionado o campo vazio dentro do Spinner Drop Down

                                //Ativando o modal de carregando...
                                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "" + TextosIdiomas.msg_carregando_dados + "...", 0, 0);

                                // The HTTP call runs off the main thread so the UI does not block.
                                // Field updates are posted back with runOnUiThread.
                                new Thread(() -> {

                                    //Verificando se a internet está conectada
                                    boolean _Connected = FuncoesGlobal.verificaConexao(mCtx);

                                    //Se tiver conexão vai fazer a chamada para o Webservice
                                    if (_Connected) {

                                        List<Pair<String, String>> ListaParametros = new ArrayList<>();

                                        // "metodo" selects the consultarCEP operation on the web
                                        // service. The remaining pairs identify the connection,
                                        // language, user, store, register and device, plus the CEP
                                        // itself.
                                        ListaParametros.add(new Pair("metodo", "consultarCEP"));
                                        ListaParametros.add(new Pair("cliente_conexao", mClienteConexao));
                                        ListaParametros.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                                        ListaParametros.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                        ListaParametros.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                        ListaParametros.add(new Pair("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                                        ListaParametros.add(new Pair("imei_dispositivo", Constantes.imei));
                                        ListaParametros.add(new Pair("CEP", codigoCEP));

                                        String results = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), ListaParametros, 20000, 20000);

                                        // The reply is classified in order. Null gives error #001.
                                        // Blank text or the literal "null" gives #002. A page
                                        // containing the "Object not found" heading gives the
                                        // missing-URL message. Anything else is parsed as JSON.
                                        if (results == null) {

                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "" + TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);

                                        } else if (results.trim().equals("") || results.trim().toLowerCase().equals("null")) {

                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "" + TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #002", 0, 0);

                                        } else if (results.contains("<h1>Object not found!</h1>")) {

                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);

                                        } else {

                                            try {

                                                // Only the first array element is used: its text
                                                // form is parsed as an object. A "valido" of 1 fills
                                                // the form; any other value shows the server's
                                                // "mensagem". Parse or key errors fall into the
                                                // catch, which reports failure for this CEP.
                                                JSONArray jsonArray = new JSONArray(results);
                                                JSONObject jsonObject = new JSONObject(jsonArray.getString(0));

                                                int encontrouCEP = jsonObject.getInt("valido");

                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                if (encontrouCEP == 1) {

                                                    final JSONObject finalJsonObject = jsonObject;

                                                    ((Activity) (mCtx)).runOnUiThread(() -> {
                                                        try {

                                                            // runOnUiThread is required because the widgets may
                                                            // only be changed on the thread that created them.
                                                            edtLogradouro.setText(finalJsonObject.getString("logradouro"));
                                                            edtBairro.setText(finalJsonObject.getString("bairro"));
                                                            edtCidade.setText(finalJsonObject.getString("cidade"));

                                                            final String sigla_estado = finalJsonObject.getString("estado");
                                                            // A negative result means the state abbreviation is
                                                            // unknown, and the placeholder is selected.
                                                            // Otherwise the index is shifted past the
                                                            // placeholder, so map position 4 selects spinner
                                                            // item 5.
                                                            int posicao_estado = Constantes.getPositionMapEstados(sigla_estado);

                                                            // A negative lookup position shows the
                                                            // placeholder. Any other position is shifted by one
                                                            // to skip it.
                                                            if (posicao_estado >= 0) {
                                                                //Como no inicio existe a informação
                                                                posicao_estado += 1;
                                                                spnEstado.setSelection(posicao_estado);
                                                            } else {
                                                                //Selecionado o campo vazio dentro do Spinner Drop Down
                                                                spnEstado.setSelection(0);
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });

                                                } else {
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject.getString("mensagem"), 0, 0);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao buscar informações do CEP: " + codigoCEP, 0, 0);
                                            }
                                        }

                                    } else {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "" + TextosIdiomas.msg_sem_conexao_internet + " " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                                    }
                                }).start();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    System.gc();
                });

                //Populando os dados
                if (enderecoTemporario.getCEP() != null) {
                    edtCEP.setText(enderecoTemporario.getCEP());
                }
                if (enderecoTemporario.getLogradouro() != null) {
                    edtLogradouro.setText(enderecoTemporario.getLogradouro());
                }
                if (enderecoTemporario.getNumero() != null) {
                    edtNumero.setText(enderecoTemporario.getNumero());
                }
                if (enderecoTemporario.getComplemento() != null) {
                    edtComplemento.setText(enderecoTemporario.getComplemento());
                }
                if (enderecoTemporario.getBairro() != null) {
                    edtBairro.setText(enderecoTemporario.getBairro());
                }
                if (enderecoTemporario.getCidade() != null) {
                    edtCidade.setText(enderecoTemporario.getCidade());
                }
                if (enderecoTemporario.getEstado() != null) {

                    final String sigla_estado = enderecoTemporario.getEstado();
                    // Same mapping as in the lookup: unknown states fall back to the placeholder,
                    // known ones are shifted by one.
                    int posicao_estado = Constantes.getPositionMapEstados(sigla_estado);

                    if (posicao_estado >= 0) {
                        //Como no inicio existe a informação
                        posicao_estado += 1;
                        spnEstado.setSelection(posicao_estado);
                    } else {
                        //Selecionado o campo vazio dentro do Spinner Drop Down
                        spnEstado.setSelection(0);
                    }
                }

                // Saving validates first and only hands off to CaixaActivity when every check
                // passes. A failed check leaves the dialog open with the user's input intact.
                LinearLayout btnSalvarEndereco = viewInflanter.findViewById(R.id.btnSalvarEndereco);
                btnSalvarEndereco.setOnClickListener(v -> {

                    try {

                        // Single and double quotes become spaces before trimming, so "O'Neil" is
                        // saved as "O Neil".
                        final String cep = edtCEP.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        final String logradouro = edtLogradouro.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        final String numero = edtNumero.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        final String complemento = edtComplemento.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        final String bairro = edtBairro.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        final String cidade = edtCidade.getText().toString().replace("'", " ").replace("\"", " ").trim();
                        // The placeholder at position 0 becomes index -1 here. Validation below
                        // treats a null or blank abbreviation as no state chosen.
                        final String estado = Constantes.getSiglaMapEstados(spnEstado.getSelectedItemPosition() - 1);//Como a posição 0 é vazio subtrai 1 da posição total

                        //Verificando se todos os campos estão ok, para criação do Endereco
                        if (Constantes.obrigatorio_cliente_cep == 1 && cep.replace("-", "").replace(".", "").replace("/", "").replace("'", "").replace("\"", "").replace(" ", "").trim()
                                .trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "CEP - Campo Obrigatório", 0, 0);
                            return;
                        } else if (Constantes.obrigatorio_cliente_logradouro == 1 && logradouro.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o LOGRADOURO, para prosseguir!", 0, 0);
                            return;
                        } else if (Constantes.obrigatorio_cliente_num_endereco == 1 && numero.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o NÚMERO, para prosseguir!", 0, 0);
                            return;
                        } else if (Constantes.obrigatorio_cliente_complemento_endereco == 1 && complemento.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o COMPLEMENTO, para prosseguir!", 0, 0);
                            return;
                        } else if (Constantes.obrigatorio_cliente_bairro == 1 && bairro.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o BAIRRO, para prosseguir!", 0, 0);
                            return;
                        } else if (cidade.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe a CIDADE, para prosseguir!", 0, 0);
                            return;
                        } else if (estado == null || estado.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o ESTADO, para prosseguir!", 0, 0);
                            return;
                        } else {
                            //Salvando as alterações do endereço
                            ((CaixaActivity) (mCtx)).editarEnderecoCliente(enderecoTemporario, clienteTemporario, cep, logradouro, numero, complemento, bairro, cidade, estado, alertDialogAux,
                                    lblLogradouro_temp, lblCEP_temp, lblNumero_temp, lblCidade_temp, lblComplemento_temp);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                });


                //Ao interagir com o EditText a soft-input irá subir a pagina juntamente com ele
                FuncoesGlobal.verificarTecladoVirtualEditText(edtLogradouro, edtNumero, edtComplemento, edtBairro, edtCidade);
                // The CEP field gets its own keyboard helper, separate from the plain text fields
                // above.
                FuncoesGlobal.verificarTecladoVirtualEditTextCEP(edtCEP);

                // The dialog is shown only after all fields are filled and every listener is
                // attached.
                alertDialogAux.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
        }

    }


    /**
     * Looks up each child view once per inflated card, so binding only sets data and listeners
     * without repeating findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_endereco;
        CheckBox checkBox;
        LinearLayout areaTextos;
        TextView lblLogradouro;
        TextView lblCEP;
        TextView lblNumero;
        TextView lblCidade;
        TextView lblComplemento;
        LinearLayout btnEditar;
        LinearLayout btnRemover;

        private ViewHolder(View itemView) {
            super(itemView);

            // card_endereco is the view handed to removerEnderecoCliente. areaTextos is the tap
            // target that selects the address without toggling it off.
            card_endereco = itemView.findViewById(R.id.card_endereco);
            checkBox = itemView.findViewById(R.id.checkBox);
            areaTextos = itemView.findViewById(R.id.areaTextos);
            lblLogradouro = itemView.findViewById(R.id.lblLogradouro);
            lblCEP = itemView.findViewById(R.id.lblCEP);
            lblNumero = itemView.findViewById(R.id.lblNumero);
            lblCidade = itemView.findViewById(R.id.lblCidade);
            lblComplemento = itemView.findViewById(R.id.lblComplemento);
            btnEditar = itemView.findViewById(R.id.btnEditar);
            btnRemover = itemView.findViewById(R.id.btnRemover);
        }
    }

}
