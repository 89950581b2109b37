/*
 * Manages the service-queue status of store users on the sales screen. It loads the queue from the
 * web service, lists it in a dialog, lets a user pick a new status, sends that change back and
 * recolors the left header area. montarDialogUsuariosFilaAtend fetches usuariosFilaAtendList on a
 * worker thread and shows the list. A row click stores the row index and calls
 * funcaoCliqueUsuarioFilaAtend, which offers options that depend on the row's current status. The
 * chosen option goes straight to atualizarStatusUsuario or first through a pause or no-sale reason
 * dialog. montarDialogUsuariosFilaAtend must run first, because it resets the shared fields (some
 * of them static) and creates dialogUsuariosFilaAtend, which later steps receive and dismiss.
 */
package raj.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.UsuarioAtendFilaListAdapter;
import raj.model.RelacaoFormaPagamento;
import raj.model.UsuarioFilaAtendModel;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * One instance is bound to a CaixaActivity and to the header view it recolors. Instance fields
 * hold the list and click state of the current dialog, while the public static fields can be read
 * and written from other classes.
 */
public class UsuarioAtendimentoFilaHelper {

    /**
     * Dialog that lists the queue users. It is created in montarDialogUsuariosFilaAtend and passed
     * on to the reason dialogs and to atualizarStatusUsuario, which dismisses it after a
     * successful update.
     */
    public AlertDialog dialogUsuariosFilaAtend;

    //# status do usuario na fila de atendimento
    //1 = atendimento preferencial
    //2 = atendimento normal
    //3 = nao venda
    //4 = pausas
    //7 = remover pausa (enviado como status 1)
    //6 = nao venda com motivo (abre dialog de motivos de nao venda)


    /*
        cor do header por status:

        1- atendimento preferencial - cor amarelo (#e6d817)
        2- atendimento normal - cor verde (#22bd27)
        3- nao venda - cor vermelho (#cc1414)
        4- pausas - cor preto (#171717)
        5- cor azul (#1a3399)
    */

    public static int statusAtualUsuario, codigoMotivoUsuarioAtendFila;
    /**
     * The no-sale dialog parks the reason text here, and the reason code in
     * codigoMotivoUsuarioAtendFila, before it calls atualizarStatusVenda.
     * montarDialogUsuariosFilaAtend resets both to empty and 0. statusAtualUsuario is written only
     * by mudarStatusUsuarioUi, and only for the logged-in user.
     */
    public static String observacaoMotivoNaoVenda = "";

    /**
     * Status code picked in the option dialog, where -1 means none yet. It is static and is read
     * again when the pause dialog's send button is pressed, so it must still hold 4 at that
     * moment.
     */
    public static int statusSelecionadoParaAlterar = -1;

    /**
     * Labels for the option dialog, rebuilt on each click from the row's current status. For a
     * status outside 1 to 5 no branch assigns it, so it keeps its previous contents;
     * montarDialogUsuariosFilaAtend empties it.
     */
    String[] statusDisponiveis = {};

    /**
     * Index of the clicked row in usuariosFilaAtendList. The list click listener sets it, and
     * every later step uses it to find the target user's code and status.
     */
    int posicaoCliqueUsuarioFilaTemp = 0;
    /**
     * When true, it lets the next click change another user's status. funcaoCliqueUsuarioFilaAtend
     * clears it as soon as it passes the check, so one grant covers one change.
     */
    public boolean permissaoElevadaUsuarioFilaTemp = false;

    /**
     * Replaced with a new list on each montarDialogUsuariosFilaAtend call and filled on the UI
     * thread from the server response. The list adapter is given this same list object.
     */
    ArrayList<UsuarioFilaAtendModel> usuariosFilaAtendList = new ArrayList<>();

    /**
     * Header colors. mudarCorHeaderAtendente compares its argument to these strings with equals,
     * so only these five values change the header.
     */
    public static final String corAmarelo = "#e6d817";
    public static final String corVerde = "#22bd27";
    public static final String corVermelho = "#cc1414";
    public static final String corPreto = "#171717";
    public static final String corAzul = "#1a3399";

    private CaixaActivity caixaActivity;

    /**
     * View whose background mudarCorHeaderAtendente sets; it is supplied by the constructor.
     */
    private LinearLayout areaEsquerdaHeader;
    /**
     * dialogMotivo holds the latest pause or no-sale reason dialog; atualizarStatusUsuario
     * dismisses it after success if it is still showing. dialogTmp holds the status option dialog,
     * which closes as soon as an option is tapped.
     */
    public AlertDialog dialogMotivo, dialogTmp;

    public UsuarioAtendimentoFilaHelper(CaixaActivity caixaActivity, LinearLayout areaEsquerdaHeader){
        this.caixaActivity = caixaActivity;
        this.areaEsquerdaHeader = areaEsquerdaHeader;
    }

    /**
     * Records the new status and recolors the header, but only when the change concerns the
     * logged-in user. Codes map as 1 yellow, 2 green, 3 red, 4 black and 5 blue. Any other code
     * still updates statusAtualUsuario but leaves the color unchanged. Example: a forced status 4
     * for the same user sets statusAtualUsuario to 4 and paints corPreto.
     */
    public void mudarStatusUsuarioUi(int statusSelecionadoParaAlterar, int codigoUsuario) {
        try{

            // com essa verificação, sinalizo que recebi info do usuario que eu estou logado no momento
            // isso serve para somente alterar o header do pdv para o usuario logado, sem alterar header do pdv de outro usuario
            if(codigoUsuario == Constantes.getCodUsuario()) {

                statusAtualUsuario = statusSelecionadoParaAlterar;

                if(statusSelecionadoParaAlterar == 1) // atendimento preferencial
                    mudarCorHeaderAtendente(corAmarelo);

                else if(statusSelecionadoParaAlterar == 2) // atendimento normal
                    mudarCorHeaderAtendente(corVerde);

                else if(statusSelecionadoParaAlterar == 3) // n venda
                    mudarCorHeaderAtendente(corVermelho);

                else if(statusSelecionadoParaAlterar == 4) // pausas
                    mudarCorHeaderAtendente(corPreto);

                else if(statusSelecionadoParaAlterar == 5)
                    mudarCorHeaderAtendente(corAzul);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts the color change to the UI thread of the activity returned by
     * Constantes.getCtxAtual(), because callers such as atualizarStatusUsuario run on a worker
     * thread. That context must be an Activity; otherwise the cast throws before anything is
     * posted, and the catch in mudarStatusUsuarioUi logs it.
     */
    private void mudarCorHeaderAtendente(final String corParaMudar){
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(corParaMudar.equals(corAmarelo))
                    areaEsquerdaHeader.setBackgroundColor(Color.parseColor(corAmarelo));

                    else if(corParaMudar.equals(corVerde))
                        areaEsquerdaHeader.setBackgroundColor(Color.parseColor(corVerde));

                    else if(corParaMudar.equals(corVermelho))
                        areaEsquerdaHeader.setBackgroundColor(Color.parseColor(corVermelho));

                    else if(corParaMudar.equals(corPreto))
                        areaEsquerdaHeader.setBackgroundColor(Color.parseColor(corPreto));

                    else if(corParaMudar.equals(corAzul))
                        areaEsquerdaHeader.setBackgroundColor(Color.parseColor(corAzul));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Runs when a queue row is clicked. It checks permission, then builds a single-choice dialog
     * whose options depend on the clicked user's current status, and maps the tapped index back to
     * a status code. Status 1 gives 5 or 4, status 2 gives 3 or 4, statuses 3 and 5 give 6, and
     * status 4 gives 7. Codes 6 and 4 open a reason dialog; any other code is sent directly.
     */
    public void funcaoCliqueUsuarioFilaAtend(){
        try{
            // armazenar qual status deve ser mudado
            statusSelecionadoParaAlterar = -1;

            // verificar se está tentando modificar status de outro usuario
            // caso sim, verifica se tem permissão elevada ou não, caso nao tem permissão mostra msg e abre dialog solicitar permissao
            // caso tenha permissao elevada ou é o mesmo usuario
            // constroi os status disponiveis para ser mostrado no alertdialog baseado em suas logicas
            if((usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).codigo_usuario != Constantes.getCodUsuario())
            && !permissaoElevadaUsuarioFilaTemp){
                // The row belongs to another user and there is no elevated permission. The code
                // warns, opens the manager confirmation dialog with code 24 and stops, so no
                // option dialog opens.
                Toast.makeText(Constantes.getCtxAtual(), "Para mudar status de outro usuário necessário permissão elevada.", Toast.LENGTH_SHORT).show();
                caixaActivity.montarDialogConfirmaGerencia(24, null);
                return;
            }else{
                // Consumes the elevated permission, so the next click on another user asks for it
                // again.
                if(permissaoElevadaUsuarioFilaTemp)
                    permissaoElevadaUsuarioFilaTemp = false;
            }
            // montar o dialog para selecionar o status com logica

            AlertDialog.Builder builderTmp = new AlertDialog.Builder(Constantes.getCtxAtual());
            builderTmp.setTitle("Mudar status");

            // Each current status offers its own labels. Label order matters because onClick below
            // turns the tapped index into a status code using the same status branches.
            if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 1) { // status atual preferencial
                statusDisponiveis = new String[]{"Atendimento preferêncial", "Pausar"};
            }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 2) { // status atual normal
                statusDisponiveis = new String[]{"Atendimento", "Pausar"};
            }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 3) { // status atual n venda
                statusDisponiveis = new String[]{"Não venda"};
            }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 4) { // status atual pausa
                statusDisponiveis = new String[]{"Remover pausa"};
            }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 5) { // status atual 5
                statusDisponiveis = new String[]{"Não venda"};
            }

            // No item is preselected (-1) and there is no confirm button, so tapping an item is
            // what triggers the change.
            builderTmp.setSingleChoiceItems(statusDisponiveis, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 1) { // status atual preferencial
                        if (item == 0) { // 0 = status 5
                            statusSelecionadoParaAlterar = 5;
                        }else if (item == 1){
                            statusSelecionadoParaAlterar = 4;
                        }
                    }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 2) { // status atual normal
                        if (item == 0) { // 0 = status 3 (n venda)
                            statusSelecionadoParaAlterar = 3;
                        }else if (item == 1) {
                            statusSelecionadoParaAlterar = 4;
                        }
                    }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 3) { // status atual n venda
                        if (item == 0) {
                            statusSelecionadoParaAlterar = 6;
                        }
                    }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 4) { // status atual pausa
                        if (item == 0) {
                            statusSelecionadoParaAlterar = 7;
                        }
                    }else if(usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).status_usuario == 5) { // status atual 5
                        if (item == 0) { // 0 = status 6 (n venda)
                            statusSelecionadoParaAlterar = 6;
                        }
                    }

                    // The option dialog is closed before any further dialog opens, so only the
                    // reason dialog or the waiting message remains.
                    dialogTmp.dismiss();

                    // Code 7 exists only inside this method. Example: a user on status 4 taps item
                    // 0, which gives 7. The code rewrites it to 1, and the else branch then calls
                    // atualizarStatusUsuario with 1, an empty description and reason 0.
                    if(statusSelecionadoParaAlterar == 7){
                        statusSelecionadoParaAlterar = 1; // remover pausa, volta ao atendimento preferencial
                    }

                    // Status 6 is never sent by this method. It opens the no-sale reason dialog,
                    // which either hands off to CaixaActivity or stores the reason and updates the
                    // sale.
                    if(statusSelecionadoParaAlterar == 6) {
                        // montar dialog com motivos não venda, depois de selecionar,
                        // finaliza processo e atualiza status no webservice
                        exibirDialogMotivoNaoVenda(dialogUsuariosFilaAtend, usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).codigo_usuario);
                    }else if (statusSelecionadoParaAlterar == 4){
                        // montar dialog com motivos de pausa, depois de selecionar,
                        // finaliza processo e atualiza status no webservice
                        exibirDialogMotivoPausa(dialogUsuariosFilaAtend);
                    }else{
                        // atualizar status usuario
                        atualizarStatusUsuario(dialogUsuariosFilaAtend, statusSelecionadoParaAlterar, "", 0,
                                usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).codigo_usuario);
                    }
                }
            });

            // Voltar only closes the dialog, and statusSelecionadoParaAlterar stays -1.
            builderTmp.setNegativeButton("Voltar", null);

            // Kept in a field so the item listener, which is created before the dialog exists, can
            // dismiss it.
            dialogTmp = builderTmp.create();
            dialogTmp.show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Resets the selection state, builds the queue dialog without showing it, and fetches the
     * queue on a background thread. The dialog is shown only when the server returns at least one
     * user; otherwise a toast reports none. It is not cancelable, so the close image is the way
     * out.
     */
    public void montarDialogUsuariosFilaAtend() {
        // zerar todas as variaveis
        posicaoCliqueUsuarioFilaTemp = 0;
        permissaoElevadaUsuarioFilaTemp = false;

        statusSelecionadoParaAlterar = -1;
        observacaoMotivoNaoVenda = "";
        codigoMotivoUsuarioAtendFila = 0;

        statusDisponiveis = new String[]{};

        usuariosFilaAtendList = new ArrayList<>();


        // Created here but added to areaUsuarios only after the data arrives, inside a UI-thread
        // runnable.
        final ListView listView = new ListView(Constantes.getCtxAtual());

        LayoutInflater inflater = ((Activity) Constantes.getCtxAtual()).getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_usuarios_fila_atend, null);

        final ImageView btnFechar = (ImageView) v.findViewById(R.id.btnFecharDialog);
        final LinearLayout areaUsuarios = (LinearLayout) v.findViewById(R.id.areaUsuariosFilaAtendListView);


        AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
        builder.setView(v);
        builder.setCancelable(false);

        // Stored in the field before the fetch starts, because the click chain passes this
        // reference to the reason dialogs and to atualizarStatusUsuario.
        dialogUsuariosFilaAtend = builder.create();

        btnFechar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialogUsuariosFilaAtend.dismiss();
                System.gc();
            }
        });


        // Shows the waiting text through AtivaDialogHandler with code 2. Every exit path of the
        // thread below calls the same handler with 5 before anything else is shown.
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Buscando usuários atendimento...", 0, 0);

        Thread thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // The connection is checked first. Without one, only the handler call with 5 and a
                // no-connection toast run.
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    // se esta conectado a internet
                    try {
                        String URL = Constantes.getURLWebService();

                        // The request is a list of name/value pairs. metodo names the server
                        // action, and the other pairs identify the connection, the logged-in user,
                        // the store and the device.
                        List<Pair<String, String>> params = new ArrayList<>();
                        params.add(new Pair("metodo", "carregarUsuariosAtendFila"));
                        params.add(new Pair("cliente_conexao", CaixaActivity.mClienteConexao));
                        params.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        params.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        params.add(new Pair("imei_dispositivo", Constantes.imei));
                        params.add(new Pair("versao_app", "4.0.25"));

                        // A blocking post with 20000 ms for both timeout arguments, which is why
                        // it runs off the UI thread. A null result is reported as a connection
                        // failure (#057).
                        String retornoPedidos = FuncoesGlobal.executeHttptPostDataTimeOut(URL, params, 20000, 20000);

                        if (retornoPedidos == null) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                    TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #057", 0, 0);

                            return;
                        }

                        // A web server's HTML not-found page arrives as text rather than JSON, so
                        // it is caught before parsing and reported as a nonexistent URL.
                        if (retornoPedidos.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);

                            return;
                        }

                        // The response must be a JSON array whose first element is an object, read
                        // with getString and parsed again. valido equal to 1 means success; any
                        // other value shows the server's mensagem.
                        JSONArray jsonPedidos = new JSONArray(retornoPedidos);

                        final JSONObject item = new JSONObject(jsonPedidos.getString(0));
                        final int linhasAfetadas = item.getInt("valido");

                        if (linhasAfetadas == 1) {

                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        // arr_usuarios_atend_fila is itself a JSON array string,
                                        // and each entry becomes one UsuarioFilaAtendModel
                                        // appended to the list. A missing key throws, ends the
                                        // loop and shows the #001 message, and rows already added
                                        // stay in the list.
                                        JSONArray jsonItensProdutos = new JSONArray(item.getString("arr_usuarios_atend_fila"));

                                        if (jsonItensProdutos.length() > 0) {
                                            for (int j = 0; j < jsonItensProdutos.length(); j++) {

                                                JSONObject obj = new JSONObject(jsonItensProdutos.getString(j));

                                                //adiciona o item na lista

                                                UsuarioFilaAtendModel obj2 = new UsuarioFilaAtendModel();
                                                obj2.codigo_fila_usuario_atend = obj.getInt("codigo_fila_usuario_atend");
                                                obj2.codigo_usuario = obj.getInt("codigo_usuario");
                                                obj2.flag_posicao_agulha = obj.getInt("flag_posicao_agulha");
                                                obj2.status_usuario = obj.getInt("status_usuario");
                                                obj2.flag_enviar_agulha_proximo_livre = obj.getInt("flag_enviar_agulha_proximo_livre");
                                                obj2.usuario_nome_login = obj.getString("usuario_nome_login");

                                                usuariosFilaAtendList.add(obj2);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                "Falha ao usuários da fila atendimento #001", 0, 0);
                                    }
                                }
                            });

                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This second runnable is posted after the first one to the
                                    // same UI thread, so it runs after the list is filled. With
                                    // zero rows the dialog is never shown.
                                    if(usuariosFilaAtendList.size() > 0) {

                                        UsuarioAtendFilaListAdapter usuariosFilaAtendListAdapter = new UsuarioAtendFilaListAdapter(Constantes.getCtxAtual(), R.layout.card_usuario_fila_atend, usuariosFilaAtendList);

                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The row position is stored first because
                                                // funcaoCliqueUsuarioFilaAtend and the reason
                                                // dialogs read it from the field, not from a
                                                // parameter.
                                                posicaoCliqueUsuarioFilaTemp = position;
                                                funcaoCliqueUsuarioFilaAtend();
                                            }
                                        });

                                        listView.setAdapter(usuariosFilaAtendListAdapter);

                                        // The ListView goes into the inflated layout's area. Each
                                        // call of this method inflates new views, so it is added
                                        // once per dialog.
                                        areaUsuarios.addView(listView);

                                        dialogUsuariosFilaAtend.show();
                                    }else{
                                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", "Sem usuários atendimento.", 2, 3000);
                                    }
                                }
                            });

                        } else {//valido != 1, mostra a mensagem do servidor
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", item.getString("mensagem"), 0, 4000);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        // Any parse or missing-key error in the outer block lands here with code
                        // #022231, including an empty array, where getString(0) throws.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #022231", 0, 0);
                    }
                }else{
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!",
                            TextosIdiomas.msg_sem_conexao_internet, 0, 3000);

                }
            }
        });

        thread.start();
    }

    /**
     * Sends a status change for codigoUsuario to the server on a worker thread. On success it
     * recolors the header (for the logged-in user only) and dismisses the reason dialog and the
     * given dialog. descricao and codigoMotivo carry the reason; direct changes pass an empty
     * string and 0. The logged-in user is sent as codigo_usuario_maquineta, separately from the
     * target codigoUsuario, together with the current sale code.
     */
    public void atualizarStatusUsuario(final AlertDialog dialog, final int statusSolicitado, final String descricaoAtualizNaoVenda,
                                       final int codigoMotivoNaoVenda, final int codigoUsuario) {

        try {
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Atualizando seu status...", 0, 0);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                        // se esta conectado a internet
                        try {
                            String URL = Constantes.getURLWebService();

                            List<Pair<String, String>> params = new ArrayList<>();
                            params.add(new Pair("metodo", "atualizarStatusFilaUsuarioAtendimento"));
                            params.add(new Pair("cliente_conexao", CaixaActivity.mClienteConexao));

                            params.add(new Pair("statusSolicitado", Integer.toString(statusSolicitado)) );
                            params.add(new Pair("codigo_usuario", Integer.toString(codigoUsuario)));

                            params.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            params.add(new Pair("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                            params.add(new Pair("descricao", descricaoAtualizNaoVenda));
                            params.add(new Pair("codigoMotivo", Integer.toString(codigoMotivoNaoVenda)));
                            params.add(new Pair("codigo_usuario_maquineta", Integer.toString(Constantes.getCodUsuario())));

                            String retornoWebVenda = FuncoesGlobal.executeHttptPostDataTimeOut(URL, params, 20000, 20000);

                            // Null, blank, the literal text null and the not-found page all end
                            // with only the handler call with 5, and no message is shown in these
                            // cases.
                            if (retornoWebVenda == null) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                return;

                            } else if (retornoWebVenda.trim().equals("") || retornoWebVenda.trim().equals("null")) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                return;
                            }
                            else if (retornoWebVenda.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                return;
                            }

                            // Same reply format as the queue fetch: first array element, then
                            // valido and mensagem. mensagem is read before the success check, so a
                            // missing key throws to the outer catch even on success.
                            JSONArray jsonAFinalizarVenda = new JSONArray(retornoWebVenda);
                            final JSONObject item = new JSONObject(jsonAFinalizarVenda.getString(0));

                            final int linhasAfetadas = item.getInt("valido");
                            final String mensagemServidor = item.getString("mensagem");

                            if (linhasAfetadas == 1) { // atualizou o status no web service corretamente!

                                try {

                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                    // A statusMudadoForcado value above 0 overrides the requested
                                    // status in the header and plays a sound. Example: the request
                                    // asks for 1 but the server returns 4, so the header turns
                                    // black instead of yellow. A missing key throws into the inner
                                    // catch, which skips both the header update and the dialog
                                    // dismissal.
                                    int statusMudadoForcado = item.getInt("statusMudadoForcado");

                                    if(statusMudadoForcado > 0){// o status foi mudado forçadamente pelo servidor
                                        try {
                                            FuncoesGlobal.playSound(R.raw.sino);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }

                                        mudarStatusUsuarioUi(statusMudadoForcado, codigoUsuario);
                                    }else {
                                        mudarStatusUsuarioUi(statusSolicitado, codigoUsuario);
                                    }

                                    FuncoesGlobal.showToast("Ok");

                                    // depois de mudar o status no web service com sucesso, fechar o dialog de motivo e o dialog recebido
                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
                                        // Dismissal is posted to the UI thread because this code
                                        // runs on the worker thread. dialogMotivo is closed only
                                        // if a reason dialog was created and is still visible.
                                        public void run() {

                                            if(dialogMotivo != null){
                                                if(dialogMotivo.isShowing())
                                                    dialogMotivo.dismiss();
                                            }

                                            dialog.dismiss();
                                        }
                                    });



                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                }

                            } else {
                                // The server refused the change. Its message is shown and every
                                // dialog stays open, so the user can try again.
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                FuncoesGlobal.AtivaDialogHandler(1, "", mensagemServidor, 0, 0);
                            }

                        } catch (Exception e) {

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);

                            e.printStackTrace();
                        }
                    }else{
                        // No connection: only the handler call with 5 runs, and no message is
                        // shown.
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    }
                }
            });
            thread.start();

        }catch(Exception e){
            // Reached only for failures before or while starting the thread; errors inside the
            // thread are handled in its own catches.
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            e.printStackTrace();
        }
    }


    /**
     * Opens the pause reason dialog on the UI thread, with reasons from
     * Constantes.arrayMotivoFilaPedidoAtend. The send button needs a reason whose code is not 0.
     * It then calls atualizarStatusUsuario with the current statusSelecionadoParaAlterar, the
     * typed note and that code for the clicked user. The given dialog is dismissed only after the
     * server accepts the change.
     */
    public void exibirDialogMotivoPausa(final AlertDialog dialog){
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    LayoutInflater inflater = ((Activity) Constantes.getCtxAtual()).getLayoutInflater();
                    View v = inflater.inflate(R.layout.dialog_motivo_fila_atendimento, null);

                    //referencia no layout
                    ImageView btnFechar = (ImageView) v.findViewById(R.id.btnFecharDialog);
                    Spinner spinnerMotivo = (Spinner) v.findViewById(R.id.spinnerMotivoFilaAtend);
                    EditText edtObservacao = (EditText) v.findViewById(R.id.edtObservacao);
                    LinearLayout btnEnviarMotivo = (LinearLayout) v.findViewById(R.id.btnEnviarMotivo);

                    // montar o dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                    // Not cancelable, so the close image or a successful update are the ways this
                    // dialog closes.
                    builder.setView(v);
                    builder.setCancelable(false);

                    // criar o dialog
                    dialogMotivo = builder.create();

                    btnFechar.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            // fechar dialog
                            dialogMotivo.dismiss();
                            System.gc();
                        }
                    });

                    // montar spinner
                    ArrayAdapter adapter = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, Constantes.arrayMotivoFilaPedidoAtend);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerMotivo.setAdapter(adapter);

                    // função do botao
                    btnEnviarMotivo.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            try {

                                // The spinner position indexes the same list the adapter shows, so
                                // position n maps to element n. A reason code of 0 counts as no
                                // choice.
                                int codigoSelecionadoSpinner = Constantes.arrayMotivoFilaPedidoAtend.get(spinnerMotivo.getSelectedItemPosition()).codigo_motivos_fila_usuario_atend;

                                if (codigoSelecionadoSpinner == 0) {
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                            "Por favor selecione um motivo válido", 0, 0);
                                    return;
                                }

                                // The status is read from the static field when the button is
                                // clicked, so it must still be 4 from the option dialog.
                                atualizarStatusUsuario(dialog, statusSelecionadoParaAlterar, edtObservacao.getText().toString(), codigoSelecionadoSpinner,
                                        usuariosFilaAtendList.get(posicaoCliqueUsuarioFilaTemp).codigo_usuario);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    // The dialog is shown only after the spinner and both listeners are set; an
                    // exception earlier in this block skips showing it.
                    dialogMotivo.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the no-sale reason dialog, built like the pause dialog but filled from
     * arrayMotivoFilaPedidoAtendNaoVenda. On send, for another user it hands the note, reason and
     * user to CaixaActivity. For the logged-in user it blocks when the sale has an active
     * credit-card payment; otherwise it stores the note and reason and asks CaixaActivity to
     * update the current sale with 2. This path never calls atualizarStatusUsuario itself.
     */
    public void exibirDialogMotivoNaoVenda(final AlertDialog dialog, final int codigoUsuario){
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    LayoutInflater inflater = ((Activity) Constantes.getCtxAtual()).getLayoutInflater();
                    View v = inflater.inflate(R.layout.dialog_motivo_fila_atendimento, null);

                    //referencia no layout
                    ImageView btnFechar = (ImageView) v.findViewById(R.id.btnFecharDialog);
                    Spinner spinnerMotivo = (Spinner) v.findViewById(R.id.spinnerMotivoFilaAtend);
                    EditText edtObservacao = (EditText) v.findViewById(R.id.edtObservacao);
                    LinearLayout btnEnviarMotivo = (LinearLayout) v.findViewById(R.id.btnEnviarMotivo);

                    // montar o dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                    builder.setView(v);
                    builder.setCancelable(false);

                    // criar o dialog
                    dialogMotivo = builder.create();

                    btnFechar.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            // fechar dialog
                            dialogMotivo.dismiss();
                            System.gc();
                        }
                    });

                    // montar spinner
                    ArrayAdapter adapter = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, Constantes.arrayMotivoFilaPedidoAtendNaoVenda);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerMotivo.setAdapter(adapter);

                    // função do botao
                    btnEnviarMotivo.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            try {

                                int codigoSelecionadoSpinner = Constantes.arrayMotivoFilaPedidoAtendNaoVenda.get(spinnerMotivo.getSelectedItemPosition()).codigo_motivos_fila_usuario_atend;

                                if (codigoSelecionadoSpinner == 0) {
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                            "Por favor selecione um motivo válido", 0, 0);
                                    return;
                                }

                                //se o usuario PDV não for o que vai ser atualizado status
                                if(codigoUsuario != Constantes.getCodUsuario()){
                                    // For another user, the queue dialog is closed before the
                                    // handoff, and the credit-card check below is not applied.
                                    dialog.dismiss();
                                    String observacao = edtObservacao.getText().toString();
                                    caixaActivity.dialogAtualizarUsuarioOutroPdvMotivoNaoVenda(observacao, codigoSelecionadoSpinner, codigoUsuario);
                                    return;
                                }

                                boolean flagCartaoCredito = false;

                                // Scans the current sale's payments. Any entry with payment code 1
                                // and flagCancelado 0 blocks the no-sale, while cancelled entries
                                // are ignored. Example: code 1 cancelled plus code 2 active means
                                // the no-sale is allowed.
                                for (RelacaoFormaPagamento formaPgto : CaixaActivity.arrRelacaoFormaPagamento) {
                                    if (formaPgto.codigoFormaPagamento == 1 && formaPgto.flagCancelado == 0) {
                                        //forma de pagamento cartão de crédito
                                        flagCartaoCredito = true;
                                        break;
                                    }
                                }

                                if(flagCartaoCredito){
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                            TextosIdiomas.msg_nao_permite_cancelar_venda_com_cartao_credito_na_forma_pagamento, 0, 0);
                                    return;
                                }

                                // The queue dialog closes only after the checks pass; after a
                                // credit-card block, both dialogs stay open.
                                dialog.dismiss();

                                // atualizarStatusVenda is given only the sale code and 2, so the
                                // note and the reason code are left in these public statics.
                                observacaoMotivoNaoVenda = edtObservacao.getText().toString();
                                codigoMotivoUsuarioAtendFila = codigoSelecionadoSpinner;

                                caixaActivity.atualizarStatusVenda(CaixaActivity.codigoVenda, 2);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    // Like the pause dialog, it is shown only after the spinner and the send
                    // listener are set.
                    dialogMotivo.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


}
