/*
 * Full-screen zoomable view of a product image, optionally with a stock quantity. onCreate takes
 * the image URL from the "urlImg" extra and hands it to carregarImagem, which downloads and
 * decodes it on a worker thread and posts the bitmap back to the PhotoView. When
 * Constantes.flag_visualiza_estoque_maquineta is 1 and a "codigo_produto" extra exists,
 * carregarDetalhesProdutoDialogMaquineta posts a request to the web service on another thread and
 * writes the returned quantity into qtdEstoqueApenasExibir on the UI thread; otherwise the stock
 * group is hidden. The two loads run independently, each inside its own try/catch, so a failure in
 * one does not stop the other.
 */
package raj.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;

import rajtecnologia.pdv.R;

public class LayoutFullImage extends Activity {

    PhotoView imgAltaResolucao;
    Button btnDismissImgAltaRes;

    TextView qtdEstoqueApenasExibir;
    LinearLayout estoqueInfoGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_image);

        btnDismissImgAltaRes = (Button) findViewById(R.id.btnDismissImgAltaRes);
        btnDismissImgAltaRes.setOnClickListener(v -> finish());

        imgAltaResolucao = (PhotoView) findViewById(R.id.imgAltaResolucao);

        try {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                carregarImagem(extras.getString("urlImg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // qtdEstoqueApenasExibir is assigned here, before
            // carregarDetalhesProdutoDialogMaquineta starts its thread, so the later UI callback
            // finds the view set.
            qtdEstoqueApenasExibir = (TextView)findViewById(R.id.qtdEstoqueApenasExibir);
            estoqueInfoGroup = (LinearLayout)findViewById(R.id.estoqueInfoGroup);

            // With the flag at 1 but no codigo_produto extra, the stock group stays visible with
            // whatever text the layout gives it.
            if (Constantes.flag_visualiza_estoque_maquineta == 1) {
                Bundle extras = getIntent().getExtras();
                if(extras != null) {
                    String codigoProduto = extras.getString("codigo_produto");
                    if(codigoProduto != null) {
                        carregarDetalhesProdutoDialogMaquineta(codigoProduto);
                    }
                }
            } else {
                estoqueInfoGroup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs entirely on a new thread; if FuncoesGlobal.verificaConexao reports no connection, the
     * thread ends without any request or message.
     */
    public void carregarDetalhesProdutoDialogMaquineta(String codigoProduto) {
        new Thread(() -> {
            //metodo rodando em outra thread
            boolean conexaoAtiva = FuncoesGlobal.verificaConexao(Constantes.getCtxAtual());

            if (conexaoAtiva) {

                // Request parameters combine sale and session state from CaixaActivity and
                // Constantes with the product code; "metodo" names the server-side action.
                List<Pair<String, String>> parametros = new ArrayList<>();
                parametros.add(new Pair<>("metodo", "carregarDetalhesProdutoDialogMaquineta"));
                parametros.add(new Pair<>("cliente_conexao", CaixaActivity.mClienteConexao));
                parametros.add(new Pair<>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                parametros.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                parametros.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                parametros.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                parametros.add(new Pair<>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                parametros.add(new Pair<>("imei_dispositivo", Constantes.imei));
                parametros.add(new Pair<>("uuid_cashback_raj", Constantes.uuid_cashback_raj));
                parametros.add(new Pair<>("codigo_produto", codigoProduto));

                // Blocking POST with 20000 passed for both timeout arguments; a null result is
                // handled below as a failed connection.
                String json_retorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 20000, 20000);

                int valido = 0;

                // Each of the three failure branches makes the same pair of AtivaDialogHandler
                // calls and returns; the #023 and #024 suffixes tell an absent response apart from
                // a blank or literal "null" one, and an HTML not-found page gets its own message.
                if (json_retorno == null) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #023", 0, 0);
                    return;
                } else if (json_retorno.trim().equals("") || json_retorno.trim().toLowerCase().equals("null")) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #024", 0, 0);
                    return;
                } else if(json_retorno.contains("<h1>Object not found!</h1>")) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                    return;
                } else {
                    try {
                        // The reply is expected as a JSON array whose first element is a string
                        // holding the result object; any parse error is only printed.
                        JSONArray jsonArray = new JSONArray(json_retorno);
                        final JSONObject jsonObj = new JSONObject(jsonArray.getString(0));

                        valido = jsonObj.getInt("valido");

                        // Only valido equal to 1 updates the screen; any other value leaves the
                        // stock text unchanged and shows no message.
                        if (valido == 1) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            runOnUiThread(() -> {
                                try {
                                    // The key is optional, so a valid reply without it changes
                                    // nothing on screen.
                                    if(jsonObj.has("qtdEstoqueApenasExibir")) {
                                        qtdEstoqueApenasExibir.setText(jsonObj.getString("qtdEstoqueApenasExibir"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }).start();

    }

    /**
     * Shows a waiting toast, then fetches the URL on a separate thread; the decoded bitmap is
     * posted back with runOnUiThread because views may only be changed on the UI thread.
     */
    public void carregarImagem(String urlImagem) {
        runOnUiThread(() -> {
            Toast.makeText(this, "Carregando imagem, por favor aguarde...", Toast.LENGTH_LONG).show();
        });

        //metodo rodando em outra thread
        Thread threadCarregarDados = new Thread(() -> {

            try {
                URL url;
                String imgUrl = urlImagem;

                Log.e("src",String.valueOf(imgUrl));
                url = new URL(imgUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream input = connection.getInputStream()) {
                        // The try-with-resources closes the stream and the finally disconnects the
                        // connection even when an exception is thrown while reading.
                        Bitmap bmp = BitmapFactory.decodeStream(input);

                        runOnUiThread(() -> {
                            imgAltaResolucao.setImageBitmap(bmp);
                        });
                    }
                } finally {
                    connection.disconnect();
                }
            } catch(IOException e) {
                e.printStackTrace();
                Log.e("Exception",e.getMessage());
                runOnUiThread(() -> {
                    Toast.makeText(this, "Erro ao carregar imagem", Toast.LENGTH_LONG).show();
                });
            }

        });

        //codigo para rodar o thread
        threadCarregarDados.start();
    }

}
