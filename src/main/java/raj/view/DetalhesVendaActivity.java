/*
 * Shows the details of one sale from a JSON string passed in the launching intent's "json_data"
 * extra. onCreate builds the group titles, parses the JSON, lets esconderMostrarCampos fill the
 * header labels and toggle the delivery, e-commerce and address areas, then turns three JSON
 * arrays into the child rows of an expandable list. groupList, childList and collection are fields
 * shared across these steps: loadChild replaces childList, and onCreate must store that list into
 * collection before the next group is loaded.
 * Constantes.esconderFormasPagamentoDialogConsultaPedido decides both whether the payment group
 * exists and which group indexes get expanded.
 */
package raj.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.DetalhesVendaExpandableListAdapter;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;

import rajtecnologia.pdv.R;

public class DetalhesVendaActivity extends BloqueioTeclasActivitySemBack {
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    ArrayList<String> groupList; //lista com os titulos dos grupos
    ArrayList<String> childList; //lista com o items dos grupos
    Map<String, ArrayList<String>> collection; //vai mapear o nomde do item a sua lista de detalhes

    /**
     * Raw JSON of the sale; if the extra is empty, no labels are filled and no list is built.
     */
    String json_data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_venda);

        // Registers this activity as the current context kept in Constantes, which other code
        // reads back through Constantes.getCtxAtual().
        Constantes.setCtxAtual(DetalhesVendaActivity.this);

        try {
            ImageView closeWindow = (ImageView)findViewById(R.id.btnFecharDetalhesVenda);
            // The close listener is set before any parsing, so the screen can still be closed when
            // the JSON fails and the rest of onCreate is skipped by the outer catch.
            closeWindow.setOnClickListener(v -> {

                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });

            // Group titles must exist before the loop below, which iterates them to fill
            // collection.
            createGroupList();
            Bundle bundle = getIntent().getExtras();
            // If the intent carries no extras, bundle is null and this call throws; the outer
            // catch then leaves only the bare layout with its close button.
            json_data = bundle.getString("json_data");

            if (json_data != null && !json_data.isEmpty()) {
                JSONObject jsonObj = new JSONObject(json_data);
                // Header fields are filled before the arrays are read, so they still show even if
                // one of the arrays below is missing.
                esconderMostrarCampos(jsonObj);

                ArrayList<String> arrayListItens = new ArrayList<>();
                ArrayList<String> arrayListPagamentos = new ArrayList<>();
                ArrayList<String> arrayListLog = new ArrayList<>();

                // Each element is read as a string and parsed again as an object; a missing key in
                // any element throws and aborts the whole list.
                JSONArray jsonArrayItens = jsonObj.getJSONArray("array_itens");
                for (int i = 0; i < jsonArrayItens.length(); i++) {
                    JSONObject jsArrayItens = new JSONObject(jsonArrayItens.getString(i));
                    arrayListItens.add(jsArrayItens.getString("nome_produto") + "\nQtd: " + jsArrayItens.getString("quantidade"));
                }

                // Payments are parsed even when their group is hidden, so this array must still be
                // present in the JSON or the list is never built.
                JSONArray jsonArrayPagamentos = jsonObj.getJSONArray("array_formas_pagamento");
                for (int i = 0; i < jsonArrayPagamentos.length(); i++) {
                    JSONObject jsArrayPagamentos = new JSONObject(jsonArrayPagamentos.getString(i));
                    // Payment and log entries reuse the nome_produto and quantidade keys; only the
                    // label between the two values differs ("Parcelas" here, "Data Hora" for the
                    // log).
                    arrayListPagamentos.add(jsArrayPagamentos.getString("nome_produto") + "\nParcelas: " + jsArrayPagamentos.getString("quantidade"));
                }

                JSONArray jsonArrayLog = jsonObj.getJSONArray("array_log");
                for (int i = 0; i < jsonArrayLog.length(); i++) {
                    JSONObject jsArrayLog = new JSONObject(jsonArrayLog.getString(i));
                    arrayListLog.add(jsArrayLog.getString("nome_produto") + "\nData Hora: " + jsArrayLog.getString("quantidade"));
                }

                collection = new HashMap<>();
                // Each recognised title triggers loadChild, which creates a fresh childList;
                // putting it into collection right away gives every group its own list.
                for (String parent : groupList) {
                    if (parent.equals("Itens")) {
                        loadChild(arrayListItens);
                    } else if (parent.equals("Forma Pagamento")) {
                        loadChild(arrayListPagamentos);
                    } else if (parent.equals("Log")) {
                        loadChild(arrayListLog);
                    }

                    collection.put(parent, childList);
                }

                expandableListView = (ExpandableListView) findViewById(R.id.expandableList1);
                expandableListView.setNestedScrollingEnabled(false);
                expandableListAdapter = new DetalhesVendaExpandableListAdapter(
                        DetalhesVendaActivity.this, groupList, collection);
                expandableListView.setAdapter(expandableListAdapter);
                expandableListView
                        .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            int lastExpandedPosition = -1;

                            public void onGroupExpand(int groupPosition) {
                            }
                        });
                expandableListView
                        .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            public boolean onChildClick(ExpandableListView parent, View v,
                                                        int groupPosition, int childPosition, long id) {
                                expandableListAdapter.getChild(groupPosition, childPosition).toString();
                                // Returning true marks every child click as handled by this
                                // listener.
                                return true;
                            }
                        });

                // Group 0 is Itens in both layouts built by createGroupList.
                expandableListView.expandGroup(0);

                // Worked example: with the flag at 0, groupList is [Itens, Forma Pagamento, Log]
                // and indexes 1 and 2 are expanded; with any other value it is [Itens, Log], so
                // index 1 is Log and it is the only other group.
                if (Constantes.esconderFormasPagamentoDialogConsultaPedido == 0) {
                    expandableListView.expandGroup(1);
                    expandableListView.expandGroup(2);
                } else {
                    expandableListView.expandGroup(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the sale number, date and status labels, then shows each optional area only when its
     * key field is non-empty: the iFood area on id_ifood, the e-commerce area on
     * codigo_pedido_raj_ecom, the address area on endereco. getString throws when a key is absent,
     * so one missing key stops the method there and every later area keeps its layout visibility.
     */
    private void esconderMostrarCampos(JSONObject jsonObj) {
        try {
            String codigoVenda = jsonObj.getString("venda_num");
            TextView labelCodVenda = (TextView) findViewById(R.id.dvLabelCodVenda);
            if (codigoVenda != null) {
                labelCodVenda.setText(codigoVenda);
            }

            String data = jsonObj.getString("data");
            TextView labelData = (TextView) findViewById(R.id.dvLabelDataVenda);
            if (data != null) {
                labelData.setText(data);
            }

            String status_atual = jsonObj.getString("status_atual");
            TextView labelStatusAtual = (TextView) findViewById(R.id.dvLabelStatusAtual);
            if (status_atual != null) {
                labelStatusAtual.setText(status_atual);
            }

            LinearLayout dvAreaDeliveryIfood = (LinearLayout) findViewById(R.id.dvAreaDeliveryIfood);

            String tipo_delivery = jsonObj.getString("tipo_delivery");
            String id_ifood = jsonObj.getString("id_ifood");
            String cpf_cliente = jsonObj.getString("cpf_cliente");

            // A non-empty iFood id shows the area with the delivery type, that id and the
            // customer's CPF.
            if (id_ifood != null && !id_ifood.isEmpty()) {
                dvAreaDeliveryIfood.setVisibility(View.VISIBLE);

                TextView labelTipoDelivery = (TextView) findViewById(R.id.dvLabelTipoDelivery);
                labelTipoDelivery.setText(tipo_delivery);

                TextView labelIdIfood = (TextView) findViewById(R.id.dvLabelIdIfood);
                labelIdIfood.setText(id_ifood);

                TextView dvLabelClienteIfood = (TextView) findViewById(R.id.dvLabelClienteIfood);
                dvLabelClienteIfood.setText(cpf_cliente);
            } else {
                dvAreaDeliveryIfood.setVisibility(View.GONE);
            }

            LinearLayout dvAreaDeliveryEcommerce = (LinearLayout) findViewById(R.id.dvAreaDeliveryEcommerce);

            String codigo_pedido_ecommerce = jsonObj.getString("codigo_pedido_raj_ecom");
            String cliente_nome = jsonObj.getString("cliente_nome");
            // cpf_cliente is read again here, so the e-commerce area shows the same value as the
            // iFood area.
            String cliente_cpf = jsonObj.getString("cpf_cliente");
            String cliente_telefone = jsonObj.getString("telefone_cliente");

            if (codigo_pedido_ecommerce != null && !codigo_pedido_ecommerce.isEmpty()) {
                dvAreaDeliveryEcommerce.setVisibility(View.VISIBLE);

                TextView labelCodVendaEcommerce = (TextView) findViewById(R.id.dvLabelCodVendaEcommerce);
                labelCodVendaEcommerce.setText(codigo_pedido_ecommerce);

                TextView labelNomeCliente = (TextView) findViewById(R.id.dvLabelNomeCliente);
                labelNomeCliente.setText(cliente_nome);

                TextView labelCpfCliente = (TextView) findViewById(R.id.dvLabelCpfCliente);
                labelCpfCliente.setText(cliente_cpf);

                TextView labelTelefoneCliente = (TextView) findViewById(R.id.dvLabelTelefoneCliente);
                labelTelefoneCliente.setText(cliente_telefone);
            } else {
                dvAreaDeliveryEcommerce.setVisibility(View.GONE);
            }

            LinearLayout dvAreaEndereco = (LinearLayout) findViewById(R.id.dvAreaEndereco);

            String endereco = jsonObj.getString("endereco");
            String numero = jsonObj.getString("numero");
            String bairro = jsonObj.getString("bairro");
            String cep = jsonObj.getString("cep");
            String cidade = jsonObj.getString("cidade");
            String estado = jsonObj.getString("estado");

            if (endereco != null && !endereco.isEmpty()) {
                dvAreaEndereco.setVisibility(View.VISIBLE);

                TextView labelEndereco = (TextView) findViewById(R.id.dvLabelEndereco);
                // The address is laid out on three lines: street and number, district and postal
                // code, city and state.
                labelEndereco.setText(endereco + ", " + numero + "\n" + bairro + " - " + cep + "\n" + cidade + " - " + estado);
            } else {
                dvAreaEndereco.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the given rows into a new childList rather than keeping the argument; lists already
     * put into collection are not touched by later calls.
     */
    private void loadChild(ArrayList<String> childItens) {
        childList = new ArrayList<>();
        for (String itens : childItens) {
            childList.add(itens);
        }
    }

    /**
     * Itens and Log are always present; Forma Pagamento sits between them only when the flag is 0,
     * which fixes the group indexes expanded in onCreate.
     */
    private void createGroupList() { //popula os grupos
        groupList = new ArrayList<>();
        groupList.add("Itens");
        if (Constantes.esconderFormasPagamentoDialogConsultaPedido == 0) {
            groupList.add("Forma Pagamento");
        }
        groupList.add("Log");
    }

}
